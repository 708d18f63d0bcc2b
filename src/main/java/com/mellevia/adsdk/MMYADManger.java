/*
 * Starts VGameCore and shows banner, reward and screen ads through the VGameAd ad service. init
 * runs the base-class init and then VGameCore.init. initWithPreLoad skips the base call and, once
 * init succeeds, preloads the two ad styles that showRewardAd and showScreenAd display. Each
 * successful reward or screen show preloads both styles again, so the next show has content
 * queued.
 */
package com.mellevia.adsdk;

import android.content.Context;
import android.util.Log;

import com.mellevia.adsdk.network.LogUtil;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;
import com.ss.union.game.sdk.v.ad.VGameAd;
import com.ss.union.game.sdk.v.ad.bean.BannerAdResult;
import com.ss.union.game.sdk.v.ad.callback.IAdListener;
import com.ss.union.game.sdk.v.ad.callback.IBannerListener;
import com.ss.union.game.sdk.v.core.VGameCore;

/**
 * Ad channel backed by VGameCore and VGameAd. The banner, reward and screen calls all set one
 * fjdAdLifeCallBack field, and reward and screen events go to the newest one. Banner events go to
 * the callback passed with that banner.
 */
public class MMYADManger extends BaseChannelAdManger {

    /**
     * Created lazily, and FJDADManager fetches it through getInstance each time, so myBannerAd and
     * the callback field persist between calls.
     */
    private static MMYADManger instance;
    private FjdAdLifeCallBack fjdAdLifeCallBack;
    /**
     * Set only when a banner's onAdShow fires, and it is what closeBnnaerAd closes.
     */
    private BannerAdResult myBannerAd;
    /**
     * Shared by loadRewardAd and showRewardAd, so the reward style that is preloaded is the same
     * one that is shown.
     */
    int adStyle = 0;//激励视频

    private MMYADManger() {
        super();
    }

    public static MMYADManger getInstance() {
        if (instance == null)
            instance = new MMYADManger();
        return instance;
    }

    /**
     * Does nothing if no banner has reported onAdShow yet.
     */
    public void closeBnnaerAd(Context con) {
        if (myBannerAd == null) return;
        myBannerAd.close();
    }

    @Override
    public void init(final Context con, final FjdAdInitCallBack callBack, String[] args) {
        // The base init runs before VGameCore starts.
        super.init(con, callBack, args);
        LGSdkInitCallback callback = new LGSdkInitCallback() {
            @Override
            public void onInitSuccess(String deviceID, String installID, String ssID, String uuID) {
                // sdk init 成功
                Log.e("test", "sdk init success, deviceID = " + deviceID + " installID = " + installID
                        + " ssID = " + ssID + " uuID = " + uuID);
                if (callBack != null) {
                    // This success is what the caller of FJDADManager.init finally receives.
                    callBack.success();
                }
            }

            @Override
            public void onInitFailed(int code, String msg) {
                // 初始化失败
                Log.e("test", "sdk init failed code = " + code + " msg: " + msg);
                if (callBack != null) {
                    // Code and message are joined with no separator: code 1001 with "timeout"
                    // gives "1001timeout".
                    callBack.failed(code + msg);
                }
                Log.i(TAG, "faild: " + code + msg);
            }
        };
        // 初始化 sdk
        VGameCore.init(con.getApplicationContext(), callback);
    }

    /**
     * Unlike init, this does not call super.init.
     */
    public void initWithPreLoad(final Context con, final FjdAdInitCallBack callBack, String[] args) {
        LGSdkInitCallback callback = new LGSdkInitCallback() {
            @Override
            public void onInitSuccess(String deviceID, String installID, String ssID, String uuID) {
                // sdk init 成功
                Log.e("test", "sdk init success, deviceID = " + deviceID + " installID = " + installID
                        + " ssID = " + ssID + " uuID = " + uuID);
                if (callBack != null) {
                    callBack.success();
                }
                // Preloading starts only after success has been reported. It passes null because
                // loadRewardAd does not use its callback.
                loadRewardAd(con, null);
            }

            @Override
            public void onInitFailed(int code, String msg) {
                // 初始化失败
                Log.e("test", "sdk init failed code = " + code + " msg: " + msg);
                if (callBack != null) {
                    callBack.failed(code + msg);
                }
                Log.i(TAG, "faild: " + code + msg);
            }
        };
        // 初始化 sdk
        VGameCore.init(con.getApplicationContext(), callback);

    }

    public boolean isRewardChached() {
        // Returns true without asking the ad service, so FJDADManager.isRewardChached reports true
        // whenever mmy is the chosen channel.
        return true;
    }

    /**
     * Ignores all of its parameters and preloads adStyle only.
     */
    protected void loadMmyAd(Context con, final String codeid, int ttadtype, final FjdAdLoadCallBack callBack) {
        VGameAd.getAdService().preLoadAd(adStyle);
    }

    public void loadRewardAd(Context con, FjdAdLoadCallBack callBack) {
        // Preloads the reward style here.
        VGameAd.getAdService().preLoadAd(adStyle);
        // Style 4 is the one showScreenAd displays, so both show paths are refilled by one call.
        VGameAd.getAdService().preLoadAd(4);
    }

    /**
     * The field is set, but this banner's events go to the captured adLifeCallback, not to the
     * field.
     */
    public void showBannerAd(Context con, FjdAdLifeCallBack adLifeCallback, boolean isButtom) {
        fjdAdLifeCallBack = adLifeCallback;
        // isButtom true maps to position 0 and false maps to 1.
        VGameAd.getAdService().showBanner(isButtom ? 0 : 1, new IBannerListener() {
            // The result is stored so that closeBnnaerAd can close this banner later.
            @Override
            public void onAdShow(BannerAdResult bannerAdResult) {
                // banner广告展示成功
                myBannerAd = bannerAdResult;
                if (adLifeCallback != null)
                    adLifeCallback.onAdShow();
            }

            @Override
            public void onAdShowFail(int code, String msg) {
                // banner广告展示失败
                if (adLifeCallback != null)
                    adLifeCallback.onVideoError(msg);
            }

            @Override
            public void onAdClicked() {
                //banner广告被点击
            }

            // A banner closing is reported as onVideoComplete(false), which is the same signal a
            // finished screen ad sends.
            @Override
            public void onAdClosed() {
                //banner广告关闭
                if (adLifeCallback != null)
                    adLifeCallback.onVideoComplete(false);
            }
        });
    }

    public void showRewardAd(Context con, FjdAdLifeCallBack adLifeCallBack) {
        fjdAdLifeCallBack = adLifeCallBack;
        VGameAd.getAdService().showAd(adStyle, new IAdListener() {
            /**
             * 视频播放出错
             */
            @Override
            public void onError(int code, String message) {
                if (fjdAdLifeCallBack != null)
                    fjdAdLifeCallBack.onVideoError(message);
                LogUtil.debugLog("播放广告失败，code = " + code + " msg = " + message);
            }

            /**
             * 视频播放成功
             */
            @Override
            public void onSuccess(int adStyle) {
                // true marks the finished reward video, while showScreenAd reports false for its
                // ad.
                if (fjdAdLifeCallBack != null)
                    fjdAdLifeCallBack.onVideoComplete(true);
                // Refills both styles so the next reward or screen show has an ad ready.
                loadRewardAd(con, null);
                LogUtil.debugLog("播放广告成功，发放奖励。传入广告类型 = " + adStyle);
            }
        });

    }

    public void showScreenAd(Context con, FjdAdLifeCallBack adLifeCallBack) {
        fjdAdLifeCallBack = adLifeCallBack;
        // Uses style 4, which loadRewardAd also preloads.
        VGameAd.getAdService().showAd(4, new IAdListener() {
            /**
             * 视频播放失败
             */
            @Override
            public void onError(int code, String message) {
                if (fjdAdLifeCallBack != null)
                    fjdAdLifeCallBack.onVideoError(message);
                LogUtil.debugLog("播放广告失败，code = " + code + " msg = " + message);
            }

            /**
             * 视频播放成功
             */
            @Override
            public void onSuccess(int adStyle) {
                if (fjdAdLifeCallBack != null)
                    fjdAdLifeCallBack.onVideoComplete(false);
                // Despite its name, this call preloads both the reward style and the screen style
                // again.
                loadRewardAd(con, null);
                LogUtil.debugLog("播放广告成功，传入广告类型 = " + adStyle);
            }
        });
    }
}
