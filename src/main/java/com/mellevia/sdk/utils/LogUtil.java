/*
 * Writes debug and error lines to logcat, under the FjdSdk tag unless a tag is given.
 */
package com.mellevia.sdk.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class LogUtil {
    private static final String TAG = "FjdSdk";

    public static void debugLog(String msg) {
        debugLog(TAG, msg);
    }

    public static void debugLog(String tag, String msg) {
        // String.valueOf makes a null msg log as the text null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void errorLog(String msg) {
        errorLog(TAG, msg);
    }

    public static void errorLog(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
