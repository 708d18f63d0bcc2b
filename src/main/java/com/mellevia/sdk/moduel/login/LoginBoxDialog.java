/*
 * Runs the entry login dialog, with a third-party login button, a link to LoginAccountDialog and a
 * close button. Tapping login starts ThirdLoginUtil; when its listener reports state 1, the
 * returned userName and accessToken go to LoginRequestApi.loginNormal, with the token in the
 * password position. Any other state, or closing, reports "取消登录" through callbackFailed and
 * dismisses. A successful request dismisses and reports the session's user id and token through
 * callbackSuccess.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;

/**
 * 登录弹窗
 */
public class LoginBoxDialog extends BaseLoginDialog implements View.OnClickListener{


    //<editor-fold desc="控件">
    private LinearLayout imgClose;  //关闭

    private Button btnLogin;    //第三方登录
    private TextView switchLogin;    //进入普通登录页
    //</editor-fold>


    private static final String SPECIAL_PWD = "###pwd###";




    public LoginBoxDialog(Activity activity, LoginCallBack back) {
        super(activity, back, ViewUtil.getLayoutRs(activity, "fjd_dialog_login_box") );
    }

    public LoginBoxDialog(Activity activity ,String defaltText,LoginCallBack back) {
        super(activity, back, ViewUtil.getLayoutRs(activity, "fjd_dialog_login_box") );
    }

    /**
     * Same request flow as LoginAccountDialog.doLogin; here passwd carries the third-party access
     * token.
     */
    private void doLogin(final String userName, String passwd) {
        LoadingDialog.start(activity);
        LoginRequestApi.loginNormal(userName, passwd, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                LogUtil.debugLog("logResult"+result);
                LoadingDialog.stop();
                // Any success result dismisses and reports, whatever its content.
                doSuccess(result);
                if (!TextUtils.isEmpty(result)){
                    if ("1".equals(result)){

                    }
                }
            }


            private void doSuccess(String result) {
                dismiss();
                callbackSuccess(userName, session.getCurrentUserId(), session.getToken());
            }

            @Override
            public void failed(int code, String error) {
                // The dialog stays open after a failure so the user can retry or switch.
                LoadingDialog.stop();
                CWToast.show(activity, "进入游戏失败：" + error);
                callbackFailed(error);
            }
        });
    }


    private void login() {
        ThirdLoginUtil.getInstance().startLogin(activity, "", new OnThirdLoginListener() {
            @Override
            public void doLoginFinish(int state, String userName, String accessToken) {
                // Only state 1 continues; every other state counts as a cancel.
                if (state != 1) {
                    callbackFailed("取消登录");
                    dismiss();
                    return;
                }
                doLogin(userName,accessToken);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    private int getDrawableId(String name){
        return ViewUtil.getDrawableRs(activity,name);
    }

    /**
     * btnLogin's listener is set last, after the other views are bound.
     */
    @Override
    protected void initDialog() {

        btnLogin = (Button)getView("fjd_dialog_phonelogin_ok");
        imgClose = (LinearLayout)getView("fjd_dialog_login_close");
        imgClose.setOnClickListener(this);
        switchLogin = (TextView)getView("fjd_dialog_phonelogin_swith");
        switchLogin.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing reports a cancel before dismissing, so the caller always hears an outcome.
        if (v == imgClose){
            callbackFailed("取消登录");
            dismiss();
        }else if (v == switchLogin){
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            // The switch to account login keeps the same callback, so that dialog reports in its
            // place.
            dismiss();
            new LoginAccountDialog(activity,callback).show();
        }else if (v == btnLogin){

            if (!ClickUtil.isOnceClick()) {
                return;
            }
            login();
        }

    }




    public interface FindAccountCallback{
        void findAccount(String account);
    }


}
