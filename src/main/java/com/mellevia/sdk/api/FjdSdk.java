/*
 * Static entry point that a game calls to drive the SDK: application and activity lifecycle hooks,
 * init, login, account switching, payment, exit and role reporting. onApplicationCreate resets
 * SdkSession and loads channel info, and init then stores the activity, screen mode and callback
 * for reInit and getAct. init collects privacy consent through a dialog when needed and turns on
 * the optional ad and attribution SDKs named in manifest meta-data. It caches a device OAID, then
 * hands off to InitMgr. The remaining public methods mostly forward to helpers, with SdkSession as
 * the state they share.
 */
package com.mellevia.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.optional.datalink.api.DataLinkReportService;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.ChannelInfo;
import com.mellevia.sdk.moduel.floatview.FloatMgr;
import com.mellevia.sdk.moduel.game.GameHelper;
import com.mellevia.sdk.moduel.game.RoleInfo;
import com.mellevia.sdk.moduel.init.AgreenmentDialog;
import com.mellevia.sdk.moduel.init.InitMgr;
import com.mellevia.sdk.moduel.init.InitRequestApi;
import com.mellevia.sdk.moduel.init.SwitchAccountMgr;
import com.mellevia.sdk.moduel.login.LoginHelper;
import com.mellevia.sdk.moduel.logout.LogoutDialog;
import com.mellevia.sdk.moduel.logout.LogoutRequestApi;
import com.mellevia.sdk.moduel.pay.CertificationDialog;
import com.mellevia.sdk.moduel.pay.CertificationListener;
import com.mellevia.sdk.moduel.pay.FjdPayDialog;
import com.mellevia.sdk.moduel.pay.FjdPayDialog2;
import com.mellevia.sdk.moduel.pay.GameMoneyInfo;
import com.mellevia.sdk.moduel.pay.PayCtrl;
import com.mellevia.sdk.utils.FileUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.widget.CWToast;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import org.json.JSONObject;

public class FjdSdk {

    /**
     * Values accepted as the screen argument of init. screenMode defaults to PORTRAIT until init
     * stores another value.
     */
    public static final int PORTRAIT = 1;//竖屏
    public static final int LANDSCAPE = 2;//横屏

    private boolean oneKeySupported = false; //是否支持一键登录；false:不支持，true:支持
    /**
     * act, run and screenMode are written by each four-argument init call, and reInit and getAct
     * read them back.
     */
    private static Activity act;
    private static PhoneNumberAuthHelper phoneNumberAuthHelper;
    private static Runnable run;
    private static int screenMode = PORTRAIT;
    /**
     * Set by setSwichAccountListener and passed to SwitchAccountMgr on every switchAccount call.
     * It stays null if the game never registers a listener.
     */
    private static SwitchAccountCallBack swichCallback;
    /**
     * The constructor always throws, so the class cannot be instantiated and every use goes
     * through its static members.
     */
    private FjdSdk() {
        throw new FjdException();
    }

    /**
     * Passes needPop as true, so the consent dialog is shown whenever consent has not yet been
     * stored.
     */
    public static void init(Activity activity, int screen, Runnable action) {
        init(activity, true, screen, action);
    }

    /**
     * Reads the integer manifest meta-data FJD_DouYinDeep, and only the value 1 gives true. A
     * missing key reads as 0, and a lookup failure is caught, so both give false. A missing
     * meta-data bundle also ends up false, because the NullPointerException it causes is caught.
     */
    public static boolean isDoyinDeep(Context context) {
        String pkg = context.getPackageName();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            int douyindeep = appInfo.metaData.getInt("FJD_DouYinDeep", 0);
            return 1 == douyindeep;
        } catch (Exception e) {

        }
        return false;

    }

    /**
     * Runs in two phases. When consent is missing and needPop is set, it only fetches the policy
     * texts, shows the consent dialog and returns. The dialog's runnable calls init again with the
     * same arguments, and only that call goes on to the rest of the setup.
     */
    public static void init(Activity activity, boolean needPop, int screen, Runnable action) {
        act = activity;
        run = action;
        screenMode = screen;
        // The session must exist before getDocInfo, because both listeners write the policy texts
        // into SdkSession.getInstance().
        SdkSession.init(activity, screen);
        if (!DataStorage.readIsAgreeStartApp(activity) && needPop) {
            InitRequestApi.getDocInfo(new IRequestListener<JSONObject>() {
                @Override
                public void success(JSONObject obj) {
                    try {
                        // Each of the four texts is optional, and a missing key leaves the
                        // session's current value unchanged. If a getString throws, the remaining
                        // keys are skipped, but the dialog below still opens because it sits after
                        // the catch.
                        if (obj.has("private")) {
                            SdkSession.getInstance().setPrivateDoc(obj.getString("private"));
                        }
                        if (obj.has("user")) {
                            SdkSession.getInstance().setUserDoc(obj.getString("user"));
                        }
                        if (obj.has("collect")) {
                            SdkSession.getInstance().setCollectDoc(obj.getString("collect"));
                        }
                        if (obj.has("child")) {
                            SdkSession.getInstance().setChildDoc(obj.getString("child"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new AgreenmentDialog(activity, new Runnable() {
                        @Override
                        public void run() {
                            init(activity, needPop, screen, action);
                        }
                    }).showDialog();
                }

                @Override
                public void failed(int code, String errerMsg) {
                    // A failed fetch still shows the dialog, which then opens without the policy
                    // texts for this run.
                    new AgreenmentDialog(activity, new Runnable() {
                        @Override
                        public void run() {
                            init(activity, needPop, screen, action);
                        }
                    }).showDialog();
                }
            });

            return;
        } else {
            // This branch also runs when needPop is false, so calling init with needPop false
            // records consent as given without showing any dialog.
            DataStorage.saveIsAgreeStartApp(activity);
            // The texts are refreshed without a dialog. A failure is ignored, and the rest of init
            // does not read the result.
            InitRequestApi.getDocInfo(new IRequestListener<JSONObject>() {
                @Override
                public void success(JSONObject obj) {
                    try {
                        if (obj.has("private")) {
                            SdkSession.getInstance().setPrivateDoc(obj.getString("private"));
                        }
                        if (obj.has("user")) {
                            SdkSession.getInstance().setUserDoc(obj.getString("user"));
                        }
                        if (obj.has("collect")) {
                            SdkSession.getInstance().setCollectDoc(obj.getString("collect"));
                        }
                        if (obj.has("child")) {
                            SdkSession.getInstance().setChildDoc(obj.getString("child"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(int code, String errerMsg) {

                }
            });

        }

        try {
            // The OAID library is registered here, before the DeviceID lookups further down. A
            // failure is only printed.
            DeviceIdentifier.register(activity.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The FJD_TT meta-data value 1 turns on the ad-attribution SDK, using FJD_TT_AppID as its
        // app id. A missing id reads as 0 and is passed on as "0". Catching Throwable means
        // missing meta-data or a missing SDK class does not stop init.
        try {
            String pkg = activity.getPackageName();
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            int toutiao = appInfo.metaData.getInt("FJD_TT", 0);
            LogUtil.debugLog("toutiao", "toutiao" + toutiao);
            if (1 == toutiao) {
                int toutiaoid = appInfo.metaData.getInt("FJD_TT_AppID", 0);
                toutiaoInit(activity, toutiaoid, activity);

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


        // The FJD_DouYinDeep switch starts the game-link SDK with package channel "official". The
        // activity is handed to it only after init succeeds.
        if (isDoyinDeep(activity)) {
            LogUtil.debugLog("start init douyindeep");
            InitConfig initConfig = new InitConfig.Builder().packageChannel("official").build();
            GBCommonSDK.init(activity, new InitCallback() {
                @Override
                public void onSuccess() {
                    Log.d("douyindeep", "init ======> success: ");
                    GBCommonSDK.setGameActivity(activity);
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("wansdksy", Context.MODE_PRIVATE);
                    // The activation event is sent once per install. The douyindeep_active flag in
                    // the "wansdksy" preferences is set to 1 only after onGameActive has been
                    // called, and commit writes it at once, so later launches skip the event.
                    int isActive = sharedPreferences.getInt("douyindeep_active", 0);
                    Log.d("douyindeep", "active ======>  " + isActive);
                    if (isActive == 0) {
                        DataLinkReportService.getInstance().onGameActive();
                        sharedPreferences.edit().putInt("douyindeep_active", 1).commit();
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    Log.d("douyindeep", "init ======> onFailed: " + errorCode + errorMessage);

                }
            }, initConfig);


        }


        // The OAID is looked up only when none has been stored. If OAID is supported, getOAID is
        // tried a second time when the first result is empty. An empty result that still comes
        // back is saved as is, so the next launch tries again. Unsupported devices store the
        // literal "empty", which is never looked up again.
        String thirdOaid = DataStorage.readThirdOaid(activity);
        if (TextUtils.isEmpty(thirdOaid)) {
            boolean oaidSupported = DeviceID.supportedOAID(activity);
            if (oaidSupported) {
                String tempId = DeviceID.getOAID();
                thirdOaid = TextUtils.isEmpty(tempId) ? DeviceID.getOAID() : tempId;
            } else {
                thirdOaid = "empty";
            }
            DataStorage.saveThirdOaid(activity, thirdOaid);
        }
        SdkSession.getInstance().setThirdOaid(thirdOaid);

        if (null == activity) {
            throw new FjdException("Argument 'activity' in Methed 'sdk.init' can't be null !!!");
        }
        // Having no network only shows a toast; init still continues to InitMgr.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            CWToast.show(activity, "请检查当前的网络");
        }
        // InitMgr receives the game's action runnable. The first-start flag is saved only after
        // InitMgr.init has been called.
        InitMgr.init(activity, screen, action);
        DataStorage.saveIsFirstStartApp(activity);


    }

    /**
     * Uses the activity, screen mode and runnable from the last init call. Before any init call,
     * act and run are null.
     */
    public static void reInit() {
        InitMgr.init(act, screenMode, run);
    }

    /**
     * Must run before init, because it clears the whole session and then reloads the channel info
     * that updateLevel reads later. The game-link SDK gets its onCreate call only when
     * FJD_DouYinDeep is 1.
     */
    public static void onApplicationCreate(Application application) {
        SdkSession.clear();
        ChannelInfo channelInfo = FileUtil.getChannelInfo(application);
        SdkSession.getInstance().setChannelInfo(channelInfo);
        if (isDoyinDeep(application)) {
            GBCommonSDK.onCreate(application);
        }
        initOneKey(application);
    }

    private static void initOneKey(Application application) {
    }


    /**
     * Starts the attribution SDK with the app id as a string and channel "default". Request
     * encryption and compression are turned off, auto-tracking, play, A/B testing and auto-start
     * are on, and IMEI collection is off. BDConvert is given the AppLog instance before
     * AppLog.init runs. The logger writes only the tag and drops the Throwable.
     */
    private static void toutiaoInit(Context context, int toutiaoid, Activity activity) {


        LogUtil.debugLog("toutiao", "toutiaoid" + toutiaoid);
        com.bytedance.applog.InitConfig config = new com.bytedance.applog.InitConfig(String.valueOf(toutiaoid), "default");

        config.setUriConfig(0);
        AppLog.setEncryptAndCompress(false);


        config.setAutoTrackEnabled(true);
        config.setLogger(
                new ILogger() {
                    @Override
                    public void log(String logTag, Throwable e) {
                        LogUtil.debugLog(logTag);
                    }
                });

        config.setEnablePlay(true);


        config.setImeiEnable(false);

        config.setAbEnable(true);

        config.setAutoStart(true);

        BDConvert.getInstance().init(context, AppLog.getInstance());

        // init SDK
        AppLog.init(context, config, activity);

    }

    /**
     * The resume and pause hooks do nothing, and the other lifecycle hooks below only write a
     * debug log.
     */
    public static void onActivityResume(Context context) {

    }

    public static void onActivityPause(Context context) {

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debugLog("onActivityResult");
    }

    public static void onNewIntent(Intent intent) {
        LogUtil.debugLog("onNewIntent");
    }

    public static void onActivityCreate(Activity activity) {
        LogUtil.debugLog("onActivityCreate");
    }

    public static void onActivityStart(Activity activity) {
        LogUtil.debugLog("onActivityStart");
    }

    public static void onActivityRestart(Activity activity) {
        LogUtil.debugLog("onActivityRestart");

    }


    public static void onActivityStop(Activity activity) {
        LogUtil.debugLog("onActivityStop");

    }


    public static void onActivityDestroy(Activity activity) {
        LogUtil.debugLog("onActivityDestroy");
    }


    /*******************FjdSdkApi *********************/
    /**
     * 游戏内切换账号
     *
     * @param act 游戏的Activity
     */
    public static void switchAccount(final Activity act) {
        // Auto-login is turned off first. The session is then logged out with no listener and
        // exited before SwitchAccountMgr runs with the stored listener.
        SdkSession.getInstance().setCanAutoLogin(false);
        LogoutRequestApi.logout(act, null);
        LogoutRequestApi.exit();
        SwitchAccountMgr.doSwitch(act, swichCallback);
    }
    public static void setSwichAccountListener(SwitchAccountCallBack callBack){
        swichCallback = callBack;
    }



    /**
     * 登录
     *
     * @param act      这个Activity 为游戏的欢迎界面对应的Activity (其实就是登录界面)
     * @param callBack 登陆回调函数
     */
    public static void login(final Activity act, final LoginCallBack callBack, boolean allowAutoLogin) {
        // allowAutoLogin is passed unchanged to LoginHelper, which handles the whole login flow.
        LoginHelper.doLogin(act, callBack, allowAutoLogin);
    }

    public static void handleBackAction(final Activity act, ExitCallBack exitCallback) {
        // Each exit path below calls LogoutRequestApi.exit and then reports an "exit" event
        // carrying the current user id. If building that JSON throws, an "error" event with an
        // empty object is sent instead. The game's exitCallback is optional.
        SdkSession.isContextNull(act);
        LogoutDialog dialog = new LogoutDialog(act, new IRequestListener<String>() {
            @Override
            public void success(String data) {
                exit();
            }

            @Override
            public void failed(int code, String errerMsg) {
                exit();
            }

            private void exit() {
                LogoutRequestApi.exit();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("account", SdkSession.getInstance().getCurrentUserId());
                    AppLog.onEventV3("exit", jsonObject);
                } catch (Exception e) {
                    JSONObject jsonObject = new JSONObject();
                    AppLog.onEventV3("error", jsonObject);
                }
                if (null != exitCallback) {
                    exitCallback.exit();
                }
            }
        });
        dialog.showDialog();
    }


    public static void onlinePay(final Activity act, final GameMoneyInfo info, final PayCallBack callback) {
        SdkSession.isContextNull(act);
        // Real-name certification is required only while the login switch is on and the user is
        // not yet authed. Passing it continues to realPay, and failing it reports "未完成实名认证" to the
        // callback without opening any pay dialog.
        if (SdkSession.getInstance().getLoginSwitch()) {
            if (!SdkSession.getInstance().isAuthed()) {
                CertificationDialog dialog = new CertificationDialog(act, new CertificationListener() {
                    @Override
                    public void success() {
                        realPay(act, info, callback);
                    }

                    @Override
                    public void faild() {
                        if (null != callback) {
                            callback.failed("未完成实名认证");
                        }
                    }
                });
                dialog.showDialog();

                return;
            }
        }
        realPay(act, info, callback);
    }
    private static void realPay(final Activity act, final GameMoneyInfo info, final PayCallBack callback) {
        // The pay type and the game's callback are set before either pay dialog opens. The
        // is_spring flag that InitMgr stores from the init reply decides which dialog is shown.
        PayCtrl.setCurrentType(0);
        PayCtrl.setCpCallBack(callback);

        if(FileUtil.readIsSpring(act)) {
            FjdPayDialog2 dialog2 = new FjdPayDialog2(act, info);
            dialog2.show();
        }else {
            FjdPayDialog dialog = new FjdPayDialog(act, info);
            dialog.show();
        }
    }


    /**
     * 注销账号
     */
    public static void logOff(final Activity act, LogOffCallBack callBack) {
        // A failure drops the code and message and reports only faild() to the callback, which may
        // be null.
        LogoutRequestApi.logOff(new IRequestListener<String>() {
            @Override
            public void success(String json) {
                if (callBack != null) {
                    callBack.success(json);
                }
            }

            @Override
            public void failed(int code, String errerMsg) {
                if (callBack != null) {
                    callBack.faild();
                }
            }
        });
    }


    /**
     * 进入游戏
     */
    public static void enterGame(Activity act, String serverNo, String serverName, String roleId, String roleName, int roleLevel, EnterGameCallBack callBack) {
        // The existing session RoleInfo is reused and only its server and role fields are
        // overwritten, so any other fields it holds are kept. The level is stored as text, so 35
        // becomes "35". The third argument to GameHelper.enterGame is always false here.
        RoleInfo info = SdkSession.getInstance().getGameInfo();
        if (null == info) {
            info = new RoleInfo();
        }
        info.serverID = serverNo;
        info.serverName = serverName;

        info.roleId = roleId;
        info.roleName = roleName;
        info.roleLevel = String.valueOf(roleLevel);
        SdkSession.getInstance().setGameInfo(info);
        GameHelper.enterGame(act, callBack, false);
    }

    /**
     * 更新角色等级
     */

    public static void updateLevel(RoleInfo info, UpdateRoleCallBack callBack) {
        // The given RoleInfo replaces the session's role object as a whole.
        SdkSession.getInstance().setGameInfo(info);
        // 渠道标志位 0x10 开启时上报升级事件
        if ((SdkSession.getInstance().getChannelInfo().getChannelID() & 0x10) == 0x10) {
            // For example, channel id 0x12 (18) has bit 0x10 set and reports the event, while 0x0F
            // (15) does not. roleLevel must parse as an integer here, or Integer.valueOf throws
            // NumberFormatException.
            GameReportHelper.onEventUpdateLevel(Integer.valueOf(info.roleLevel));
        }


        GameHelper.updateLevel(callBack);
    }



    /**
     * 处理渠道支付回调
     */
    public static void handleCHPayStatus(Activity act, Intent data, int requestCode, int resultCode) {
        SdkSession.isContextNull(act);
        if (null == data) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }
    }

    /**
     * 游戏在横竖屏切换时调用此方法，保证浮点位置正确
     */
    public static void orientationChanged(Activity act) {
        // The float view is repositioned only while it is showing.
        SdkSession.isContextNull(act);
        if (FloatMgr.isShowing()) {
            FloatMgr.orientationChanged(act);
        }

    }

    /**
     * The app id and key come from SdkSession, so they are only available after the session has
     * been filled in.
     */
    public static int getAppId() {
        return SdkSession.getInstance().getAppId();
    }

    public static String getAppKey() {
        return SdkSession.getInstance().getAppKey();
    }

    /**
     * Returns the activity from the last init call, or null before any init.
     */
    public static Activity getAct() {
        return act;
    }


}
