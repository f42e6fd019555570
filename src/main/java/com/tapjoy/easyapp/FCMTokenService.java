/*
 * Hands Firebase's refreshed instance ID token to the Tapjoy SDK as the device token.
 */
package com.tapjoy.easyapp;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.tapjoy.Tapjoy;

public class FCMTokenService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Tapjoy.setDeviceToken(FirebaseInstanceId.getInstance().getToken());
    }
}
