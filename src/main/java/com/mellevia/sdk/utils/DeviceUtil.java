/*
 * Small device helpers: checking this app's own permission, hiding the keyboard, and reading the
 * Android ID.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 设备相关工具
 */
public class DeviceUtil {

    public static boolean checkAppSelfPermission(Context context, String permission) {
        // Uses this process's pid and uid, so it answers for this app and not for some caller.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token, so the view needs to be attached to a window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Android ID,取不到时为 ""
     */
    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null from Settings becomes an empty string, so callers never get null.
        return id == null ? "" : id;
    }
}
