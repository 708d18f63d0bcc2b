/*
 * A process-wide singleton cache for SDK configuration, the logged-in user's state, and contact
 * and agreement links. One of the init overloads must run first: it stores a context that the
 * SpUtil calls, UserDBHelper and the manifest reader all dereference. Most fields live only in
 * memory. The contact and agreement links are different: their setters also persist to SpUtil, and
 * their getters fall back to the persisted value when the field is empty, so they survive clear().
 * getAppId reads the manifest lazily the first time appId is still 0.
 */
package com.mellevia.sdk.local;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mellevia.sdk.api.FjdException;
import com.mellevia.sdk.moduel.account.ChannelInfo;
import com.mellevia.sdk.moduel.floatview.KefuModel;
import com.mellevia.sdk.moduel.game.RoleInfo;
import com.mellevia.sdk.moduel.init.SourceInfo;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.moduel.pay.MYBReturnModel;
import com.mellevia.sdk.moduel.web.LevelEntry;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.SpUtil;

import java.util.List;
import java.util.Map;

/**
 * 功能：SDK内部的缓存类
 */
public class SdkSession {

    private Context ctx;
    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * partly constructed session.
     */
    private static volatile SdkSession sdkSession;
    private String autoUserName;//最近使用的帐号userName
    private List<LoginUserInfo> listUsers;//帐号列表,默认不加载
    private AccountEntry accountEntry;//帐号配置信息
    private RoleInfo gameInfo;//帐号的游戏信息
    private LevelEntry levelEntry;//平台等级 文件
    private SourceInfo sourceInfoEntry;
    /**
     * Fixed at 1 in this class and exposed only through getPlatformId.
     */
    private int platformId = 1;
    private String appKey;//账号App_Key
    private int appId;
    /**
     * Static, so clear() leaves it unchanged. Only the two-argument init assigns it, and it stays
     * 0 until that overload runs.
     */
    private static int orientation;//屏幕方向
    private String userId;//用户ID
    private String userName;//用户名称
    private String nickName;//用户昵称
    private String token;//sdk的验证token
    private String isBoundPhone;//是否绑定手机
    private String userIcon;//用户头像
    private String userFlag;//用户标志
    private boolean allowQuickreg;//是否开启一键注册
    private String deviceNo;//设备号
    private String auth;//是否完成实名认证 1是0否
    private String isAdult;//是否成年 1是0否
    private String loginSwitch;//1开0关
    private String paySwitch;
    private String sdkVersion = "2.0";
    private Map<String, List<String>> pushIdList;/*用户的push 联合推送列表*/
    /**
     * Starts as a non-null empty object, so getChannelInfo returns something usable before any
     * channel data arrives; setChannelInfo can replace it, including with null.
     */
    private ChannelInfo channelInfo = new ChannelInfo();
    private String mac;
    /**
     * oaid and thirdOaid start as empty strings, not null, so callers can concatenate them before
     * they are set.
     */
    private String oaid = "";
    private boolean showBondPhone;
    private String thirdOaid = "";//第三方OAID
    private MYBReturnModel myb;

    private String XcxUrl;//微信小程序
    private String Qrcode;//微信二维码

    private String childDoc; // 兒童個保 鏈接


    //联系模块

    private String qq; //qq号
    private String gzh; //公众号
    private String link; //常见问题链接地址
    private KefuModel kefuModel;//客服信息
    private String boxAppid;
    private String boxUrl;


    private SdkSession() { }

    /**
     * Double-checked locking: the unsynchronized first test skips the lock on every call after
     * creation, and the second test inside the lock stops two threads from each creating an
     * instance.
     */
    public static SdkSession getInstance() {
        if (sdkSession == null) {
            synchronized (SdkSession.class) {
                if (sdkSession == null) {
                    sdkSession = new SdkSession();
                }
            }
        }
        return sdkSession;
    }

    public static void init(Activity activityContext, int mContainerOrientation) {
        setContext(activityContext);
        SdkSession.orientation = mContainerOrientation;
    }

    /**
     * Leaves orientation as it was, which is 0 if the two-argument overload never ran.
     */
    public static void init(Activity activityContext) {
        setContext(activityContext);
    }

    /**
     * Empties the push map and user list in place, so any caller still holding a list from
     * getUserList sees it emptied. The next getInstance then builds a fresh session whose ctx is
     * null, so init or isContextNull must run again before any context-dependent method.
     */
    public static void clear() {
        synchronized (SdkSession.class) {
            if (sdkSession != null) {
                if (sdkSession.pushIdList != null) {
                    sdkSession.pushIdList.clear();
                }
                if (sdkSession.listUsers != null) {
                    sdkSession.listUsers.clear();
                }
                sdkSession.ctx = null;
            }
            sdkSession = null;
        }
    }

    /**
     * Restores the context only when it is missing, such as after clear(); an existing context is
     * never replaced.
     */
    public static void isContextNull(Activity activityContext) {
        Context context = SdkSession.getInstance().getAppContext();
        if (context != null) {
            return;
        }
        setContext(activityContext);
    }

    /**
     * Prefers the application context, which outlives the activity, and falls back to the activity
     * itself only when getApplicationContext returns null.
     */
    private static void setContext(Activity activityContext) {
        SdkSession sdkSession = SdkSession.getInstance();
        Context context = activityContext.getApplicationContext();
        if (context == null) {
            LogUtil.errorLog("init getApplicationContext null!!!");
            sdkSession.ctx = activityContext;
        } else {
            sdkSession.ctx = context;
        }
    }

    public Context getAppContext() {
        return ctx;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setDeviceNo(String imei) {
        this.deviceNo = imei;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setAccountEntry(AccountEntry value) {
        this.accountEntry = value;
    }

    public AccountEntry getAccountEntry() {
        return accountEntry;
    }


    public void setAppId(int value) {
        this.appId = value;
    }

    public int getAppId() {
        // Zero is the "not loaded" marker. If the manifest read fails, appId stays 0, so every
        // later call retries readMeteData and still returns 0.
        if (this.appId == 0) { readMeteData(); }
        return this.appId;
    }

    /**
     * Needs ctx already set, because getPackageName runs outside the try. Any Exception raised
     * inside the block is only logged, and appId and appKey stay unset.
     */
    private void readMeteData() {
        String pkgName = ctx.getPackageName();
        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // The value is stringified before parsing, so a numeric or string meta-data entry both
            // work. A missing key becomes "null", which fails parsing and goes to the catch.
            int appId = Integer.valueOf(String.valueOf(appInfo.metaData.get("FJD_AppID")));
            String appKey = appInfo.metaData.containsKey("FJD_AppKey") ? String.valueOf(appInfo.metaData.get("FJD_AppKey")) : "";
            // Bundle.getInt returns 0 when the key is missing or not an int. The channel is saved
            // before validation, so it is stored as "0" even when the AppID/AppKey check then
            // fails.
            int chId = appInfo.metaData.getInt("FJD_CHANNEL_ID");
            DataStorage.saveChannel(ctx, "" + chId);
            // Both values are required. For example, AppID 1001 with no AppKey entry gives an
            // empty appKey, so neither value is stored.
            if (appId == 0 || TextUtils.isEmpty(appKey)) {
                throw new FjdException("Should configure AndroidManifest meteData <CH_AppID> and <CH_AppKey>");
            } else {
                this.setAppKey(appKey);
                this.setAppId(appId);
            }
        } catch (Exception e) {
            LogUtil.errorLog("sdkSession", "loadDataFromResource:" + e.getMessage() + "," + e.toString());
        }
    }

    public void setSourceInfoEntry(SourceInfo sourceInfoEntry) {
        this.sourceInfoEntry = sourceInfoEntry;
    }

    public SourceInfo getSourceInfoEntry() {
        return sourceInfoEntry;
    }

    public void setAutoUserName(String userName) {
        this.autoUserName = userName;
    }

    public String getAutoUserName() {
        return autoUserName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCurrentUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * Any positive value enables quick registration; 0 and negative values disable it.
     */
    public void setAllowQuickreg(int allow) {
        this.allowQuickreg = allow > 0;
    }

    public boolean getAllowQuickreg() {
        return allowQuickreg;
    }

    public void saveUserList(List<LoginUserInfo> users) {
        this.listUsers = users;
    }

    public List<LoginUserInfo> getUserList() {
        return listUsers;
    }

    /**
     * Persisted only, with no in-memory copy, so canAutoLogin always reads from SpUtil.
     */
    public void setCanAutoLogin(boolean CanAutoLogin) {
        SpUtil.putBoolean(ctx, "canautoLogin", CanAutoLogin);
    }

    public String getChildDoc() {
       // Returns the in-memory value when present; otherwise returns the copy persisted by
       // setChildDoc, or "" if none was ever saved.
       return TextUtils.isEmpty(childDoc)?SpUtil.getString(ctx, "contact_childDoc", ""):childDoc;
    }

    public void setChildDoc(String childDoc) {
        this.childDoc = childDoc;
        SpUtil.putString(ctx, "contact_childDoc",childDoc);
    }

    /**
     * Defaults to true until setCanAutoLogin(false) has been stored.
     */
    public boolean canAutoLogin() {
        return SpUtil.getBoolean(ctx, "canautoLogin", true);
    }

    public boolean hasAccount() {
        // Reloads from UserDBHelper on every call and replaces the cached list, so getUserList
        // reflects the database after this runs.
        listUsers = UserDBHelper.getUserList(ctx);
        return listUsers != null && listUsers.size() > 0;
    }

    public void setGameInfo(RoleInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public RoleInfo getGameInfo() {
        return gameInfo;
    }

    public void setIsBoundPhone(String isBoundPhone) {
        this.isBoundPhone = isBoundPhone;
    }

    public boolean isBoundPhone() {
        // Only the exact string "1" counts; null, "0" or any other value means not bound.
        // isAuthed, isAdult and getLoginSwitch use the same rule.
        return "1".equals(isBoundPhone);
    }

    /**
     * html文件存放的路径
     */
    public void saveHtmlDir(String filePath) {
        this.htmlDir = filePath;
    }

    public String getHtmlDir() {
        return htmlDir;
    }

    private String htmlDir;

    public void savePushId(Map<String, List<String>> pushIdList) {
        this.pushIdList = pushIdList;
    }

    /**
     * Returns null both when no map was saved or it is empty, and when the map has no entry for
     * this appKey.
     */
    public List<String> getPushId(String appKey) {
        if (pushIdList == null || pushIdList.size() == 0) { return null; }
        return pushIdList.get(appKey);
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public boolean isAuthed() {
        return "1".equals(auth);
    }

    public void setAdult(String adult) {
        this.isAdult = adult;
    }

    public boolean isAdult() {
        return "1".equals(isAdult);
    }

    public boolean getLoginSwitch() {
        return "1".equals(loginSwitch);
    }

    public void setLoginSwitch(String loginSwitch) {
        this.loginSwitch = loginSwitch;
    }

    public String getPaySwitch() {
        return paySwitch;
    }

    public void setPaySwitch(String paySwitch) {
        this.paySwitch = paySwitch;
    }

    public void setLevelEntry(LevelEntry entry) {
        this.levelEntry = entry;
    }

    public LevelEntry getLevelEntry() {
        return levelEntry;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getThirdOaid() {
        return thirdOaid;
    }

    public void setThirdOaid(String thirdOaid) {
        this.thirdOaid = thirdOaid;
    }

    public boolean isShowBondPhone() {
        return showBondPhone;
    }

    public void setShowBondPhone(boolean value) {
        this.showBondPhone = value;
    }

    public MYBReturnModel getMyb() {
        return myb;
    }

    public void setMyb(MYBReturnModel myb) {
        this.myb = myb;
    }

    public KefuModel getKefuModel() {
        return kefuModel;
    }

    public void setKefuModel(KefuModel kefuModel) {
        this.kefuModel = kefuModel;
    }

    public String getBoxAppid() {
        return boxAppid;
    }

    public void setBoxAppid(String boxAppid) {
        this.boxAppid = boxAppid;
    }

    public String getBoxUrl() {
        return boxUrl;
    }

    public void setBoxUrl(String boxUrl) {
        this.boxUrl = boxUrl;
    }

    public String getQq() {
        return TextUtils.isEmpty(qq)?SpUtil.getString(ctx, "contact_qq", ""):qq;
    }

    public String getQrcode() {
        return TextUtils.isEmpty(Qrcode)?SpUtil.getString(ctx, "contact_qrcode", ""):Qrcode;
    }

    public void setQrcode(String qrcode) {
        Qrcode = qrcode;
        // Writes through to SpUtil so getQrcode can recover the value after clear() or a restart.
        SpUtil.putString(ctx, "contact_qrcode",Qrcode);
    }

    public String getXcxUrl() {
        return TextUtils.isEmpty(XcxUrl)?SpUtil.getString(ctx, "contact_xcx_url", ""):XcxUrl;
    }

    public void setXcxUrl(String xcxUrl) {
        XcxUrl = xcxUrl;
        SpUtil.putString(ctx, "contact_xcx_url",XcxUrl);
    }


    /**
     * Marks a single dot position as already shown by storing false under "dot_first" plus the
     * position, for example "dot_first3".
     */
    public void setDotFirstShow(int pos){
        SpUtil.putBoolean(ctx, "dot_first" + pos,false);
    }

    /**
     * Sets positions 1 to 4 together, so setDotFirstShow(true) re-arms all four dots; positions
     * outside 1–4 are not touched.
     */
    public void setDotFirstShow(boolean show){
         SpUtil.putBoolean(ctx, "dot_first" + 1,show);
        SpUtil.putBoolean(ctx, "dot_first" + 2,show);
        SpUtil.putBoolean(ctx, "dot_first" + 3,show);
        SpUtil.putBoolean(ctx, "dot_first" + 4,show);
    }

    public Boolean getDotFirstShow(int pos){
        // Unset positions default to true, so a dot counts as first-show until it is marked.
        return SpUtil.getBoolean(ctx, "dot_first" + pos,true);
    }

    public void setQq(String qq) {
        this.qq = qq;
        // Persisted under "contact_qq" so getQq can fall back to it when the field is empty.
        SpUtil.putString(ctx, "contact_qq",qq);
    }

    public String getGzh() {
        // An empty in-memory value, including "" set through setGzh, falls through to the
        // persisted copy, which setGzh also overwrote with the same value.
        return TextUtils.isEmpty(gzh)?SpUtil.getString(ctx, "contact_gzh", ""):gzh;
    }

    public void setGzh(String gzh) {
        this.gzh = gzh;
        SpUtil.putString(ctx, "contact_gzh",gzh);
    }

    public String getLink() {
        // Memory first, then "contact_link" in SpUtil, then "" when neither holds a value.
        return TextUtils.isEmpty(link)?SpUtil.getString(ctx, "contact_link", ""):link;
    }

    public void setLink(String link) {
        this.link = link;
        SpUtil.putString(ctx, "contact_link",this.link);
    }
    private String userDoc; // 用戶服務協議

    private String privateDoc; // 用戶隱私保護
    private String collectDoc; // 用戶信息收集

    public String getUserDoc() {
        // Same memory-then-SpUtil fallback as the contact links, under the key "contact_userDoc".
        return TextUtils.isEmpty(userDoc)?SpUtil.getString(ctx, "contact_userDoc", ""):userDoc;
    }

    public void setUserDoc(String userDoc) {
        this.userDoc = userDoc;
        SpUtil.putString(ctx, "contact_userDoc",userDoc);
    }

    public String getPrivateDoc() {
        return TextUtils.isEmpty(privateDoc)?SpUtil.getString(ctx, "contact_privateDoc", ""):privateDoc;
    }

    public void setPrivateDoc(String privateDoc) {
        this.privateDoc = privateDoc;
        SpUtil.putString(ctx, "contact_privateDoc",privateDoc);
    }

    public String getCollectDoc() {
        return TextUtils.isEmpty(collectDoc)?SpUtil.getString(ctx, "contact_collectDoc", ""):collectDoc;
    }

    public void setCollectDoc(String collectDoc) {
        // Stores in memory and under "contact_collectDoc" so getCollectDoc survives clear(), which
        // nulls only the in-memory fields.
        this.collectDoc = collectDoc;
        SpUtil.putString(ctx, "contact_collectDoc",collectDoc);
    }
}
