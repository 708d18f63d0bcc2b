// Stand-in for the MMY game ad SDK (com.ss.union.game.sdk): only what the SDK's calls need.
// close() marks the banner closed (the stand-in shows nothing) and answers onAdClosed once, on the main thread.
package com.ss.union.game.sdk.v.ad.bean;

import android.os.Handler;
import android.os.Looper;

import com.ss.union.game.sdk.v.ad.callback.IBannerListener;

public class BannerAdResult {
    private final IBannerListener listener;
    private boolean closed;

    public BannerAdResult(IBannerListener listener) {
        this.listener = listener;
    }

    public void close() {
        if (closed) return;
        closed = true;
        new Handler(Looper.getMainLooper()).post(listener::onAdClosed);
    }
}
