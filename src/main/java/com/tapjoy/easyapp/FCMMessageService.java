/*
 * Forwards the data map of each received Firebase message to the Tapjoy SDK, with this service as
 * context.
 */
package com.tapjoy.easyapp;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tapjoy.Tapjoy;

public class FCMMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Tapjoy.setReceiveRemoteNotification(this, remoteMessage.getData());
    }
}
