/*
 * Runs the account/password registration step of the login flow inside a dialog whose views are
 * looked up by resource name. The register button checks that the agreement box is ticked and that
 * both fields are non-empty, then calls LoginRequestApi.loginRegister. That request's listener
 * fills SdkSession before it reports success, so the success path can read the user id and token
 * from the session and pass them to callbackSuccess. The back control swaps this dialog for
 * LoginAccountDialog. The two agreement links open a web page while this dialog is hidden, not
 * dismissed.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.init.AgreenmentTipDialog;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.qq.gdt.action.ActionUtils;

/**
 * 功能:注册界面
 */
public class LoginRegistDialog extends BaseLoginDialog {

    RelativeLayout baImage;
    EditText editAccount;
    EditText editPassword;
    Button okBtn;
    private CheckBox cbx;

    private TextView userProtal;
    private TextView privateProtal;

    /**
     * The layout is resolved by name at construction time; initDialog looks up every view id
     * inside that layout.
     */
    public LoginRegistDialog(Activity activity, LoginCallBack callBack) {
        super(activity, callBack, ViewUtil.getLayoutRs(activity, "fjd_dialog_regist"));
    }

    @Override
    protected void initDialog() {
        // These lookups must run before the listeners below are attached, since each listener
        // reads these fields.
        baImage = (RelativeLayout) getView("ch_dialog_info_goback");
        editAccount = (EditText) getView("fjd_dialog_regist_account");
        editPassword = (EditText) getView("fjd_dialog_regist_pwd");
        okBtn = (Button) getView("ch_dialog_bound_btn_ok");

        baImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isOnceClick()){
                    return;
                }
                // Dismissing first means only the account-login dialog stays on screen; the same
                // activity and callback are passed on to it.
                dismiss();
                new LoginAccountDialog(activity, callback).show();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isOnceClick()){
                    return;
                }
                doRegist();
            }
        });

        // The checked state of this box is what doRegist reads as agreement consent.
        cbx = (CheckBox) getView("ch_dialog_login_cbx");

        cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the box becomes checked, this listener only reads and tests the two fields
                // and then returns; it starts no request.
                if (isChecked == true) {
                    if(!ClickUtil.isOnceClick()){
                        return;
                    }
                    String userName = editAccount.getText().toString().trim();
                    String password = editPassword.getText().toString().trim();
                    if (TextUtils.isEmpty(userName)) {
                        return;
                    }
                    if (TextUtils.isEmpty(password)) {
                        return;
                    }
                }
            }
        });

        userProtal = (TextView) getView("fjd_dialog_phonelogin_useragreement");
        userProtal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ClickUtil.isOnceClick()){
                    return;
                }
                String url = SdkSession.getInstance().getUserDoc();
                // A null or empty URL from the session falls through to a toast instead of opening
                // a page.
                if(url!=null && !TextUtils.isEmpty(url)){
                    ProxyWebActivity.openWebView( activity,url, new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                    // Hide keeps the dialog alive, so the runnable given to openWebView can show
                    // the same instance again.
                    dialog.hide();
                }else{
                    Toast.makeText(activity,"还未配置用户协议",Toast.LENGTH_SHORT).show();
                }
            }
        });

        privateProtal = (TextView) getView("fjd_dialog_phonelogin_private");
        privateProtal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ClickUtil.isOnceClick()){
                    return;
                }
                String url = SdkSession.getInstance().getPrivateDoc();
                if(url!=null && !TextUtils.isEmpty(url)){
                    ProxyWebActivity.openWebView(activity,url, new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                    dialog.hide();
                }else{
                    Toast.makeText(activity,"还未配置隐私政策",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void doRegist() {

        // With the box unticked, the tip dialog's runnable ticks it and calls doRegist again, so
        // the second pass gets past this check. The return stops the current attempt.
        if (!cbx.isChecked()) {
            new AgreenmentTipDialog(activity, new Runnable() {
                @Override
                public void run() {
                    cbx.setChecked(true);
                    doRegist();
                }
            }).showDialog();
            return;
        }

        // Values are trimmed, so an input of only spaces counts as empty and is rejected below.
        String userName = editAccount.getText().toString().trim();
        String password = editPassword.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            CWToast.show(activity, "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            CWToast.show(activity, "密码");
            return;
        }

        doNormalRegister(userName, password);
    }

    private void doNormalRegister(final String userName, String passwd) {
        // The loading dialog is stopped in both the failed and the success callbacks.
        LoadingDialog.start(activity);
        LoginRequestApi.loginRegister(userName, passwd, new IRequestListener<String>() {
            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                CWToast.show(activity, "进入游戏失败：" + error);
            }

            @Override
            public void success(String result) {
                LoadingDialog.stop();
                doSuccess();
            }

            private void doSuccess() {
                // This tests bit 5 of the channel id, whose mask is 32. For example, id 33 gives
                // 33 & 32 = 32, so registration is reported; id 31 gives 0, so it is skipped.
                if ((SdkSession.getInstance().getChannelInfo().getChannelID() & 1 << 5) == 1 << 5) {
                    ActionUtils.onRegister("Mobile", true);
                }
                dismiss();
                // The user id and token come from the session, which RequestListener filled before
                // it called success.
                callbackSuccess(userName, session.getCurrentUserId(), session.getToken());
            }
        });
    }
}
