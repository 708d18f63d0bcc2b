// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): only what the SDK's calls need.
// Shown: onAdShow, onVideoComplete, onAdClose on the main thread.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        final FullScreenVideoAdInteractionListener l = listener;
        // The activity is unused and no video plays; the real SDK shows one before these
        // callbacks.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) return;
            l.onAdShow();
            l.onVideoComplete();
            l.onAdClose();
        });
    }
}
