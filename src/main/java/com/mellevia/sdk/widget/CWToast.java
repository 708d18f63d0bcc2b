/*
 * Shows a short toast with the given text; Toast needs a thread with a Looper, normally the main
 * one.
 */
package com.mellevia.sdk.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * SDK 提示
 */
public class CWToast {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
