// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): only what the SDK's calls need.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile boolean initSuccess;

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    /** Succeeds when the config's app id is non-empty, else fail(4000, "appId empty"); on the main thread. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        // Only the app id is checked; the real SDK does more setup at init and can fail for other
        // reasons.
        final boolean ok = config != null && !TextUtils.isEmpty(config.appId);
        new Handler(Looper.getMainLooper()).post(() -> {
            initSuccess = ok;
            if (callback == null) return;
            if (ok) {
                callback.success();
            } else {
                callback.fail(4000, "appId empty");
            }
        });
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }
}
