// Stand-in for the Unity engine's UnityPlayer (the engine is not part of this project): it prints and
// logs, under the tag "Unity", each message the game would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        System.out.println("Unity <- " + line);
        Log.i("Unity", line);
    }
}
