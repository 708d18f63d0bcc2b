/*
 * First step of password recovery: the user enters a phone number, and the dialog asks the server
 * to send a verification code to it. When the request succeeds, this dialog hides and opens
 * FindPwdCodeDialog for that number. In change-password mode the dialog fills in the session's
 * bound number and sends the request as soon as the view is built. Every button first passes
 * through ClickUtil.isOnceClick, so rapid repeat taps are dropped.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

public class ForgetPwdDialog extends BaseDialog {

    EditText editPhone;
    TextView titleView;
    /**
     * Run when the user goes back, after this dialog is dismissed, to return to whatever opened
     * it.
     */
    Runnable showParent;
    /**
     * When true, initView retitles the dialog and sends the code request at once for the bound
     * number. It is false with the two-argument constructor.
     */
    boolean isChangePwd;

    public ForgetPwdDialog(Activity activity,Runnable showParent) {
        super(activity);
        this.showParent = showParent;
    }

    public ForgetPwdDialog(Activity activity,Runnable showParent,boolean isChangePwd) {
        super(activity);
        this.showParent = showParent;
        this.isChangePwd = isChangePwd;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_forgetpwd";
    }

    @Override
    public void initView() {
        titleView = (TextView)findView("ch_dialog_pwd_title");
        editPhone = (EditText)findView("ch_dialog_bound_edit_phone");
        findView("ch_dialog_btn_kf").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the tap if ClickUtil.isOnceClick rejects it, which keeps a double tap from
                // opening customer service twice.
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                ProxyWebActivity.openKf(activity,true);
            }
        });
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                dismissDialog();
                showParent.run();
            }
        });
        findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                // Only emptiness is checked here; any other validation of the number is left to
                // the server's response.
                String phone = editPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity,"请输入手机号码",Toast.LENGTH_SHORT).show();
                    return;
                }
                commit(phone);
            }
        });
        // If there is no bound number, the field stays empty and the user enters one by hand as in
        // normal mode.
        if (isChangePwd) {
            titleView.setText("修改登录密码");
            String phone = SdkSession.getInstance().getAccountEntry().boundMobile;
            if (!TextUtils.isEmpty(phone)) {
                editPhone.setText(phone);
                commit(phone);
            }
        }
    }

    private void commit(final String phone) {
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setPassportUrl("sms/send");
        params.setKV("mobile",phone);
        // Sent as a fixed request parameter alongside the mobile number.
        params.setKV("type","3");
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                LoadingDialog.stop();
                // Moves on only after the server accepts the send request; on failure the user
                // stays here with the error shown.
                goToNext("",phone);
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                Toast.makeText(activity,error,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void goToNext(String sms, String phoneNum) {
        // Hidden rather than dismissed, and passed to FindPwdCodeDialog, so this same instance can
        // still be used after the next step.
        hideDialog();
        new FindPwdCodeDialog(activity,phoneNum,this).showDialog();
    }
}
