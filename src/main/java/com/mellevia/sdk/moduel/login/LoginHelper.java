/*
 * Chooses and opens the SDK's first login screen from the saved session state, and runs the
 * carrier one-key login flow when no other screen applies. doLogin checks the branches in a fixed
 * order: auto login, saved-account login, the LoginBoxDialog shown when
 * ThirdLoginUtil.isAppInstalled is true, one-key login, and finally phone-number login. Each
 * fallback and failure path lands on LoginPhoneDialog. The static isLogining flag and the static
 * PhoneNumberAuthHelper are shared by every call, and the one-key callbacks read the helper back
 * from that static field.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.onekey.DialogPortConfig;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

/**
 * 登录助手类
 */
public class LoginHelper {

    /**
     * Re-entry guard. doLogin sets it to true before choosing a branch and returns at once while
     * it is true. In this file it is set back to false only by the one-key login request's failure
     * handler.
     */
    public static boolean isLogining=false;

    /**
     * Kept static so the anonymous token listener can reach the instance returned by getInstance,
     * and detach it or close its page.
     */
    private static PhoneNumberAuthHelper phoneNumberAuthHelper;

  public static   void doLogin(final Activity activity,LoginCallBack callback,boolean isRotate ) {
        if(isLogining){
            LogUtil.debugLog("isLogin");
            return;
        }
        isLogining=true;
        boolean canAuto = SdkSession.getInstance().canAutoLogin();
        final boolean hasLogined = SdkSession.getInstance().hasAccount();
        // The order of checks decides the screen. For example, an account that exists with auto
        // login allowed but isRotate false skips AutoLoginDialog and gets LoginAccountDialog.
        if(hasLogined && canAuto && isRotate){

            BaseLoginDialog dialog=new AutoLoginDialog(activity,callback);
            dialog.show();
        }else if(hasLogined){

            BaseLoginDialog dialog=new LoginAccountDialog(activity,callback);
            dialog.show();
        }else if(ThirdLoginUtil.isAppInstalled(activity)){
            BaseLoginDialog dialog=new LoginBoxDialog(activity,callback);
            dialog.show();
        }else{
            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                // One-key login needs a non-empty "FJD_OneKey" manifest meta-data value, which is
                // passed to setAuthSDKInfo. If the application has no meta-data bundle, this line
                // throws and the catch below shows the phone dialog.
                String authSdkInfo = ai.metaData.getString("FJD_OneKey", "");
                if (!TextUtils.isEmpty(authSdkInfo) && SdkSession.getInstance().getAllowQuickreg()) {
                    // The listener is given to getInstance, so it is in place before the
                    // configuration calls and getLoginToken below start the flow.
                    phoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(activity.getApplicationContext(), new TokenResultListener() {
                        @Override
                        public void onTokenSuccess(String json) {
                            TokenRet tokenRet = TokenRet.fromJson(json);
                            LogUtil.debugLog("FJD_token","FJD_token"+tokenRet.getCode());
                            // Only the exact code "600000" exchanges the token with the server.
                            // Any other code in onTokenSuccess is logged and nothing further
                            // happens here.
                            if ("600000".equals(tokenRet.getCode())) {
                                phoneNumberAuthHelper.setAuthListener(null);
                                LoginRequestApi.loginOneKey(tokenRet.getToken(), new IRequestListener<String>() {
                                    @Override
                                    public void success(String result) {
                                        LogUtil.debugLog("logResult"+result);
                                        LoadingDialog.stop();
                                        doSuccess(result);
                                        if (!TextUtils.isEmpty(result)) {
                                            if ("1".equals(result)) {
                                            }
                                        }

                                    }

                                    private void doSuccess(String result) {
                                        // Closes the auth page before reporting success, so it
                                        // does not stay over the game.
                                        phoneNumberAuthHelper.quitLoginPage();
                                        //自动登录设置为可用
                                        SdkSession.getInstance().setCanAutoLogin(true);
                                        // This dialog is built only to call callbackSuccess with
                                        // the values that loginOneKey left in SdkSession. It is
                                        // never shown.
                                        LoginPhoneDialog dialog=new LoginPhoneDialog(activity,callback);
                                        dialog.callbackSuccess(SdkSession.getInstance().getUserName(),SdkSession.getInstance().getCurrentUserId(),SdkSession.getInstance().getToken());

                                    }
                                        @Override
                                    public void failed(int code, String error) {
                                        phoneNumberAuthHelper.quitLoginPage();
                                        CWToast.show(activity,"进入游戏失败："+error);
                                        isLogining=false;
                                        // isLogining is cleared before this check, so a later
                                        // doLogin can run even when the activity is finishing and
                                        // the callback is skipped.
                                        if (activity.isFinishing()) {
                                            return;
                                        }
                                        if(callback!=null){
                                            callback.failed(error);

                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onTokenFailed(String json) {
                            LogUtil.debugLog("FJD_token","onTokenFailed"+json);
                            // When the token request fails, the flow falls back to manual
                            // phone-number login and detaches the listener.
                            BaseLoginDialog dialog=new LoginPhoneDialog(activity,callback);
                            dialog.show();
                            phoneNumberAuthHelper.setAuthListener(null);
                        }
                    });
                    // All page configuration happens before getLoginToken, which opens the auth
                    // page. The DialogPortConfig UI setup, the landscape full-screen and hidden
                    // navigation bar settings, and the app-controlled cancel are applied to that
                    // page.
                    phoneNumberAuthHelper.setAuthSDKInfo(authSdkInfo);
                    phoneNumberAuthHelper.getReporter().setLoggerEnable(true);
                    DialogPortConfig uiConfig = new DialogPortConfig(activity, phoneNumberAuthHelper,callback);
                    uiConfig.configAuthPage();
                    phoneNumberAuthHelper.userControlAuthPageCancel();
                    phoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
                    phoneNumberAuthHelper.keepAllPageHideNavigationBar();
                    phoneNumberAuthHelper.expandAuthPageCheckedScope(true);
                    // The 5000 argument is the token request timeout in milliseconds. The result
                    // arrives later in the listener above, not as a return value.
                    phoneNumberAuthHelper.getLoginToken(activity, 5000);
                } else {
                    BaseLoginDialog dialog=new LoginPhoneDialog(activity,callback);
                    dialog.show();
                }
            } catch (Exception e) {
                // Any exception in the meta-data lookup or in the one-key setup falls back to the
                // phone-number dialog, so the user still gets a login screen.
                e.printStackTrace();
                BaseLoginDialog dialog=new LoginPhoneDialog(activity,callback);
                dialog.show();
            }

        }
    }

}
