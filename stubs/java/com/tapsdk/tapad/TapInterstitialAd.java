// Stand-in for the TapTap ad SDK (com.tapsdk.tapad): only what the SDK's calls need.
// Shown: onAdShow, onAdClose on the main thread.
package com.tapsdk.tapad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TapInterstitialAd {
    public interface InterstitialAdInteractionListener {
        void onAdShow();

        void onAdError();

        void onAdClose();
    }

    private InterstitialAdInteractionListener listener;

    TapInterstitialAd() {
    }

    public void setInteractionListener(InterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        final InterstitialAdInteractionListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) return;
            l.onAdShow();
            l.onAdClose();
        });
    }
}
