// Stand-in for the Tapjoy SDK (an ad service, not rebuilt here): connect succeeds for a non-empty
// key, the balance is 0 of one currency, and the rest records and logs what it is given.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;

/**
 * Static state is shared by every caller: connect sets the flag read by isConnected and
 * getCurrencyBalance, and calls the listener before it returns. The setters for user id, activity,
 * device token and notification keep their last argument in public fields that can be read back.
 */
public class Tapjoy {
    public static final String CURRENCY = "Coins";
    private static final String TAG = "Tapjoy";

    private static boolean connected;
    public static String userId;
    public static Activity activity;
    public static String deviceToken;
    public static Map<String, String> remoteNotification;

    private static void log(String line) {
        System.out.println("Tapjoy: " + line);
        Log.d(TAG, line);
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, String> flags, TJConnectListener listener) {
        connected = sdkKey != null && sdkKey.length() > 0;
        log("connect " + connected);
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
        log("setUserID " + id);
    }

    public static void setDebugEnabled(boolean enabled) {
        log("setDebugEnabled " + enabled);
    }

    public static void setActivity(Activity a) {
        activity = a;
    }

    public static void setGcmSender(String senderId) {
        log("setGcmSender " + senderId);
    }

    public static void onActivityStart(Activity a) {
        log("onActivityStart " + a);
    }

    public static void onActivityStop(Activity a) {
        log("onActivityStop " + a);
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
        log("setDeviceToken " + token);
    }

    public static void setReceiveRemoteNotification(Context context, Map<String, String> data) {
        remoteNotification = data;
        log("setReceiveRemoteNotification " + data);
    }
}
