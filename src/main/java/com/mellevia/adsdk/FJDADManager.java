/*
 * Routes ad calls to one of three channel managers that is picked at runtime. init or
 * initWithPreload reads the integer FJD_AppID from the manifest meta-data and passes it to
 * ADFeedback.queryAd. The JSON "code" in the reply sets adType to 1, 2 or 3 and starts
 * CsjADManger, MMYADManger or TapADManger with the ids the reply carries. The show, close and
 * cache-check methods then switch on adType, so a reply naming a known channel must arrive before
 * they do anything. While adType is 0 they do nothing, and isRewardChached returns false.
 */
package com.mellevia.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.mellevia.adsdk.network.ADFeedback;
import com.mellevia.adsdk.network.NetworkCallback;

import org.json.JSONObject;

public class FJDADManager {
    /**
     * Created on the first getInstance call and kept for the whole process, so the adType set by
     * init is the one later show calls see.
     */
    private static FJDADManager instance;
    private static final String TAG = FJDADManager.class.getSimpleName();
    /**
     * channel: 1-csj 2-mmy 3-tap
     */
    private int adType = 0;
    private FjdAdLifeCallBack fjdAdLifeCallBack;

    private FJDADManager() {
    }

    public static FJDADManager getInstance() {
        if (instance == null)
            instance = new FJDADManager();
        return instance;
    }

    /**
     * Returns the meta-data int as a decimal string: a value of 1234 gives "1234". An empty string
     * is returned only when the package lookup throws NameNotFoundException.
     */
    private String getSelfAppid(Context con) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = con.getApplicationContext().getPackageManager()
                    .getApplicationInfo(con.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 when the key is absent, and so does a manifest with no
            // meta-data at all, so the server is then queried with "0".
            int appid = appInfo.metaData == null ? 0 : appInfo.metaData.getInt("FJD_AppID");
            Log.i(TAG, "getAppid: " + appid);
            return appid + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // This empty string is still passed to queryAd by init and initWithPreload.
        return "";
    }

    /**
     * Does nothing while no channel has been chosen.
     */
    public void closeBannerAd(Context con) {
        if (adType == 1) {
            CsjADManger.getInstance().closeBnnaerAd(con);
        } else if (adType == 2) {
            MMYADManger.getInstance().closeBnnaerAd(con);
        } else if (adType == 3) {
            TapADManger.getInstance().closeBnnaerAd(con);
        }
    }

    /**
     * 初始化
     *
     * @param callBack
     */
    public void init(Context con, FjdAdInitCallBack callBack) {
        // callBack gets failed here on an empty reply, a parse error or an unknown code. In every
        // other case, success or failure comes from the chosen channel manager's own init.
        ADFeedback.queryAd(con, getSelfAppid(con), new NetworkCallback() {
            @Override
            public void onfinish(String result) {
                // Covers both a null and a zero-length reply.
                if (TextUtils.isEmpty(result)) {
                    callBack.failed("self服务器请求失败");
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing key, or a context that is not an Activity on the tap branch, ends
                    // in the catch and reaches failed. A code other than the three listed leaves
                    // adType unchanged and also reaches failed.
                    if ("csj".equals(object.getString("code"))) {
                        String csjAppId = object.getString("csj_app_id");
                        adType = 1;
                        // csj gets its app id as the only element of args.
                        CsjADManger.getInstance().init(con, callBack, new String[]{csjAppId});
                    } else if ("mmy".equals(object.getString("code"))) {
                        adType = 2;
                        // mmy is given no args.
                        MMYADManger.getInstance().init(con, callBack, null);
                    } else if ("tap".equals(object.getString("code"))) {
                        adType = 3;
                        // All four values are read here, inside the try, so a missing key reaches
                        // failed at once and not later on the UI thread. They are also final
                        // locals, which the Runnable needs in order to capture them. TapADManger
                        // init then runs on the UI thread of the passed Activity.
                        String id = object.getString("your_media_id");
                        String name = object.getString("your_media_name");
                        String key = object.getString("your_media_key");
                        String clientid = object.getString("your_tap_client_id");
                        ((Activity) con).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TapADManger.getInstance().init(con, callBack, new String[]{id, name, key, clientid});
                            }
                        });

                    } else {
                        callBack.failed("未知的广告渠道: " + object.getString("code"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.failed(e.getMessage());
                }
            }
        });
    }

    /**
     * Follows the same flow as init, except that the csj and mmy branches call initWithPreLoad.
     * The tap branch calls the same TapADManger.init that init uses.
     */
    public void initWithPreload(Context con, FjdAdInitCallBack callBack) {
        ADFeedback.queryAd(con, getSelfAppid(con), new NetworkCallback() {
            @Override
            public void onfinish(String result) {
                if (TextUtils.isEmpty(result)) {
                    callBack.failed("self服务器请求失败");
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if ("csj".equals(object.getString("code"))) {
                        String csjAppId = object.getString("csj_app_id");
                        adType = 1;
                        CsjADManger.getInstance().initWithPreLoad(con, callBack, new String[]{csjAppId});
                    } else if ("mmy".equals(object.getString("code"))) {
                        adType = 2;
                        MMYADManger.getInstance().initWithPreLoad(con, callBack, null);
                    } else if ("tap".equals(object.getString("code"))) {
                        adType = 3;
                        String id = object.getString("your_media_id");
                        String name = object.getString("your_media_name");
                        String key = object.getString("your_media_key");
                        String clientid = object.getString("your_tap_client_id");
                        ((Activity) con).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TapADManger.getInstance().init(con, callBack, new String[]{id, name, key, clientid});
                            }
                        });

                    } else {
                        callBack.failed("未知的广告渠道: " + object.getString("code"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.failed(e.getMessage());
                }
            }
        });
    }

    /**
     * 激励视频是否预加载好了
     *
     * @return
     */
    public boolean isRewardChached() {
        // Delegates to the chosen channel. It falls through to false until a reply has set adType.
        if (adType == 1) {
            return CsjADManger.getInstance().isRewardChached();
        } else if (adType == 2) {
            return MMYADManger.getInstance().isRewardChached();
        } else if (adType == 3) {
            return TapADManger.getInstance().isRewardChached();
        }
        return false;
    }

    /**
     * Defaults isBottom to true.
     */
    public void showBannerAd(Context con, int width, int height, FjdAdLifeCallBack adLifeCallBack) {
        showBannerAd(con, width, height, adLifeCallBack, true);
    }

    /**
     * 展示banner广告
     *
     * @param con
     * @param width
     * @param height
     * @param adLifeCallBack
     */
    public void showBannerAd(Context con, int width, int height, FjdAdLifeCallBack adLifeCallBack, boolean isBottom) {
        // Only the csj branch receives width and height. The mmy and tap branches get only
        // isBottom.
        if (adType == 1) {
            CsjADManger.getInstance().showBannerAd(con, adLifeCallBack, width, height, isBottom);
        } else if (adType == 2) {
            MMYADManger.getInstance().showBannerAd(con, adLifeCallBack, isBottom);
        } else if (adType == 3) {
            TapADManger.getInstance().showBannerAd(con, adLifeCallBack, isBottom);
        }
    }

    /**
     * 展示banner广告
     *
     * @param con
     * @param adLifeCallBack
     */
    public void showBannerAd(Context con, FjdAdLifeCallBack adLifeCallBack) {
        // Defaults to a 600 by 150 banner at the bottom.
        showBannerAd(con, 600, 150, adLifeCallBack, true);
    }

    /**
     * 展示激励
     *
     * @param con
     * @param adLifeCallBack
     */
    public void showRewardAd(Context con, FjdAdLifeCallBack adLifeCallBack) {
        // Before a channel is chosen this returns without showing anything, and adLifeCallBack is
        // never called.
        if (adType == 1) {
            CsjADManger.getInstance().showRewardAd(con, adLifeCallBack);
        } else if (adType == 2) {
            MMYADManger.getInstance().showRewardAd(con, adLifeCallBack);
        } else if (adType == 3) {
            TapADManger.getInstance().showRewardAd(con, adLifeCallBack);
        }
    }

    /**
     * 展示插屏
     *
     * @param con
     */
    public void showScreenAd(Context con, FjdAdLifeCallBack adLifeCallBack) {
        // As with showRewardAd, nothing happens and the callback is never invoked while adType is
        // 0.
        if (adType == 1) {
            CsjADManger.getInstance().showScreenAd(con, adLifeCallBack);
        } else if (adType == 2) {
            MMYADManger.getInstance().showScreenAd(con, adLifeCallBack);
        } else if (adType == 3) {
            TapADManger.getInstance().showScreenAd(con, adLifeCallBack);
        }
    }

}
