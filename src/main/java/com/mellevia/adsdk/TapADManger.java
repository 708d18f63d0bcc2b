/*
 * Wraps the Tap ad SDK behind BaseChannelAdManger for reward video, interstitial and banner ads.
 * init builds a TapAdConfig from its args and calls TapAdSdk.init. Each load or show call first
 * asks ADFeedback.queryAd for a JSON response, and only a response whose code is "tap" leads to an
 * ad request with the space ID it carries. All ad types share one lazily created TapAdNative and
 * one lifecycle callback field, and a reward ad cached by loadRewardAd is kept until showRewardAd
 * or showRewardAdWithPreload uses it.
 */
package com.mellevia.adsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.mellevia.adsdk.network.ADFeedback;
import com.mellevia.adsdk.network.LogUtil;
import com.mellevia.adsdk.network.NetworkCallback;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.CustomUser;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdLocation;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.TapInterstitialAd;
import com.tapsdk.tapad.TapRewardVideoAd;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Singleton whose fields (native loader, banner view, cached reward ad, reward flag and callback)
 * carry state across calls, so each call can see what an earlier one left behind.
 */
public class TapADManger extends BaseChannelAdManger {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static TapADManger instance;
    /**
     * Set by onRewardVerify and read, then reset to false, in onAdClose, so the close reports
     * whether the ad just closed verified its reward.
     */
    boolean needReward = false;
    /**
     * The banner view currently placed in the content layout; showTapBannerAd replaces it and
     * closeBnnaerAd removes it.
     */
    private View mBannerView;
    /**
     * Created from the Activity passed to the first load or show call that finds it null; later
     * calls reuse it even when given another Activity.
     */
    TapAdNative tapAdNative;
    /**
     * Target of show, close and error events from reward and interstitial ads; set by
     * showBannerAd, showRewardAd, showScreenAd and showRewardAdWithPreload.
     */
    private FjdAdLifeCallBack fjdAdLifeCallBack;
    private TapADManger() {
        super();
    }

    public static TapADManger getInstance() {
        if (instance == null) {
            instance = new TapADManger();
        }

        return instance;
    }

    /**
     * Requests a reward ad and lets AdLoadListener show it as soon as it is cached. con must be an
     * Activity, since the request runs through runOnUiThread, and codeid must hold an int, or
     * Integer.valueOf throws NumberFormatException inside the Runnable.
     */
    private void showTapRewardAd(Context con, String codeid, FjdAdLifeCallBack adLifeCallBack) {
        LogUtil.debugLog(codeid);
        ((Activity)con).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The space ID string is parsed here, so "1001" becomes space 1001; the reward
                // name and an amount of 1 go with every request.
                AdRequest adRequest = new AdRequest.Builder()
                        .withSpaceId(Integer.valueOf(codeid))// 激励视频广告位 ID
                        .withRewardName("your_reward_name") // 激励视频奖励名称
                        .withRewardAmount(1) // 激励视频奖励数量
                        .build();
                if (tapAdNative==null) {
                    tapAdNative = TapAdManager.get().createAdNative(((Activity) con));
                }
                // A fresh AdLoadListener per request keeps each request's ad apart, so one request
                // shows at most the ad it loaded.
                tapAdNative.loadRewardVideoAd(adRequest, new TapADManger.AdLoadListener(con));
            }
        });
    }


    /**
     * Loads an interstitial and shows it as soon as it loads. Unlike the reward path, it does not
     * move to the UI thread itself, and all its events go to the shared fjdAdLifeCallBack field
     * that showScreenAd set.
     */
    private void showTabScreenAd(Context con ,String codeid) {
        if (tapAdNative==null) {
            tapAdNative = TapAdManager.get().createAdNative(((Activity) con));
        }
        AdRequest adRequest = new AdRequest.Builder()
                .withSpaceId(Integer.valueOf(codeid)) // 插屏信息流广告位 ID（必填）
                .build();
// 请求广告
        tapAdNative.loadInterstitialAd(adRequest, new TapAdNative.InterstitialAdListener() {
            @Override
            public void onError(int code, String message) {
                if (fjdAdLifeCallBack != null) {
                    fjdAdLifeCallBack.onVideoError(message);
                }
            }

            @Override
            public void onInterstitialAdLoad(TapInterstitialAd tapInterstitialAd) {
                // The interaction listener is attached before show, so the show event already has
                // a receiver when it fires.
                tapInterstitialAd.setInteractionListener(new TapInterstitialAd.InterstitialAdInteractionListener() {
                    @Override
                    public void onAdShow() {

                            if (fjdAdLifeCallBack != null) {
                                fjdAdLifeCallBack.onAdShow();
                            }

                        Log.d(TAG, "onShow");
                    }

                    @Override
                    public void onAdError() {
                        Log.d(TAG, "onAdError");
                        if (fjdAdLifeCallBack != null) {
                            fjdAdLifeCallBack.onVideoError("onAdError");
                        }

                    }

                    @Override
                        public void onAdClose () {
                        Log.d(TAG, "onAdClose");
                        // An interstitial carries no reward, so its close always reports
                        // onVideoComplete(false).
                        if (fjdAdLifeCallBack != null) {
                            fjdAdLifeCallBack.onVideoComplete(false);
                        }
                    }
                });
                tapInterstitialAd.show((Activity) con);
            }
        });
    }

    /**
     * Loads a banner and adds its view to the Activity's content FrameLayout; isButtomBanner picks
     * the bottom or top edge. Events go to adLifeCallback, the parameter, not to the shared field.
     */
    private void showTapBannerAd(Context con, String codeid,boolean isButtomBanner, FjdAdLifeCallBack adLifeCallback) {
        if (tapAdNative==null) {
            tapAdNative = TapAdManager.get().createAdNative(((Activity) con));
        }
        AdRequest adRequest = new AdRequest.Builder()
                .withSpaceId(Integer.valueOf(codeid)) // 广告位 ID（必填）
                .build();
        tapAdNative.loadBannerAd(adRequest, new TapAdNative.BannerAdListener() {

            @Override
            public void onBannerAdLoad(TapBannerAd tapBannerAd) {
                // 设置广告交互监听
                tapBannerAd.setBannerInteractionListener(new TapBannerAd.BannerInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (adLifeCallback != null) {
                            adLifeCallback.onAdShow();
                        }
                    }

                    // 点击
                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // Closing the banner reports onVideoComplete(false), the same signal an
                        // interstitial close gives.
                        if (adLifeCallback != null) {
                            adLifeCallback.onVideoComplete(false);
                        }
                    }

                    // 下载
                    @Override
                    public void onDownloadClick() {

                    }
                });

                // 获取广告 view
                FrameLayout frameLayout = ((Activity)con).findViewById(android.R.id.content);
                // The previous banner is removed before the new one is added, so at most one
                // banner view tracked by mBannerView sits in the content layout.
                if (mBannerView!=null) {
                    try {
                        frameLayout.removeView(mBannerView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mBannerView = tapBannerAd.getBannerView();
                // 用户可以自行控制广告位置
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                );
                // For example isButtomBanner true gives BOTTOM|CENTER_HORIZONTAL, so the banner is
                // centered at the bottom; false puts it centered at the top.
                layoutParams.gravity = (isButtomBanner?Gravity.BOTTOM:Gravity.TOP)|Gravity.CENTER_HORIZONTAL;

                // WRAP_CONTENT in both directions lets the banner keep its own size instead of
                // filling the screen.
                frameLayout.addView(mBannerView, layoutParams);
            }

            @Override
            public void onError(int code, String message) {
                if (adLifeCallback != null) {
                    adLifeCallback.onVideoError(message);
                }
            }
        });
    }

    /**
     * Removes the tracked banner from the content layout and does nothing if no banner was ever
     * shown. mBannerView keeps its value, so the next banner load removes that same view again
     * before adding the new one.
     */
    public void closeBnnaerAd(Context con) {
        if (mBannerView==null) return;
        FrameLayout frameLayout = ((Activity)con).findViewById(android.R.id.content);
        frameLayout.removeView(mBannerView);
    }

    /**
     * Initializes the base class, then the SDK from args (media ID, name, key, client ID) with a
     * fixed media version of "1", debug logging on and a custom controller that decides which
     * device data the SDK may use. callBack.success runs right after TapAdSdk.init returns,
     * without waiting for any SDK result.
     */
    @Override
    public void init(Context con, FjdAdInitCallBack callBack,String[] args) {
        super.init(con,callBack,args);
        Log.d("aaaa", Thread.currentThread()+".");
        // args needs at least four entries: media ID, media name, media key and Tap client ID.
        // Fewer throws ArrayIndexOutOfBoundsException, and a non-numeric args[0] throws
        // NumberFormatException at parseLong.
        LogUtil.debugLog(args[0]+"\n"+args[1]+"\n"+args[2]+"\n"+args[3]+"\n");
        long mediaId = Long.parseLong(args[0]);
        // 媒体名
        String mediaName = args[1];
        // 媒体 Key
        String mediaKey = args[2];
        // 媒体版本
        String mediaVersion = "1";
        String tapclientId = args[3];
        // The custom controller keeps most defaults from super and overrides only the OAID, the
        // permission flags below and the user profile.
        TapAdConfig mTapAdConfig = new TapAdConfig.Builder()
                .withMediaId(mediaId)
                .withMediaName(mediaName)
                .withMediaKey(mediaKey)
                .withMediaVersion(mediaVersion)
                .withTapClientId(tapclientId)
                .enableDebug(true)
                .withGameChannel("taptap")
                .withCustomController(new TapAdCustomController() {
                    @Override
                    public boolean alist() {
                        return super.alist();
                    }

                    @Override
                    public String getDevImei() {
                        return super.getDevImei();
                    }

                    // Uses an OAID stored under "device_third_oaid" in the "cwsdk_sp" preferences.
                    // A missing key reads as "empty", so both an unset key and an empty string
                    // fall back to the SDK's own lookup; any other stored value is returned
                    // unchanged.
                    @Override
                    public String getDevOaid() {
                        String oaid = con.getSharedPreferences("cwsdk_sp", Context.MODE_PRIVATE).getString("device_third_oaid", "empty");
                        LogUtil.debugLog("adoaid", oaid);
                        if (TextUtils.isEmpty(oaid) || "empty".equals(oaid)) {
                            return super.getDevOaid();
                        } else {
                            return oaid;
                        }
                    }

                    @Override
                    public TapAdLocation getTapAdLocation() {
                        return super.getTapAdLocation();
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        // 是否允许 SDK 主动使用 ANDROID_ID：true 允许，false 禁止
                        return true;
                    }

                    // Location and phone state are refused to the SDK, while ANDROID_ID is allowed
                    // above and Wi-Fi state and external writes keep their defaults.
                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return super.isCanUseWifiState();
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return super.isCanUseWriteExternal();
                    }

                    // Every field of the custom user profile is fixed at 1, whatever the player; a
                    // new CustomUser is built each time the SDK asks.
                    @Override
                    public CustomUser provideCustomUser()
                    {
                        return new CustomUser.Builder()
                                .withRealAge(1) // 玩家实际年龄
                                .withRealSex(1) // 玩家实际性别
                                .withAvatarSex(1) // 玩家角色性别
                                .withAvatarLevel(1) // 玩家等级
                                .withNewUserStatus(1) // 是否是新用户
                                .withPayedUserStatus(1) // 用户是否付费
                                .withBeginMissionFinished(1) // 小白任务是否完成
                                .withAvatarPayedToolCnt(1) // 玩家付费道具
                                .build();
                    }
                })
                .build();
        TapAdSdk.init(con, mTapAdConfig);
        // Success is reported synchronously, so the caller may start loading ads as soon as this
        // returns.
        if (callBack != null) {
            callBack.success();
        }
    }

    /**
     * 预加载的广告，播放下次不能用
     */
    private TapRewardVideoAd  myPrelaodAd;
    /**
     * True from the moment a reward ad is cached until showRewardAdWithPreload shows it and clears
     * the field.
     */
    public boolean isRewardChached () {
        return myPrelaodAd!=null;
    }


    /**
     * Preloads a reward ad without showing it. The ad is kept only in onRewardVideoCached, not in
     * onRewardVideoAdLoad, so isRewardChached turns true only once the SDK reports the video
     * cached.
     */
    protected void loadTapRewardAd(Context con, String codeId, FjdAdLoadCallBack callBack) {
        if (tapAdNative==null) {
            tapAdNative = TapAdManager.get().createAdNative((Activity) con);
        }
        AdRequest adRequest = new AdRequest.Builder()
                .withSpaceId(Integer.valueOf(codeId)) // 激励视频广告位 ID
                .withRewardName("your_reward_name") // 激励视频奖励名称
                .withRewardAmount(1) // 激励视频奖励数量
                .build();
        tapAdNative.loadRewardVideoAd(adRequest, new TapAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                if (callBack != null) {
                    callBack.onVideoLoadError(message);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd tapRewardVideoAd) {
            }
            @Override
            public void onRewardVideoCached(TapRewardVideoAd tapRewardVideoAd) {
                // A second preload replaces any ad still waiting here, so only the newest cached
                // ad can be shown.
                myPrelaodAd = tapRewardVideoAd;
                if (callBack != null) {
                    callBack.onVideoLoadComplete();
                }
            }
        });
    }
    /**
     * Asks the server for the reward space ID, then preloads that ad; an empty response or one
     * that cannot be parsed is reported as a load error.
     */
    public void loadRewardAd(Context con, FjdAdLoadCallBack callBack) {
        ADFeedback.queryAd(con,getSelfAppid(con), new NetworkCallback() {
            @Override
            public void onfinish(String result) {
                if (TextUtils.isEmpty(result)) {
                    if (callBack != null) {
                        callBack.onVideoLoadError("广告位id请求失败");
                    }
                    return;
                }
                try {
                    JSONObject res = new JSONObject(result);
                    // Only a response whose code is "tap" starts a load. Any other code ends
                    // without calling callBack; a missing key reaches onVideoLoadError.
                    if ("tap".equals( res.getString("code"))) {
                        // Reward ads read "your_space_id", while banners read "BannerCodeId" and
                        // interstitials "ScreenCodeId" from the same kind of response.
                        String codeId = res.getString("your_space_id");
                        loadTapRewardAd(con, codeId, callBack);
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

    public void showBannerAd(Context con, final FjdAdLifeCallBack adLifeCallback, boolean isButtomBanner) {
        // fjdAdLifeCallBack is one field shared by every ad type. Each show call overwrites it, so
        // events from a reward or screen ad that is still on screen go to the most recent
        // callback. Banner events go to the callback passed here.
        fjdAdLifeCallBack = adLifeCallback;
        ADFeedback.queryAd(con,getSelfAppid(con), new NetworkCallback() {
            @Override
            public void onfinish(String result) {
                if (TextUtils.isEmpty(result)) {
                    // Errors here go through the shared field, so if another show call replaced it
                    // before this response arrived, that newer callback receives the banner error.
                    fjdAdLifeCallBack.onVideoError("获取广告位id失败");
                    return;
                }

                try {
                    JSONObject res = new JSONObject(result);
                    if ("tap".equals( res.getString("code"))) {
                        // The value is discarded, but a missing or non-integer AdLoadType throws.
                        // The exception is caught below, and the banner is not shown but reported.
                        res.getInt("AdLoadType");

                        String codeid = res.getString("BannerCodeId");
                        showTapBannerAd(con,codeid,isButtomBanner,adLifeCallback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fjdAdLifeCallBack.onVideoError("获取广告位id失败");
                }

            }

        });
    }

    /**
     * Shows a cached reward ad at once when one exists; otherwise queries the space ID and loads
     * an ad that is shown as soon as it is cached.
     */
    public void showRewardAd(Context con, final FjdAdLifeCallBack adLifeCallBack) {
        fjdAdLifeCallBack = adLifeCallBack;
        if (myPrelaodAd!=null) {
            LogUtil.debugLog(TAG,"展示预加载广告");
            showRewardAdWithPreload(con,adLifeCallBack);
            return;
        }
        ADFeedback.queryAd(con,getSelfAppid(con), new NetworkCallback() {
            @Override
            public void onfinish(String result) {
                if (TextUtils.isEmpty(result)) {
                    // Errors for this path go to the parameter itself rather than the shared
                    // field.
                    adLifeCallBack.onVideoError("获取广告位id失败");
                    return;
                }

                try {
                    JSONObject res = new JSONObject(result);
                    if ("tap".equals( res.getString("code"))) {
                        String codeid = res.getString("your_space_id");
                        showTapRewardAd(con,codeid,adLifeCallBack);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    adLifeCallBack.onVideoError("获取广告位id失败");
                }

            }

        });
    }

    /**
     * Shows the ad kept by loadTapRewardAd. With nothing cached, it reports an error through the
     * given callback and returns.
     */
    public void showRewardAdWithPreload(Context con, FjdAdLifeCallBack adLifeCallBack) {
        if (myPrelaodAd == null) {
            if (adLifeCallBack != null) {
                adLifeCallBack.onVideoError("未调用预加载或者预加载未完成");
            }
            return;
        }
        // The callback is set here too because this method can be called directly, not only from
        // showRewardAd.
        fjdAdLifeCallBack = adLifeCallBack;
        myPrelaodAd.setRewardAdInteractionListener(new AdLifeListener(con));
        myPrelaodAd.showRewardVideoAd(((Activity) con));
        // Clearing the cache after show stops the same ad from being shown twice and turns
        // isRewardChached false, so another loadRewardAd is needed before the next preloaded show.
        myPrelaodAd = null;
    }

    /**
     * Stores the callback in the shared field, which showTabScreenAd's listeners read, then
     * queries the interstitial space ID.
     */
    public void showScreenAd(Context con, final FjdAdLifeCallBack adLifeCallBack) {
        fjdAdLifeCallBack = adLifeCallBack;
        ADFeedback.queryAd(con,getSelfAppid(con), new NetworkCallback() {
            @Override
            public void onfinish(String result) {
                if (TextUtils.isEmpty(result)) {
                    adLifeCallBack.onVideoError("获取广告位id失败");
                    return;
                }

                try {
                    JSONObject res = new JSONObject(result);
                    if ("tap".equals( res.getString("code"))) {
                        // As in showBannerAd, a missing AdLoadType throws and is reported as an
                        // error, and no interstitial is requested.
                        res.getInt("AdLoadType");

                        String codeid = res.getString("ScreenCodeId");
                        showTabScreenAd(con,codeid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    adLifeCallBack.onVideoError("获取广告位id失败");
                }

            }

        });
    }

    /**
     * Reward interaction listener used for both preloaded and directly loaded ads; it forwards
     * show and close to whatever fjdAdLifeCallBack holds at that moment.
     */
    private class AdLifeListener implements TapRewardVideoAd.RewardAdInteractionListener {
        private final WeakReference<Context> mContextRef;

        public AdLifeListener(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "Callback --> rewardVideoAd show");
            if (fjdAdLifeCallBack != null) {
                fjdAdLifeCallBack.onAdShow();
            }
        }

        // 点击
        @Override
        public void onAdClick() {
            Log.d(TAG, "Callback --> onAdClick show");
        }

        // 关闭
        @Override
        public void onAdClose() {
            // For example onRewardVerify(true, ...) followed by close reports
            // onVideoComplete(true); the reset then makes the next ad start at false, so a close
            // with no verify event reports false.
            Log.d(TAG, "Callback --> rewardVideoAd close");
            if (fjdAdLifeCallBack != null) {
                fjdAdLifeCallBack.onVideoComplete(needReward);
            }
            needReward = false;
        }

        // 跳过
        @Override
        public void onSkippedVideo() {
            Log.e(TAG, "Callback --> rewardVideoAd has onSkippedVideo");
        }

        // 播放完成
        @Override
        public void onVideoComplete() {
            Log.d(TAG, "Callback --> rewardVideoAd complete");
        }

        // 错误
        @Override
        public void onVideoError() {
            Log.e(TAG, "Callback --> rewardVideoAd error");
        }

        // 激励发放
        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int rewardType, String extraInfo) {
            // Only the verified flag matters; amount, name, type and extra info are ignored.
            if (!rewardVerify) {
                needReward = false;
            } else {
                needReward = true;
            }
        }


    }


    /**
     * Load listener for one direct reward request: it attaches AdLifeListener and shows the ad as
     * soon as it is cached.
     */
    private class AdLoadListener implements TapAdNative.RewardVideoAdListener {
        private final Context mActivity;
        private TapRewardVideoAd mAd;

        public AdLoadListener(Context activity) {
            mActivity = activity;
        }

        private void handleAd(TapRewardVideoAd ad) {
            // An ad still held means one is being handled, so a further cached event for this
            // listener is ignored.
            if (mAd !=null ) {
                return;
            }
            mAd = ad;
            ad.setRewardAdInteractionListener(new AdLifeListener(mActivity));
            showAd();
        }

        @Override
        public void onError(int code, String message) {
            Log.e(TAG, "Callback --> onError: " + code + ", " + message);
            // Load errors go to the shared field, since this listener holds no callback of its
            // own.
            if (fjdAdLifeCallBack != null) {
                fjdAdLifeCallBack.onVideoError(message);
            }
        }


        @Override
        public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
            // Only the cached event leads to showing, so a loaded but uncached ad is not shown
            // yet.
            Log.e(TAG, "Callback --> onRewardVideoAdLoad");
        }

        @Override
        public void onRewardVideoCached(TapRewardVideoAd ad) {
            Log.e(TAG, "Callback --> onRewardVideoCached");
            handleAd(ad);
        }

        /**
         * Shows the held ad on the stored context, which must be an Activity, then clears it so
         * the same ad is never shown twice.
         */
        public void showAd() {
            if (mAd == null) {
                Log.e(TAG, "当前广告未加载好，请先点击加载广告");
                return;
            }
            mAd.showRewardVideoAd((Activity) mActivity);
            mAd = null;
        }
    }
}
