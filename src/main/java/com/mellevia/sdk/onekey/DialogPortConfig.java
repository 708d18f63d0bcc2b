/*
 * Configures the one-key phone-number sign-in page from PhoneNumberAuthHelper as a portrait
 * dialog, and adds a switch row (with a TapTap icon) and a close bar to it. configAuthPage first
 * registers a handler for the page's click codes and clears any custom views registered earlier.
 * It then sizes the dialog from the screen width, registers the custom views and applies the full
 * UI config. initSwitchView stores the TapTap meta-data value in tapTapId, which the icon's click
 * handler passes to tapLogin. tapLogin gets TapTap token values, either from an account that is
 * already signed in or from a new authorization, and hands them to doTapLogin to sign in with the
 * server. doTapLogin reports success through phoneDialog and failure through callback.
 */
package com.mellevia.sdk.onekey;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mellevia.sdk.R;
import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.login.BaseLoginDialog;
import com.mellevia.sdk.moduel.login.LoginAccountDialog;
import com.mellevia.sdk.moduel.login.LoginHelper;
import com.mellevia.sdk.moduel.login.LoginPhoneDialog;
import com.mellevia.sdk.moduel.login.LoginRequestApi;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ApkUtil;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.nirvana.tools.core.AppUtils;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogPortConfig extends BaseUIConfig {

    /**
     * Tag for the Log calls that trace the click codes in configAuthPage.
     */
    private final String TAG = "DialogPortConfig";

    /**
     * Host's login callback: it is passed to both login dialogs and used on TapTap failure, where
     * it is null-checked.
     */
    private LoginCallBack callback;
    /**
     * Built once in the constructor; here it only delivers TapTap success through its
     * callbackSuccess.
     */
    private LoginPhoneDialog phoneDialog;
    /**
     * Filled by initSwitchView from the FJD_TapTap_ID meta-data. It is read when the icon is
     * clicked, not when the listener is created, so the click gets the value assigned later in
     * initSwitchView.
     */
    String tapTapId = "";
    private String mPackageName;

    public DialogPortConfig(Activity activity, PhoneNumberAuthHelper authHelper, LoginCallBack callback) {
        super(activity, authHelper);
        // Package name from AppUtils, passed later to setPackageName in the UI config.
        mPackageName = AppUtils.getPackageName(activity);
        this.callback = callback;

        phoneDialog = new LoginPhoneDialog(activity, callback);
    }

    @Override
    public void configAuthPage() {

        // Each click event arrives as a code plus an optional JSON string; the JSON is parsed only
        // when it is non-empty.
        mAuthHelper.setUIClickListener((code, context, jsonString) -> {
            JSONObject jsonObj = null;
            try {
                if (!TextUtils.isEmpty(jsonString)) {
                    jsonObj = new JSONObject(jsonString);
                }
            } catch (JSONException e) {
                // Malformed JSON falls back to an empty object, so optBoolean gives false and
                // optString gives "" instead of throwing.
                jsonObj = new JSONObject();
            }
            // Codes 700000, 700010 and 700011 all quit the page and finish the host activity.
            // 700001 only logs, 700002 does nothing, and any other code is ignored.
            switch (code) {
                case "700001":
                    Log.e(TAG, "点击了授权页默认切换其他登录方式");
                    break;
                case "700003":
                    Log.e(TAG, "checkbox状态变为" + jsonObj.optBoolean("isChecked"));
                    break;
                case "700004":
                    Log.e(TAG, "点击协议，name: " + jsonObj.optString("name") + ", url: " + jsonObj.optString("url"));
                    // Opens the tapped agreement's url in ProxyWebActivity.
                    ProxyWebActivity.openWebView(mActivity, jsonObj.optString("url"));
                    break;
                case "700002":
                    break;
                case "700000":
                    Log.e(TAG, "点击了授权页默认返回按钮");
                    mAuthHelper.quitLoginPage();
                    mActivity.finish();
                    break;
                case "700010":
                    Log.e(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");
                    mAuthHelper.quitLoginPage();
                    mActivity.finish();
                    break;
                case "700011":
                    Log.e(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制");
                    mAuthHelper.quitLoginPage();
                    mActivity.finish();
                    break;
            }
        });

        // Clears custom views and XML layouts registered on the shared helper earlier, before this
        // page adds its own.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
        mAuthHelper.removePrivacyAuthRegisterViewConfig();
        mAuthHelper.removePrivacyRegisterXmlConfig();

        int authPageOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // Only on API 26 exactly, the orientation becomes BEHIND instead of sensor portrait; every
        // other version keeps sensor portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            //Android 8.0 SCREEN_ORIENTATION_BEHIND
            authPageOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        //获取竖屏的设备宽/高
        updateScreenSize(authPageOrientation);

        //弹窗宽度，为屏幕宽度的80%
        int dialogWidth = (int) (mScreenWidthDp * 0.8f);
        //弹窗高度，自适应内容

        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        int dialogOffsetY = dialogHeight / 10;

        //添加切换其他登录方式的视图
        mAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
                .setView(initSwitchView(200))
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    // Quits the sign-in page first, then shows the account-login dialog with the
                    // same host callback.
                    @Override
                    public void onClick(Context context) {
                        //关闭当前页面
                        mAuthHelper.quitLoginPage();
                        //跳转到账号登录页面
                        BaseLoginDialog dialog = new LoginAccountDialog(mActivity, callback);
                        dialog.show();

                    }
                })
                .build());

        mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_port_dialog_action_bar, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // Unlike the back codes above, this close button only quits the
                        // authorization page, ending this sign-in, and leaves the host activity running.
                        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //关闭授权页
                                mAuthHelper.quitLoginPage();
                                // Resets the shared in-progress login flag after the page is
                                // closed.
                                LoginHelper.isLogining = false;
                            }
                        });
                    }
                })
                .build());


        // The login button is dialogWidth - 30 wide with 15 on each side; for a 288 dp dialog that
        // is a 258 dp button. The privacy box starts unchecked, and both the dialog and the
        // privacy alert take WRAP_CONTENT height and the same width.
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                        .setPrivacyBefore("我已阅读并同意")
                        .setAppPrivacyOne("《隐私协议》", SdkSession.getInstance().getPrivateDoc())
                        .setAppPrivacyTwo("《用户协议》", SdkSession.getInstance().getUserDoc())
                        .setAppPrivacyColor(Color.GRAY, Color.parseColor("#002E00"))
                        .setPrivacyConectTexts(new String[]{"、", "、", "和"})
                        .setPrivacyOperatorIndex(2)//运营商协议索引
                        .setPrivacyState(false)
                        .setNavHidden(true)//导航栏隐藏
                        .setSwitchAccHidden(true)
                        .setNavReturnHidden(true)//隐藏返回按钮
                        .setDialogBottom(false)

                        .setPrivacyOperatorIndex(0) // 运营商协议的索引
                        .setPackageName(mPackageName)
                        .setNavColor(Color.TRANSPARENT)
                        .setWebNavColor(Color.BLUE)

                        .setNumFieldOffsetY(10)
                        .setNumberSizeDp(30)
                        .setLogBtnWidth(dialogWidth - 30)
                        .setLogBtnMarginLeftAndRight(15)
                        .setLogBtnHeight(40)
                        .setLogBtnTextSizeDp(16)
                        .setLogBtnBackgroundPath("fjd_dialog_button_login")
                        .setLogBtnOffsetY(100)
                        .setSloganOffsetY(50)
                        .setPrivacyOffsetY(160)
                        .setPageBackgroundPath("dialog_whole_bg")
                        .setAuthPageActIn("in_activity", "out_activity")
                        .setAuthPageActOut("in_activity", "out_activity")

                        //弹窗模式下设置
                        .setVendorPrivacyPrefix("《")
                        .setVendorPrivacySuffix("》")
                        .setDialogWidth(dialogWidth)
                        .setDialogHeight(dialogHeight)
                        .setTapAuthPageMaskClosePage(true)
                        .setScreenOrientation(authPageOrientation)//竖屏
                        .setPrivacyAlertIsNeedShow(true) //显示隐私协议确认弹框
                        .setPrivacyAlertIsNeedAutoLogin(true) // 弹框中同意协议后自动登录
                        .setPrivacyAlertMaskIsNeedShow(true)
                        .setPrivacyAlertAlignment(Gravity.CENTER) // 弹窗居中显示
                        .setPrivacyAlertBackgroundColor(Color.WHITE)
                        .setPrivacyAlertOneColor(Color.BLUE)
                        .setPrivacyAlertTwoColor(Color.BLACK)
                        .setPrivacyAlertThreeColor(Color.GRAY)
                        .setPrivacyAlertOperatorColor(Color.RED)
                        .setPrivacyAlertWidth(dialogWidth)
                        .setPrivacyAlertHeight(dialogHeight)
                        .setPrivacyAlertCornerRadiusArray(new int[]{10, 10, 10, 10})
                        .setPrivacyAlertTitleTextSize(15)
                        .setPrivacyAlertTitleColor(Color.BLACK)
                        .setPrivacyAlertContentTextSize(12)
                        .setPrivacyAlertContentColor(Color.GREEN)
                        .setPrivacyAlertContentBaseColor(Color.GRAY)
                        .setPrivacyAlertContentHorizontalMargin(40)
                        .setPrivacyAlertContentAlignment(Gravity.CENTER)
                        .setPrivacyAlertContentVerticalMargin(30)
                        .setPrivacyAlertBtnTextColor(Color.WHITE)
                        .setPrivacyAlertBtnTextColorPath("privacy_alert_btn_color")
                        .setPrivacyAlertEntryAnimation("in_activity")
                        .setPrivacyAlertExitAnimation("out_activity")
                        .create()
        );
    }

    /**
     * Builds the switch row: MATCH_PARENT wide, 50 dp tall, centred horizontally. Its top margin
     * is marginTop converted from dp, while the bottom margin of 20 goes straight to setMargins in
     * pixels. The layout and icon id are looked up by name through ViewUtil.
     */
    protected View initSwitchView(int marginTop) {

        View view = LayoutInflater.from(mContext).inflate(ViewUtil.getLayoutRs(mContext, "custom_port_dialog_swich"), null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(mContext, 50));
        layoutParams.setMargins(0, ViewUtil.dp2px(mContext, marginTop), 0, 20);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        view.setLayoutParams(layoutParams);

        ImageView taptapLayout = view.findViewById(ViewUtil.getIdRs(mContext, "fjd_dialog_login_taptap"));
        taptapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ClickUtil.isOnceClick guards against repeated taps; a rejected tap does nothing.
                if (!ClickUtil.isOnceClick()) return;

                // Passes tapTapId as it is at click time.
                tapLogin(tapTapId);
            }
        });

        // If reading the meta-data throws, the exception is printed, tapTapId keeps its current
        // value and the icon stays visible.
        try {
            Bundle metaData = mActivity.getApplication().getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            tapTapId = "";
            if (metaData != null && metaData.containsKey("FJD_TapTap_ID")) {
                tapTapId = metaData.getString("FJD_TapTap_ID", "");
            }
            if (TextUtils.isEmpty(tapTapId)) {
                // An empty or missing TapTap id hides the icon, so a normal click never reaches
                // tapLogin with an empty id.
                taptapLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Expects the meta-data value to be two comma-separated parts, used as the first two
     * TapTapSdkOptions arguments. For example, "a,b" splits into ["a","b"]. A value without a
     * comma shows a toast and returns before any TapTap call.
     */
    private void tapLogin(String clientId) {
        String versionName = ApkUtil.getCurrentVersionName(mActivity);
        Log.d("taptap", "TapTap start Login" + versionName + ".." + clientId + "..");
        if (!clientId.contains(",")) {
            Toast.makeText(mContext, "tap参数有误", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] parts = clientId.split(",");
        TapTapSdkOptions options = new TapTapSdkOptions(
                parts[0],
                parts[1],
                0,
                "default",
                versionName,
                false
        );
        // The TapTap SDK is initialized again on every call, before the signed-in account is
        // checked.
        TapTapSdk.init(mActivity, options);

        // If an account is already signed in, its access token's kid and macKey are sent to the
        // server without a new authorization prompt.
        if (TapTapLogin.getCurrentTapAccount() != null) {
            Log.d("taptap", "TapTap already Login");
            doTapLogin(TapTapLogin.getCurrentTapAccount().getAccessToken().getKid(), TapTapLogin.getCurrentTapAccount().getAccessToken().getMacKey());
            return;
        }

        // Requests the basic_info and public_profile scopes. Cancel and failure only log: the host
        // callback is not called and LoadingDialog is not stopped.
        TapTapLogin.loginWithScopes(mActivity, new String[]{"basic_info", "public_profile"}, new TapTapCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount tapTapAccount) {
                doTapLogin(tapTapAccount.getAccessToken().getKid(), tapTapAccount.getAccessToken().getMacKey());
            }

            @Override
            public void onCancel() {
                Log.d("taptap", "TapTap authorization cancelled");
            }

            @Override
            public void onFail(@NotNull TapTapException e) {
                Log.d("taptap", "TapTap authorization failed. cause: " + e.getMessage());
            }
        });
    }

    /**
     * Sends the TapTap kid and macKey to the server through LoginRequestApi.loginTapTap and turns
     * the result into the SDK's login outcome.
     */
    private void doTapLogin(String kId, String macKey) {
        LoginRequestApi.loginTapTap(kId, macKey, new IRequestListener<String>() {

            @Override
            public void success(String result) {
                LogUtil.debugLog("logResult" + result);
                // Stops the loading indicator before reporting success.
                LoadingDialog.stop();
                doSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    "1".equals(result);
                }
            }

            // Closes the sign-in page and allows auto-login next time. It then reports the user
            // name, user id and token as they stand in SdkSession when this runs.
            private void doSuccess(String result) {
                mAuthHelper.quitLoginPage();
                SdkSession.getInstance().setCanAutoLogin(true);
                phoneDialog.callbackSuccess(SdkSession.getInstance().getUserName(), SdkSession.getInstance().getCurrentUserId(), SdkSession.getInstance().getToken());
            }

            @Override
            public void failed(int code, String message) {
                // On failure, quits the page, shows the server message and clears the in-progress
                // flag. The host callback runs only if it is non-null and the activity is not
                // finishing.
                mAuthHelper.quitLoginPage();
                CWToast.show(mActivity, "进入游戏失败：" + message);
                LoginHelper.isLogining = false;
                if (mActivity.isFinishing()) {
                    return;
                }
                if (callback != null) {
                    callback.failed(message);
                }
            }
        });
    }
}
