// Stand-in for the game's UDP push server (not part of this project). It answers each login with
// "1|0" and a ping, prints acknowledgements and ping answers, and pushes "4|id|userid|text" to every
// logged-in address for each line "id|userid|text" on its standard input, or for a call to push.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The constructor binds the socket on loopback and starts a daemon thread that receives until stop
 * closes the socket. Any packet starting with "1|" or "2|" adds its sender to clients, and push
 * reaches only those senders. received keeps the text of every packet for later checks.
 */
public class PushServer {
    private final DatagramSocket socket;
    private final Set<SocketAddress> clients = new CopyOnWriteArraySet<>();
    /** Every packet received, as text, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private PushServer(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::receive, "push-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public static PushServer start(int port) throws IOException {
        return new PushServer(port);
    }

    public static void main(String[] args) throws IOException {
        PushServer server = start(Integer.parseInt(args[0]));
        System.out.println("push stand-in on udp 127.0.0.1:" + args[0] + "; type id|userid|text to push");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.split("\\|", 3);
            if (f.length == 3) {
                server.push(f[0], f[1], f[2]);
            }
        }
    }

    public void push(String id, String userid, String text) throws IOException {
        for (SocketAddress client : clients) {
            send("4|" + id + "|" + userid + "|" + text, client);
        }
    }

    public void stop() {
        socket.close();
    }

    private void send(String text, SocketAddress to) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    private void receive() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                received.add(text);
                System.out.println("push stand-in <- " + text);
                if (text.startsWith("1|") || text.startsWith("2|")) {
                    clients.add(packet.getSocketAddress());
                    send("1|0", packet.getSocketAddress());
                    send("0", packet.getSocketAddress());
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.out.println("push stand-in: " + e);
                }
            }
        }
    }
}
