/*
 * Logs at debug level under tag FjdAd unless a tag is given. String.valueOf turns a null message
 * into "null".
 */
package com.mellevia.adsdk.network;

import android.util.Log;

/**
 * 广告模块日志
 */
public class LogUtil {
    private static final String TAG = "FjdAd";

    public static void debugLog(String msg) {
        debugLog(TAG, msg);
    }

    public static void debugLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
