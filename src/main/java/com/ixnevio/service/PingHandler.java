/*
 * Answers each ping by sending "0" back on the same client; a failed send is only logged, so the
 * receive thread keeps running.
 */
package com.ixnevio.service;

import android.util.Log;

import com.ixnevio.pushNotice.PushNoticeClient;

import java.io.IOException;

/**
 * Ping "0": answered with "0".
 */
public class PingHandler implements PushNoticeClient.PacketHandler {
    @Override
    public void handle(PushNoticeClient client, String[] fields) {
        try {
            client.send("0");
        } catch (IOException e) {
            Log.d("udp", e.toString());
        }
    }
}
