/*
 * Keeps one UDP client to the push server. init swaps in a new shared instance, whose constructor
 * starts a receive thread; send and its wrappers write '|'-separated UTF-8 text. The receive
 * thread reads each reply's leading type and calls the handler set for it with setHandler, on that
 * thread, until setRun(false) ends the loop and closes the socket.
 */
package com.ixnevio.pushNotice;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * UDP client of the push server. Packets are UTF-8 text with fields split by '|', the first field
 * being the packet type: a receive thread hands each packet to the handler set for its type.
 */
public class PushNoticeClient {

    /** Handles one packet type; fields[0] is the type. */
    public interface PacketHandler {
        void handle(PushNoticeClient client, String[] fields);
    }

    private static PushNoticeClient instance;

    private final DatagramSocket socket;
    private final InetAddress address;
    private final int port;
    private final String userName;
    /**
     * Has its own lock because setHandler may run on another thread while the receive thread reads
     * the map.
     */
    private final Map<Integer, PacketHandler> handlers = new HashMap<Integer, PacketHandler>();
    /**
     * volatile so a stop set from another thread is seen at the next loop check.
     */
    private volatile boolean run = true;

    private PushNoticeClient(String ip, int port, String userName) throws SocketException, UnknownHostException {
        this.address = InetAddress.getByName(ip);
        this.port = port;
        this.userName = userName;
        this.socket = new DatagramSocket();
        // The one-second timeout wakes the receive loop to recheck run when nothing arrives.
        socket.setSoTimeout(1000);
        new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, "udp-push").start();
    }

    /** Makes the client, stopping the one made before. */
    public static synchronized void init(String ip, int port, String userName) throws SocketException, UnknownHostException {
        if (instance != null) {
            instance.setRun(false);
        }
        instance = new PushNoticeClient(ip, port, userName);
    }

    public static synchronized PushNoticeClient getInstance() {
        return instance;
    }

    public void setHandler(int type, PacketHandler handler) {
        synchronized (handlers) {
            handlers.put(type, handler);
        }
    }

    public void login() throws IOException {
        send("1|" + userName);
    }

    public void reLogin() throws IOException {
        send("2|" + userName);
    }

    /** Acknowledges the message with this id. */
    public void backMessage(String id, long userid) throws IOException {
        send("5|" + id + "|" + userid);
    }

    public void send(String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, address, port));
    }

    public void setRun(boolean run) {
        this.run = run;
        if (!run) {
            // Closing the socket makes a waiting receive fail at once.
            socket.close();
        }
    }

    private void receive() {
        // The buffer is reused; the text is copied out before the next receive, and longer
        // datagrams are cut to 4096 bytes.
        byte[] buffer = new byte[4096];
        while (run) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                // After a stop the closed socket throws; that is expected, so it is not logged.
                if (run) {
                    Log.d("udp", e.toString());
                }
                continue;
            }
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            // The limit of 4 keeps '|' inside the last field: "4|m1|42|a|b" gives 4, m1, 42 and
            // a|b. An empty packet gives one empty field, which fails to parse.
            String[] fields = text.split("\\|", 4);
            PacketHandler handler;
            try {
                synchronized (handlers) {
                    handler = handlers.get(Integer.parseInt(fields[0]));
                }
            } catch (NumberFormatException e) {
                Log.d("udp", "bad packet: " + text);
                continue;
            }
            if (handler != null) {
                handler.handle(this, fields);
            }
        }
    }
}
