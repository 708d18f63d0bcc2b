// Stand-in for the MMY game ad SDK (com.ss.union.game.sdk): only what the SDK's calls need.
// init always succeeds, on the main thread, with four fixed ids.
package com.ss.union.game.sdk.v.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;

public final class VGameCore {
    private VGameCore() {
    }

    public static void init(Context context, LGSdkInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onInitSuccess("stub-device-id", "stub-install-id", "stub-ss-id", "stub-uu-id");
            }
        });
    }
}
