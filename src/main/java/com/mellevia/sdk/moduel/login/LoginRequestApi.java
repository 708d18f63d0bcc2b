/*
 * Builds a passport request for each sign-in mode and sends each one with HttpClient.postGetMap.
 * Every response goes through the shared RequestListener. That listener parses the returned map,
 * stores the account and its auto-login token through UserDBHelper, copies user state into
 * SdkSession, and then passes the is_new value on to the caller's listener. The login type chosen
 * by each entry point decides whether a password is saved. createAutoName is the only synchronous
 * call; it returns the generated user name, or null when the request fails.
 */
package com.mellevia.sdk.moduel.login;

import android.content.Context;
import android.text.TextUtils;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.http.RequestSyncResult;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.local.UserDBHelper;
import com.mellevia.sdk.utils.JsonUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.VerifyFormatUtil;

import java.util.Map;

import org.json.JSONObject;

/*
 * 功能:接口请求
 */
public class LoginRequestApi {
    private static final String TAG = LoginRequestApi.class.getSimpleName();
    /**
     * TYPE_LOGIN_NORMAL and TYPE_LOGIN_REGISTER both equal 1, so RequestListener cannot tell a
     * login from a registration.
     */
    private static final int TYPE_LOGIN_NORMAL = 1;  //登录方式，直接普通登录
    private static final int TYPE_LOGIN_AUTO = 0;  //登录方式，自动登录
    private static final int TYPE_LOGIN_REGISTER = 1;  //登录方式，注册成功
    private static final int TYPE_LOGIN_TapTap = 3;  //登录方式，TapTap登录

    /**
     * 获取自动生成的用户名
     */
    public static String createAutoName() {
        Params params = new Params();
        params.setPassportUrl("auto/login");
        // Returns null when the request fails or when it succeeds with no JSON body.
        RequestSyncResult<JSONObject> result = HttpClient.postSyncJson(params);
        if (result.isSuccess()) {
            JSONObject json = result.data;
            if (json != null) {
                return JsonUtil.getUserName(json);
            }
        }
        return null;
    }

    public static void loginRegister(String userName, String passwd, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("hand/reg");
        params.setKV("passwd", passwd);
        params.setKV("account_hand", userName);
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_REGISTER, userName, passwd, listener));
    }

    public static void loginRegisterAuto(IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("auto/login");
        // Name and password start empty, so the response must carry a username; otherwise
        // RequestListener fails with the 120 error.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_REGISTER, "", "", listener));
    }

    public static void phoneRegister(final String phone,String authCode, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("sms/login");
        params.setKV("mobile", phone);
        params.setKV("code", authCode);
        // The phone number is the fallback user name. The empty password means nothing is written
        // in the password branch unless the server returns a passwd.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_REGISTER, phone, "",listener));
    }

    /**
     * 普通登录
     */
    public static void loginNormal(String userName, String passwd, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("account/login");
        params.setKV("passwd", passwd);
        params.setKV("account", userName);
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_NORMAL, userName, passwd, listener));
    }


    /**
     * tapTap登录
     */
    public static void loginTapTap(String token,String key,IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("ly/login");
        params.setKV("access_token",token);
        params.setKV("mac_key",key);
        // The token is the fallback user name and the mac key is the fallback password, so under
        // TYPE_LOGIN_NORMAL the key is saved as the password.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_NORMAL, token, key, listener));
    }

    /**
     * 一键登录
     */
    public static void loginOneKey(String token, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("aliyun/one-key-login");
        params.setKV("alyAccessToken",token);
        // The same token fills both the user-name and password fallbacks.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_NORMAL, token, token, listener));
    }

    /**
     * 自动登录
     */
    public static void loginAuto(String userName, String autoToken, IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("login/autoLogin");
        params.setLocalId();
        params.setLongLatitude();
        params.setDeviceNo();
        params.setKV("account", userName);
        params.setKV("at", autoToken);
        // ut is 2 when VerifyFormatUtil treats the account as a phone number, otherwise 1.
        params.setKV("ut", VerifyFormatUtil.isPhoneNum(userName)?2:1);
        params.setKV("plan_id",DataStorage.getChannel(SdkSession.getInstance().getAppContext()) );
        // The password is null, so a new account added in the auto branch is stored without a
        // password.
        HttpClient.postGetMap(params, new RequestListener(TYPE_LOGIN_AUTO, userName, null, listener));
    }

    /**
     * Adapts the map response into a String result for the caller. The userName and passwd fields
     * start as the request's values and can be replaced by the server's username and passwd before
     * anything is stored.
     */
    static class RequestListener implements IRequestListener<Map<String, String>> {
        private String userName;
        private String passwd;
        private IRequestListener<String> listener;
        private int type;

        public RequestListener(int type, String userName, String passwd, IRequestListener<String> listener) {
            this.type = type;
            this.userName = userName;
            this.passwd = passwd;
            this.listener = listener;
        }

        @Override
        public void success(Map<String, String> data) {
            if (data != null) {
                String userId = data.get("uid");
                String token = data.get("token");
                String autoToken = data.get("auto_token");
                //昵称
                String nickName = "";
                if (data.containsKey("username_fc")) {
                    nickName = data.get("username_fc");
                }
                //认证0未认证1已认证
                String auth = data.get("is_realname");
                //成年0未成年1是成年
                String adult = data.get("is_adult");
                //用户登录开关
                String loginSwitch = data.get("fcm");
                //成年0未成年1是成年
                String isAdult = data.get("is_adult");
                //实名0未实名1是实名
                String isRealname = data.get("is_realname");

                String day_show_red_dot = data.get("day_show_red_dot");
                // A value of "1" sets the dot flag and "2" clears it; any other value, or a
                // missing key, leaves the session flag unchanged.
                if ("1".equals(day_show_red_dot)) {
                    SdkSession.getInstance().setDotFirstShow(true);
                } else if ("2".equals(day_show_red_dot)){
                    SdkSession.getInstance().setDotFirstShow(false);
                }

                if (data.containsKey("passwd")) {
                    // A password or user name from the server replaces the one that was sent, so
                    // the stored account matches the server's record.
                    passwd = data.get("passwd");
                }
                if (data.containsKey("username")) {
                    userName = data.get("username");
                }

                AccountEntry entry = new AccountEntry();
                if (data.containsKey("is_new")) {
                    entry.isFirstLogin = data.get("is_new");
                }
                entry.boundMobile = data.get("mobile");
                // isBound is "1" only when the response carries a non-empty mobile.
                String isBound = TextUtils.isEmpty(entry.boundMobile) ? "0" : "1";

                // This check runs after the server overrides and before any storage or session
                // change, so a bad response leaves both untouched.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userId)) {
                    failed(0, "未知错误,接收参数失败(120)");
                    return;
                }

                Context context = SdkSession.getInstance().getAppContext();
                LoginUserInfo info = UserDBHelper.getUser(context, userName);
                // Register and normal login share this branch. Without a non-empty password
                // nothing is written here, and the account is saved further down with its token
                // only.
                if (type == TYPE_LOGIN_NORMAL || type == TYPE_LOGIN_REGISTER) {
                    if (!TextUtils.isEmpty(passwd)) {
                        if (info == null) {
                            //新账号,注册,直接添加
                            info = new LoginUserInfo();
                            info.userName = userName;
                            info.passwd = passwd;
                            UserDBHelper.addUser(context, info);
                        } else {
                            //旧账号,更新密码
                            info.passwd = passwd;
                            UserDBHelper.updateUser(context, info);
                        }
                    }
                } else if (type == TYPE_LOGIN_AUTO) {
                    if (info != null) {
                        UserDBHelper.updateUser(context, info);
                    } else {
                        // type is 0 in this branch, so this test always passes and a missing
                        // account is always added.
                        if(type!=TYPE_LOGIN_TapTap){
                            info = new LoginUserInfo();
                            info.userName = userName;
                            info.passwd = passwd;
                            UserDBHelper.addUser(context, info);
                        }

                    }
                }
                //保存自动登录凭证;没有密码的登录(短信、一键、TapTap)也保存帐号
                if (info == null) {
                    info = new LoginUserInfo();
                    info.userName = userName;
                }
                // Map.get returns null for a missing auto_token key, so the stored token can be
                // null.
                info.autoToken = autoToken;
                UserDBHelper.addUser(context, info);


                //将用户信息保存在内存
                SdkSession session = SdkSession.getInstance();
                session.setAccountEntry(entry);
                session.setToken(token);
                session.setUserName(userName);
                session.setUserId(userId);
                session.setIsBoundPhone(isBound);

                session.setAuth(auth);
                session.setNickName(nickName);
                session.setAdult(isAdult);
                session.setLoginSwitch(loginSwitch);
                if (listener != null) {
                    // The caller receives the is_new value; when that key is absent, isFirstLogin
                    // keeps whatever default AccountEntry gives it.
                    listener.success(entry.isFirstLogin);
                }
            } else {
                failed(0, "未知错误,接收参数失败(120)");
            }
        }

        @Override
        public void failed(int code, String error) {
            // Both server errors and the listener's own parse failures end here, then reach the
            // caller's listener if one is set.
            LogUtil.debugLog(TAG, "failed:" + error);
            if (listener != null) {
                listener.failed(code, error);
            }
        }
    }
}
