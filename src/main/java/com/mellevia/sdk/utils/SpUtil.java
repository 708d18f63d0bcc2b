/*
 * Reads and writes booleans and strings in the private cwsdk_sp preferences file shared by the
 * SDK.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写(文件 cwsdk_sp)
 */
public class SpUtil {
    private static final String SP_NAME = "cwsdk_sp";

    private static SharedPreferences sp(Context context) {
        // Looked up on every call; the framework returns the same instance for the same name.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background; a read right after already sees the new value.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background; a read right after already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }
}
