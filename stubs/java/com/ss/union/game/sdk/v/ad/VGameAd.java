// Stand-in for the MMY game ad SDK (com.ss.union.game.sdk): only what the SDK's calls need.
// showAd(type, l) answers l.onSuccess(type); showBanner answers onAdShow with a BannerAdResult; both on the main thread.
package com.ss.union.game.sdk.v.ad;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ss.union.game.sdk.v.ad.bean.BannerAdResult;
import com.ss.union.game.sdk.v.ad.callback.IAdListener;
import com.ss.union.game.sdk.v.ad.callback.IBannerListener;

public final class VGameAd {
    private static final AdService SERVICE = new AdService();

    private VGameAd() {
    }

    public static AdService getAdService() {
        return SERVICE;
    }

    public static final class AdService {
        private AdService() {
        }

        /**
         * Only logs; nothing is loaded.
         */
        public void preLoadAd(int adStyle) {
            Log.i("VGameAd", "preLoadAd " + adStyle);
        }

        public void showAd(int adStyle, IAdListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) listener.onSuccess(adStyle);
            });
        }

        /**
         * position is ignored and no banner view is ever added.
         */
        public void showBanner(int position, IBannerListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) listener.onAdShow(new BannerAdResult(listener));
            });
        }
    }
}
