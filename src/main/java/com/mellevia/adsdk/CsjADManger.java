/*
 * Wraps one third-party ad SDK (TTAdSdk) to load and show reward video, banner and full-screen
 * video ads through one shared instance. Every public show or load call first sends the manifest
 * app id from getSelfAppid to ADFeedback.queryAd and parses the JSON reply. It acts only when the
 * reply's "code" is "csj", taking "AdLoadType" and one slot id ("CodeId", "BannerCodeId" or
 * "ScreenCodeId") to build the SDK request. Listeners share state through the fields:
 * fjdAdLifeCallBack, which each show call replaces; myPrelaodAd, the cached reward ad; needReward,
 * passed from the reward callback to the close callback; and the current banner ad and view. init
 * or initWithPreLoad must succeed before any load, because each load goes through
 * TTAdSdk.getAdManager(), and closing a reward ad starts the next preload.
 */
package com.mellevia.adsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mellevia.adsdk.network.ADFeedback;
import com.mellevia.adsdk.network.LogUtil;
import com.mellevia.adsdk.network.NetworkCallback;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * Keeps one set of ad state for the whole process, so every caller of getInstance sees the same
 * banner, preloaded ad and callback.
 */
public class CsjADManger extends BaseChannelAdManger {

    /**
     * Created on the first getInstance call and never cleared.
     */
    private static CsjADManger instance;
    /**
     * The callback from the most recent show call; AdLoadListener and AdLifeListener read this
     * field when an event fires, so a later show call also receives the events of an ad that is
     * still on screen.
     */
    private FjdAdLifeCallBack fjdAdLifeCallBack;

    private CsjADManger() {
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static CsjADManger getInstance() {
        if (instance == null) {
            instance = new CsjADManger();
        }
        return instance;
    }

    @Override
    public void init(Context con, FjdAdInitCallBack callBack, String[] args) {
        super.init(con, callBack, args);
        TTAdSdk.init(con.getApplicationContext(), new TTAdConfig.Builder()
                .appId(args[0])
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(true)
                .directDownloadNetworkType(4, 5, 6)
                .supportMultiProcess(false)
                .asyncInit(true)
                .customController(new TTCustomController() {
                    // Device-data policy given to the SDK: Android ID and Wi-Fi state are allowed;
                    // phone state, external storage writes, location and audio recording are
                    // refused; the overrides that call super keep the SDK's default answers.
                    @Override
                    public boolean isCanUseAndroidId() {
                        return true;
                    }

                    @Override
                    public String getAndroidId() {
                        return super.getAndroidId();
                    }

                    @Override
                    public String getDevImei() {
                        return super.getDevImei();
                    }

                    @Override
                    public boolean alist() {
                        return super.alist();
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return true;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }


                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public LocationProvider getTTLocation() {
                        return super.getTTLocation();
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
                        return false;
                    }

                    @Override
                    public String getDevOaid() {
                        return super.getDevOaid();
                    }

                    @Override
                    public String getMacAddress() {
                        return super.getMacAddress();
                    }
                })
                .build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                // On success the SDK is asked to request its permissions with the caller's
                // context, and only after that is the caller told; a null callBack is allowed and
                // skipped.
                TTAdSdk.getAdManager().requestPermissionIfNecessary(con);
                Log.i(TAG, "success: " + TTAdSdk.isInitSuccess());
                if (callBack != null) {
                    callBack.success();
                }
            }

            @Override
            public void fail(int code, String msg) {
                if (callBack != null) {
                    // The caller receives only the message; the numeric code goes to the log only.
                    callBack.failed(msg);
                }
                Log.i(TAG, "faild: " + code + msg);
            }
        });
    }

    /**
     * Uses the same configuration as init but does not call super.init, and on success it also
     * starts one reward preload with no load callback, so the only sign of its result is
     * myPrelaodAd or isRewardChached.
     */
    public void initWithPreLoad(Context con, FjdAdInitCallBack callBack, String[] args) {
        // 广告初始化
        TTAdSdk.init(con.getApplicationContext(), new TTAdConfig.Builder()
                .appId(args[0])
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(true)
                .directDownloadNetworkType(4, 5, 6)
                .supportMultiProcess(false)
                .asyncInit(true)
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUseAndroidId() {
                        return true;
                    }

                    @Override
                    public String getAndroidId() {
                        return super.getAndroidId();
                    }

                    @Override
                    public String getDevImei() {
                        return super.getDevImei();
                    }

                    @Override
                    public boolean alist() {
                        return super.alist();
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return true;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }


                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public LocationProvider getTTLocation() {
                        return super.getTTLocation();
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
                        return false;
                    }

                    @Override
                    public String getDevOaid() {
                        return super.getDevOaid();
                    }

                    @Override
                    public String getMacAddress() {
                        return super.getMacAddress();
                    }
                })
                .build(), new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                TTAdSdk.getAdManager().requestPermissionIfNecessary(con);
                Log.i(TAG, "success: " + TTAdSdk.isInitSuccess());
                if (callBack != null) {
                    callBack.success();
                }
                // Runs after callBack.success(), so the caller is told about init before the
                // preload request has even been sent.
                loadRewardAd(con, null);
            }

            @Override
            public void fail(int code, String msg) {
                if (callBack != null) {
                    callBack.failed(msg);
                }
                Log.i(TAG, "faild: " + code + msg);
            }
        });
    }

    /**
     * Listener for the load-and-show-now path used by showCsjVedioAd: the ad is shown as soon as
     * its video is cached, and errors go to the shared fjdAdLifeCallBack.
     */
    private class AdLoadListener implements TTAdNative.RewardVideoAdListener {
        /**
         * Must actually be an Activity, because showAd casts it to one when showing.
         */
        private final Context mActivity;
        /**
         * The ad that is cached and waiting to be shown; non-null only between handleAd and
         * showAd.
         */
        private TTRewardVideoAd mAd;

        public AdLoadListener(Context activity) {
            mActivity = activity;
        }

        /**
         * The early return drops a second cached ad that arrives while one is still pending;
         * otherwise the ad gets an AdLifeListener, so close and reward events reach the shared
         * callback, and is shown at once.
         */
        private void handleAd(TTRewardVideoAd ad) {
            if (mAd != null) {
                return;
            }
            mAd = ad;
            ad.setRewardAdInteractionListener(new AdLifeListener(mActivity));
            showAd();
        }

        /**
         * A null fjdAdLifeCallBack is allowed; the error is then only logged.
         */
        @Override
        public void onError(int code, String message) {
            Log.e(TAG, "Callback --> onError: " + code + ", " + message);
            if (fjdAdLifeCallBack != null) {
                fjdAdLifeCallBack.onVideoError(message);
            }
        }

        @Override
        public void onRewardVideoCached() {

        }

        /**
         * Nothing is shown on load; showing waits for the cached callback, so the video is ready
         * when it plays.
         */
        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            Log.e(TAG, "Callback --> onRewardVideoAdLoad");
        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {
            Log.e(TAG, "Callback --> onRewardVideoCached");
            handleAd(ad);
        }

        /**
         * Also public, but a call before any ad is cached only logs and returns.
         */
        public void showAd() {
            if (mAd == null) {
                Log.e(TAG, "当前广告未加载好，请先点击加载广告");
                return;
            }

            // Throws ClassCastException if the listener was built with a non-Activity context; mAd
            // is cleared afterwards, so each cached ad is shown at most once and handleAd accepts
            // the next one.
            mAd.showRewardVideoAd((Activity) mActivity);
            mAd = null;
        }
    }

    /**
     * Reward ad cached by loadCsjVedioAd and waiting to be shown; showRewardAdWithPreload sets it
     * back to null after showing.
     */
    private TTRewardVideoAd myPrelaodAd;

    /**
     * True while a preloaded reward ad is waiting, which is also the condition under which
     * showRewardAd takes the preload path.
     */
    public boolean isRewardChached() {
        return myPrelaodAd != null;
    }

    /**
     * Requests a reward video and, only when its video is cached, stores it in myPrelaodAd and
     * calls onVideoLoadComplete; nothing is shown here.
     */
    protected void loadCsjVedioAd(Context con, String codeid, int loadtype, FjdAdLoadCallBack callBack) {
        // 广告加载
        TTAdSdk.getAdManager().createAdNative(con.getApplicationContext()).loadRewardVideoAd(
                new AdSlot.Builder()
                        .setCodeId(codeid)
                        .setAdLoadType(TTAdLoadType.PRELOAD)
                        .setRewardAmount(123)      //奖励的数量
                        .setRewardName("金币")    //奖励的名称
                        .build(),
                new TTAdNative.RewardVideoAdListener() {


                    // Load errors reach only this load callback, not fjdAdLifeCallBack, and with a
                    // null callback they are silent.
                    @Override
                    public void onError(int code, String message) {
                        if (callBack != null) {
                            callBack.onVideoLoadError(message);
                        }
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {

                    }

                    @Override
                    public void onRewardVideoCached() {

                    }

                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                        LogUtil.debugLog(TAG, "预加载广告完成");
                        // Replaces any ad stored earlier, so the field holds the latest ad whose
                        // video is cached.
                        myPrelaodAd = ttRewardVideoAd;
                        if(callBack!=null){
                            callBack.onVideoLoadComplete();
                        }
                    }
                });
    }

    /**
     * Set true by onRewardArrived when the reward is valid, read by onAdClose and then reset to
     * false, so each reward ad's close reports the reward from its own play; the false after a
     * close is also the starting state for the next one.
     */
    boolean needReward = false;

    /**
     * Looks up the reward slot id and preloads it. For example a reply
     * {"code":"csj","AdLoadType":1,"CodeId":"x"} leads to loadCsjVedioAd with slot "x"; a reply
     * whose code is any other value does nothing, and no callback fires at all.
     */
    public void loadRewardAd(Context con, FjdAdLoadCallBack callBack) {
        ADFeedback.queryAd(con, getSelfAppid(con), new NetworkCallback() {
            @Override
            public void onfinish(String result) {
                // An empty result gets this one error and returns; a reply that cannot be read
                // gets the same error from the catch below.
                if (TextUtils.isEmpty(result)) {
                    if (callBack != null) {
                        callBack.onVideoLoadError("广告位id请求失败");
                    }
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString and getInt throw JSONException when a key is missing or has the
                    // wrong type, which lands in the catch below and produces the same error as an
                    // empty reply.
                    String channel = jsonObject.getString("code");
                    if ("csj".equals(channel)) {
                        int loadType = jsonObject.getInt("AdLoadType");
                        String codeId = jsonObject.getString("CodeId");
                        loadCsjVedioAd(con, codeId, loadType, callBack);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onVideoLoadError("广告位id请求失败");
                    }
                }
            }
        });


    }


    /**
     * Only removes the banner view from the activity's content frame; mTTBannerView and
     * mTTBannerAd stay set, and con must be the Activity that holds the banner.
     */
    public void closeBnnaerAd(Context con) {
        Log.e(TAG, "closeBnnaerAd" + (mTTBannerView == null));
        if (mTTBannerView == null) return;
        FrameLayout parentView = ((Activity) con).findViewById(android.R.id.content);
        parentView.removeView(mTTBannerView);
    }

    /**
     * Banner ad from the latest load; destroyed when the next banner load arrives.
     */
    private TTNativeExpressAd mTTBannerAd;
    /**
     * Rendered banner view currently placed in the content frame, kept so the next render, a
     * dislike or closeBnnaerAd can remove it.
     */
    private View mTTBannerView;

    /**
     * loadtype 1 selects PRELOAD and any other value LOAD; width and height become the accepted
     * express size, and one ad is requested; load errors are only logged, so the caller gets no
     * failure report from this step.
     */
    private void showCsjBanerAd(Context con, String codeid, int loadtype, FjdAdLifeCallBack adLifeCallBack, int width, int height,boolean isBottom) {
        TTAdSdk.getAdManager().createAdNative(con.getApplicationContext()).loadBannerExpressAd(
                new AdSlot.Builder()
                        .setCodeId(codeid)
                        .setAdLoadType(loadtype == 1 ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                        .setExpressViewAcceptedSize(width, height)
                        .setAdCount(1)
                        .build(),

                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.i(TAG, "faild: " + code + message);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        // The previous banner is destroyed before the field is overwritten, so at
                        // most one banner ad object is alive.
                        if (mTTBannerAd != null) {
                            mTTBannerAd.destroy();
                        }
                        Log.i(TAG, "onBannerAdLoad: ");
                        // Only the first ad is used, matching setAdCount(1); an empty list would
                        // throw IndexOutOfBoundsException here.
                        mTTBannerAd = list.get(0);
                        // 30 * 1000 = 30000 ms, that is a 30-second carousel interval.
                        mTTBannerAd.setSlideIntervalTime(30 * 1000);//设置轮播时间
                        mTTBannerAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {

                            @Override
                            public void onAdClicked(View view, int i) {
                                Log.i(TAG, "onBannerononAdClicked");
                            }

                            @Override
                            public void onAdShow(View view, int i) {
                                Log.i(TAG, "onBanneronAdShow");

                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                Log.i(TAG, "onnRenderFai" + msg + code);


                            }


                            @Override
                            public void onRenderSuccess(View view, float v, float v1) {

                                Log.i(TAG, "onRenderSuccess");

                                //设置广告的承载view
                                FrameLayout parentView = ((Activity) con).findViewById(android.R.id.content);
                                if (mTTBannerView != null) {
                                    try {
                                        parentView.removeView(mTTBannerView);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                mTTBannerView = view;
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                int  gravity=isBottom?Gravity.BOTTOM:Gravity.TOP;
                                //加1即水平居中
                                layoutParams.gravity = ++gravity;
                                parentView.addView(mTTBannerView, layoutParams);
                            }

                            @Override
                            public void onAdDismiss() {
                                Log.i(TAG, "onBanneronAdDismiss");
                            }

                        });

                        // The view is attached only from onRenderSuccess above; if rendering
                        // fails, the banner is logged and never shown.
                        mTTBannerAd.render();
                        //使用默认个性化模板中默认dislike弹出样式
                        mTTBannerAd.setDislikeCallback((Activity) con, new TTAdDislike.DislikeInteractionCallback() {
                            @Override
                            public void onShow() {

                            }

                            // Choosing a dislike reason removes the banner view but keeps the
                            // fields, the same as closeBnnaerAd.
                            @Override
                            public void onSelected(int i, String s, boolean enforce) {
                                Log.i(TAG, "setDislikeCallback+onSelected");
                                FrameLayout parentView = ((Activity) con).findViewById(android.R.id.content);
                                parentView.removeView(mTTBannerView);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });


                    }
                });
    }


    /**
     * Load-and-show path for reward ads: loadtype 1 gives PRELOAD, any other value LOAD, and
     * AdLoadListener shows the ad as soon as it is cached instead of storing it in myPrelaodAd.
     */
    private void showCsjVedioAd(Context con, String codeid, int loadtype, FjdAdLifeCallBack adLifeCallBack) {

        // 广告加载
        TTAdSdk.getAdManager().createAdNative(con.getApplicationContext()).loadRewardVideoAd(
                new AdSlot.Builder()
                        .setCodeId(codeid)
                        .setAdLoadType(loadtype == 1 ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                        .setRewardAmount(123)      //奖励的数量
                        .setRewardName("金币")    //奖励的名称
                        .build(),
                new AdLoadListener(con)
        );

    }

    /**
     * Stores the callback, then looks up "BannerCodeId"; here adLifeCallBack is used only for the
     * lookup errors below, so it must not be null when the reply is empty or cannot be read.
     */
    public void showBannerAd(Context con, FjdAdLifeCallBack adLifeCallBack, int width, int height,boolean isBottom) {

        this.fjdAdLifeCallBack = adLifeCallBack;
        ADFeedback.queryAd(con, getSelfAppid(con), new NetworkCallback() {
            @Override
            public void onfinish(String result) {

                if (TextUtils.isEmpty(result)) {
                    adLifeCallBack.onVideoError("获取广告位id失败");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String channel = jsonObject.getString("code");
                    if ("csj".equals(channel)) {
                        int loadType = jsonObject.getInt("AdLoadType");
                        String codeId = jsonObject.getString("BannerCodeId");
                        showCsjBanerAd(con, codeId, loadType, adLifeCallBack, width, height,isBottom);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    adLifeCallBack.onVideoError("获取广告位id失败");
                }


            }
        });
    }

    /**
     * Shows a waiting preloaded ad right away without a network lookup; otherwise it queries the
     * slot id and loads and shows a fresh ad through showCsjVedioAd.
     */
    public void showRewardAd(Context con, FjdAdLifeCallBack adLifeCallBack) {
        this.fjdAdLifeCallBack = adLifeCallBack;

        if (myPrelaodAd != null) {
            LogUtil.debugLog(TAG, "展示预加载广告");
            showRewardAdWithPreload(con, adLifeCallBack);
            return;
        }

        ADFeedback.queryAd(con, getSelfAppid(con), new NetworkCallback() {
            @Override
            public void onfinish(String result) {
                if (TextUtils.isEmpty(result)) {
                    // Unlike loadRewardAd, this path calls the callback without a null check, so
                    // show calls need a non-null callback.
                    adLifeCallBack.onVideoError("获取广告位id失败");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String channel = jsonObject.getString("code");
                    if ("csj".equals(channel)) {
                        int loadType = jsonObject.getInt("AdLoadType");
                        String codeId = jsonObject.getString("CodeId");
                        showCsjVedioAd(con, codeId, loadType, adLifeCallBack);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    adLifeCallBack.onVideoError("获取广告位id失败");
                }
            }
        });


    }

    /**
     * Each preloaded ad is shown once, because the field is cleared right after showing; its close
     * then starts the next preload through AdLifeListener.onAdClose.
     */
    public void showRewardAdWithPreload(Context con, FjdAdLifeCallBack adLifeCallBack) {
        if (myPrelaodAd == null) {
            if (adLifeCallBack != null) {
                adLifeCallBack.onVideoError("未调用预加载或者预加载未完成");
            }
            return;
        }
        // Assigned only after the null check, so a call that fails here leaves the previous
        // callback in place.
        this.fjdAdLifeCallBack = adLifeCallBack;
        myPrelaodAd.setRewardAdInteractionListener(new AdLifeListener(con));
        myPrelaodAd.showRewardVideoAd((Activity) con);
        myPrelaodAd = null;
    }

    /**
     * Same lookup as the other show calls, but reads "ScreenCodeId" and shows a full-screen video.
     */
    public void showScreenAd(Context con, FjdAdLifeCallBack adLifeCallBack) {
        this.fjdAdLifeCallBack = adLifeCallBack;
        ADFeedback.queryAd(con, getSelfAppid(con), new NetworkCallback() {
            @Override
            public void onfinish(String result) {
                if (TextUtils.isEmpty(result)) {
                    adLifeCallBack.onVideoError("获取广告位id失败");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String channel = jsonObject.getString("code");
                    if ("csj".equals(channel)) {
                        int loadType = jsonObject.getInt("AdLoadType");
                        String codeId = jsonObject.getString("ScreenCodeId");
                        showCsjScreenAd(con, codeId, loadType, adLifeCallBack);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    adLifeCallBack.onVideoError("获取广告位id失败");
                }
            }
        });
    }

    /**
     * loadtype 1 gives PRELOAD, other values LOAD; load errors are only logged and the caller gets
     * no report, while a cached ad gets its listener and is shown at once.
     */
    private void showCsjScreenAd(Context con, String codeid, int loadtype, FjdAdLifeCallBack adLifeCallBack) {
        // 广告加载
        TTAdSdk.getAdManager().createAdNative(con.getApplicationContext()).loadFullScreenVideoAd(new AdSlot.Builder()
                        .setCodeId(codeid)
                        .setSupportDeepLink(true)
                        .setAdLoadType(loadtype == 1 ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                        .build(),
                new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.i(TAG, "loadFullScreenVideoAd errro" + code + message);
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                        Log.i(TAG, "onFullScreenVideoAdLoad");

                    }

                    @Override
                    public void onFullScreenVideoCached() {

                    }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                        Log.i(TAG, "onFullScreenVideoCached");

                        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                // Calls adLifeCallBack directly rather than the shared field, so
                                // events of this ad go to the callback given to this call even
                                // after a later show call.
                                adLifeCallBack.onAdShow();
                                Log.i(TAG, "onAdShow");
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                Log.i(TAG, "onAdVideoBarClick");
                            }

                            @Override
                            public void onAdClose() {
                                Log.i(TAG, "onAdClose");
                                // Always reports false, since this ad type has no reward callback
                                // to set needReward.
                                adLifeCallBack.onVideoComplete(false);
                            }

                            @Override
                            public void onVideoComplete() {

                            }

                            @Override
                            public void onSkippedVideo() {

                            }

                        });

                        // Throws ClassCastException when con is not an Activity.
                        ttFullScreenVideoAd.showFullScreenVideoAd((Activity) con);

                    }
                });
    }


    //激励视频的展示与奖励回调
    private class AdLifeListener implements TTRewardVideoAd.RewardAdInteractionListener {
        /**
         * Held weakly so a pending listener does not keep the activity alive; get() returns null
         * once it has been collected.
         */
        private final WeakReference<Context> mContextRef;

        public AdLifeListener(Context context) {
            this.mContextRef = new WeakReference<Context>(context);
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "Callback --> rewardVideoAd show");
            if (fjdAdLifeCallBack != null) {
                fjdAdLifeCallBack.onAdShow();
            }
        }

        @Override
        public void onAdVideoBarClick() {
            Log.d(TAG, "Callback --> rewardVideoAd bar click");
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, "Callback --> rewardVideoAd close");

            // Reports the reward state recorded by onRewardArrived, clears it for the next ad, and
            // then starts a new preload.
            if (fjdAdLifeCallBack != null) {
                fjdAdLifeCallBack.onVideoComplete(needReward);
            }
            needReward = false;
            // Preloads with no callback so the next showRewardAd can take the cached path; the
            // context comes from the weak reference and may be null if the activity was collected.
            loadRewardAd(mContextRef.get(), null);

        }

        @Override
        public void onVideoComplete() {
            Log.d(TAG, "Callback --> rewardVideoAd complete");
        }

        @Override
        public void onVideoError() {
            // Shows a short toast with the context from the weak reference, besides logging the
            // error; the shared callback is not told.
            Toast.makeText(mContextRef.get(), ".AdLifeListener.onVideoError", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Callback --> rewardVideoAd error");
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                                   int errorCode, String errorMsg) {
        }

        @Override
        public void onSkippedVideo() {
            Log.e(TAG, "Callback --> rewardVideoAd has onSkippedVideo");
        }

        /**
         * Wraps the extra bundle in RewardBundleModel to read name, amount, suggested share and
         * server error; a valid reward sets needReward so the close that follows reports true, and
         * an invalid one sets it false.
         */
        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            RewardBundleModel rewardBundleModel = new RewardBundleModel(extraInfo);
            Log.e(TAG, "Callback --> rewardVideoAd has onRewardArrived " +
                    "\n奖励是否有效：" + isRewardValid +
                    "\n奖励类型：" + rewardType +
                    "\n奖励名称：" + rewardBundleModel.getRewardName() +
                    "\n奖励数量：" + rewardBundleModel.getRewardAmount() +
                    "\n建议奖励百分比：" + rewardBundleModel.getRewardPropose()
            );

            if (!isRewardValid) {
                Log.d(TAG, "发送奖励失败 code：" + rewardBundleModel.getServerErrorCode() +
                        "\n msg：" + rewardBundleModel.getServerErrorMsg()
                );
                needReward = false;
                return;
            } else {
                needReward = true;
                // Type 0 only gets an extra log line; other reward types still set needReward to
                // true.
                if (rewardType == 0) {
                    Log.d(TAG, "普通奖励发放，name:" + rewardBundleModel.getRewardName() + "\n" + "amount:" + rewardBundleModel.getRewardAmount());
                }
            }
        }
    }

}
