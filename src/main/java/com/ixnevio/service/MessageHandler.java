/*
 * Turns a pushed message into a BACK_SERVER_MESSAGE on OnlineService's handler, carrying the id,
 * userid and text in a Bundle, so the message is dealt with on that handler's thread rather than
 * on the receive thread.
 */
package com.ixnevio.service;

import android.os.Bundle;
import android.os.Message;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.pushNotice.PushNoticeClient;

/**
 * Message "4|&lt;id&gt;|&lt;userid&gt;|&lt;text&gt;": handed to OnlineService's handler.
 */
public class MessageHandler implements PushNoticeClient.PacketHandler {
    @Override
    public void handle(PushNoticeClient client, String[] fields) {
        Message msg = OnlineService.onlineService.handler.obtainMessage(OnlineService.BACK_SERVER_MESSAGE);
        Bundle bundle = new Bundle();
        bundle.putString("id", fields[1]);
        bundle.putLong("userid", Long.parseLong(fields[2]));
        bundle.putString("message", fields[3]);
        msg.setData(bundle);
        msg.sendToTarget();
    }
}
