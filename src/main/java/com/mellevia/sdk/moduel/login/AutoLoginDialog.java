/*
 * Logs in with the first saved account's auto token as soon as the dialog is shown. It falls back
 * to LoginAccountDialog when that fails or when the user taps switch. The switched flag makes the
 * fallback one-way: once the user is on account login, a late reply from the auto login request is
 * ignored.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;

/**
 * 自动登录:用最近登录的帐号和它的 auto_token 登录,失败转到帐号登录
 */
public class AutoLoginDialog extends BaseLoginDialog {
    private boolean switched = false;

    public AutoLoginDialog(Activity activity, LoginCallBack callback) {
        super(activity, callback, ViewUtil.getLayoutRs(activity, "fjd_dialog_auto_login"));
    }

    @Override
    protected void initDialog() {
        // LoginHelper 只在有本地帐号时打开,第一个是最近登录的
        LoginUserInfo user = session.getUserList().get(0);
        ((TextView) getView("fjd_dialog_auto_account")).setText(user.userName);
        getView("fjd_dialog_auto_switch").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAccountLogin();
            }
        });
        LoginRequestApi.loginAuto(user.userName, user.autoToken, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                // A reply that arrives after switching is dropped, so it cannot report a login the
                // user abandoned.
                if (switched) {
                    return;
                }
                dismiss();
                // User name, id and token are taken from the session, not from result.
                callbackSuccess(session.getUserName(), session.getCurrentUserId(), session.getToken());
            }

            @Override
            public void failed(int code, String error) {
                if (switched) {
                    return;
                }
                CWToast.show(activity, error);
                toAccountLogin();
            }
        });
    }

    private void toAccountLogin() {
        // Set before dismissing so any auto login reply still in flight is ignored.
        switched = true;
        dismiss();
        new LoginAccountDialog(activity, callback).show();
    }
}
