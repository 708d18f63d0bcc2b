/*
 * Reports whether the active network is connected, leaning toward true when that cannot be
 * determined.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

    /**
     * 无法判断时按已连接处理
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                // No ConnectivityManager, like an exception, counts as connected, so callers go
                // ahead and let the request itself fail.
                return true;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // False only when there is no active network or it is not connected.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return true;
        }
    }
}
