/*
 * Turns resource names into ids at run time, with one thin wrapper per resource type around a
 * single lookup in the app's own package.
 */
package com.ixnevio.gamecenter.utl;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package; 0 when there is no such resource.
 */
public class ResourceUtils {

    private static int getIdentifier(Context context, String name, String type) {
        // The lookup by name is done again on every call, and a wrong name or type gives 0 rather
        // than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }
}
