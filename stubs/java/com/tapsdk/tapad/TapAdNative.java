// Stand-in for the TapTap ad SDK (com.tapsdk.tapad): only what the SDK's calls need.
// Every load succeeds at once, but an interstitial for a space id of 0 or below has no fill; the callbacks run on
// the main thread.
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TapAdNative {
    private final Context context;

    TapAdNative(Context context) {
        this.context = context;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    public interface InterstitialAdListener {
        void onError(int code, String message);

        void onInterstitialAdLoad(TapInterstitialAd ad);
    }

    public interface BannerAdListener {
        void onBannerAdLoad(TapBannerAd ad);

        void onError(int code, String message);
    }

    /**
     * Load and cached fire back to back in one post; nothing is downloaded.
     */
    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        TapRewardVideoAd ad = new TapRewardVideoAd(request);
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadInterstitialAd(AdRequest request, InterstitialAdListener listener) {
        TapInterstitialAd ad = new TapInterstitialAd();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.spaceId > 0) listener.onInterstitialAdLoad(ad);
            else listener.onError(20001, "no fill");
        });
    }

    public void loadBannerAd(AdRequest request, BannerAdListener listener) {
        TapBannerAd ad = new TapBannerAd(context);
        new Handler(Looper.getMainLooper()).post(() -> listener.onBannerAdLoad(ad));
    }
}
