// Stand-in for the AppLog analytics SDK (com.bytedance.applog): only what the SDK's calls need; it only logs.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class AppLog {
    private static final String TAG = "AppLog";
    private static final AppLog INSTANCE = new AppLog();

    private AppLog() {
    }

    public static AppLog getInstance() {
        return INSTANCE;
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void init(Context context, InitConfig config, Activity activity) {
        Log.i(TAG, "init " + (config == null ? null : config.appId + "/" + config.channel));
    }

    public static void onEventV3(String event, JSONObject params) {
        // Only writes to logcat; the real SDK records the event for upload.
        Log.i(TAG, "event " + event + " " + params);
    }
}
