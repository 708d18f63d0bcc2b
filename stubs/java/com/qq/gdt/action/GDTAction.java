// Stand-in for the GDT conversion-action SDK (com.qq.gdt.action): only what the SDK's calls need; it only logs.
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

public final class GDTAction {
    private GDTAction() {
    }

    public static void logAction(String action, JSONObject params) {
        Log.i("GDTAction", "action " + action + " " + params);
    }
}
