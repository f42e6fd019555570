// Stand-in for the Tapjoy SDK (an ad service, not rebuilt here): connect succeeds for a non-empty
// key, the balance is 0 of one currency, and the rest records and logs what it is given.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;

public class Tapjoy {
    public static final String CURRENCY = "Coins";
    private static final String TAG = "Tapjoy";

    private static boolean connected;
    public static String userId;
    public static Activity activity;
    public static String deviceToken;
    public static Map<String, String> remoteNotification;

    public static void connect(Context context, String sdkKey, Hashtable<String, String> flags, TJConnectListener listener) {
        connected = sdkKey != null && sdkKey.length() > 0;
        Log.d(TAG, "connect " + connected);
        if (connected) {
            listener.onConnectSuccess();
        } else {
            listener.onConnectFailure();
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setUserID(String id) {
        userId = id;
        Log.d(TAG, "setUserID " + id);
    }

    public static void setDebugEnabled(boolean enabled) {
        Log.d(TAG, "setDebugEnabled " + enabled);
    }

    public static void setActivity(Activity a) {
        activity = a;
    }

    public static void setGcmSender(String senderId) {
        Log.d(TAG, "setGcmSender " + senderId);
    }

    public static void onActivityStart(Activity a) {
        Log.d(TAG, "onActivityStart " + a);
    }

    public static void onActivityStop(Activity a) {
        Log.d(TAG, "onActivityStop " + a);
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        if (connected) {
            listener.onGetCurrencyBalanceResponse(CURRENCY, 0);
        } else {
            listener.onGetCurrencyBalanceResponseFailure("not connected");
        }
    }

    public static void setDeviceToken(String token) {
        deviceToken = token;
        Log.d(TAG, "setDeviceToken " + token);
    }

    public static void setReceiveRemoteNotification(Context context, Map<String, String> data) {
        remoteNotification = data;
        Log.d(TAG, "setReceiveRemoteNotification " + data);
    }
}
