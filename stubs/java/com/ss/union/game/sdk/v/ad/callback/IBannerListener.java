// Stand-in for the MMY game ad SDK (com.ss.union.game.sdk): only what the SDK's calls need.
package com.ss.union.game.sdk.v.ad.callback;

import com.ss.union.game.sdk.v.ad.bean.BannerAdResult;

public interface IBannerListener {
    void onAdShow(BannerAdResult result);

    void onAdShowFail(int code, String msg);

    void onAdClicked();

    void onAdClosed();
}
