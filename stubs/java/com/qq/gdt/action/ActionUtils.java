// Stand-in for the GDT conversion-action SDK (com.qq.gdt.action): only what the SDK's calls need; it only logs.
package com.qq.gdt.action;

import android.util.Log;

public final class ActionUtils {
    private ActionUtils() {
    }

    public static void onRegister(String method, boolean success) {
        Log.i("ActionUtils", "register " + method + " " + success);
    }
}
