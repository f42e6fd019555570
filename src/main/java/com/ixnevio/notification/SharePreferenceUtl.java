/*
 * Reads and deletes the stored local notifications, all held in one private preferences file;
 * getKeyValues copies every entry out as text, while removeKey and clear change the file.
 */
package com.ixnevio.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The stored local notifications: one preferences file, key = the time to show it in ms, value = its text.
 */
public class SharePreferenceUtl {
    public static final String FILE_NAME = "ixnevio_notification";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void removeKey(Context context, String key) {
        // commit writes synchronously, so the entry is gone from the file when this returns.
        preferences(context).edit().remove(key).commit();
    }

    public static Map<String, String> getKeyValues(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : preferences(context).getAll().entrySet()) {
            // String.valueOf turns any stored type into its text, so a value stored as a number
            // still comes back as a string.
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }

    public static void clear(Context context) {
        preferences(context).edit().clear().commit();
    }
}
