/*
 * Reads and writes strings in the same private SharedPreferences file that DataStorage opens, so
 * both see one set of keys. putString uses apply(), which updates memory at once and writes to
 * disk in the background.
 */
package com.mellevia.adsdk.network;

import android.content.Context;

/**
 * 与 SDK 共用的配置文件 cwsdk_sp
 */
public class SpUtil {
    private static final String SP_NAME = "cwsdk_sp";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
