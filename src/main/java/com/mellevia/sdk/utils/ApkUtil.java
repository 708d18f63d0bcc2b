/*
 * Returns the app's own versionName, or an empty string if the package lookup throws.
 */
package com.mellevia.sdk.utils;

import android.content.Context;

/**
 * 应用包信息
 */
public class ApkUtil {

    public static String getCurrentVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
