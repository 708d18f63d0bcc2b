/*
 * Shows a dialog where the user types the SMS verification code sent to a phone number, with a
 * 60-second countdown before a new code can be requested. initDialog wires the views: back reopens
 * the phone-entry dialog, the resend link calls sendMsg, and OK checks the input is not empty
 * before passing it to commit. The countdown reads the last send time kept by MsgCountDown, and
 * updateSmsCount keeps calling itself once a second while the dialog is showing. commit sends the
 * phone number and code as a registration request, then reports the session's user id and token
 * through the login callback.
 */
package com.mellevia.sdk.moduel.phone;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.login.BaseLoginDialog;
import com.mellevia.sdk.moduel.login.LoginPhoneDialog;
import com.mellevia.sdk.moduel.login.LoginRequestApi;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.qq.gdt.action.ActionUtils;

public class PhoneCodeDialog2 extends BaseLoginDialog {


    private String      phoneNumber;
    TextView            reGetCode;
    EditText            editCode;
    /**
     * commit only sends a request when this is 1; for any other value, pressing OK with a
     * non-empty code does nothing.
     */
    private int         smsType;

    public PhoneCodeDialog2(Activity activity, String number,int smsType,
                         LoginCallBack callback) {
        // The layout is looked up by resource name at runtime instead of through a generated R id.
        super(activity, callback, ViewUtil.getLayoutRs(activity
                , "fjd_dialog_phone_code"));
        phoneNumber = number;
        this.smsType = smsType;
    }

    @Override
    protected void initDialog() {
        editCode = (EditText) getView("ch_dialog_bound_edit_phone");
        reGetCode = (TextView) getView("ch_dialog_pwd_code_text");
        reGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMsg(phoneNumber);
            }
        });
        getView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Going back closes this dialog and opens the phone-entry dialog with the same
                // number and callback.
                new LoginPhoneDialog(activity, phoneNumber, callback).show();
            }
        });

        getView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editCode.getText().toString();
                // An empty code is rejected here with a toast, so no request is made.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(activity, "验证码不能为空", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                commit(code);
            }
        });
        // Opening the dialog sets the last send time to now, so the countdown starts from 60
        // seconds right away.
        MsgCountDown.setCurrentTime();
        updateSmsCount();
    }

    /**
     * Whole seconds since the last send decide the state: 12,400 ms elapsed gives cur 12 and the
     * label "48s", while 60,000 ms gives cur 60, which is above 59, so the link is enabled.
     */
    private void updateSmsCount() {
        // This check ends the once-a-second loop when the dialog is closed, so later ticks stop
        // touching its views.
        if (dialog == null || !dialog.isShowing()) {//对话框已关闭
            return;
        }
        long currentTime = System.currentTimeMillis();
        long timeDis = currentTime - MsgCountDown.getLastTime();
        int cur = (int) (timeDis / 1000);
        if (cur > 59) {
            reGetCode.setEnabled(true);
            reGetCode.setText("重新发送");
            reGetCode.setTextColor(Color.parseColor("#ffffff"));


        } else {
            reGetCode.setTextColor(Color.parseColor("#a39dce"));
            reGetCode.setEnabled(false);
            reGetCode.setText((60 - cur) + "s");
            // Each tick schedules only the next one, and the chain stops when the resend link is
            // enabled or the dialog closes.
            reGetCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSmsCount();
                }
            }, 1000);
        }
    }

    private void commit(String code) {
        if(smsType == 1) {
            LoadingDialog.start(activity);
            // The loading dialog stays up until the request succeeds or fails.
            LoginRequestApi.phoneRegister(phoneNumber, code, new IRequestListener<String>() {
                @Override
                public void success(String result) {
                    LoadingDialog.stop();
                    doSuccess();
                    LogUtil.debugLog("phoneLoginResult" + result);
                    if (!TextUtils.isEmpty(result)) {
                        // The registration event is reported only when the result is "1" and bit
                        // 0x20 of the channel ID is set: 0x21 & 0x20 gives 32 and is reported,
                        // while 0x11 & 0x20 gives 0 and is not.
                        if ("1".equals(result)) {
                            if((SdkSession.getInstance().getChannelInfo().getChannelID() & 0x20) == 32){
                                ActionUtils.onRegister("Mobile",true);
                            }

                        }

                    }
                }

                private void doSuccess() {
                    LoadingDialog.stop();
                    // The user id and token come from the session, not from the result string.
                    callbackSuccess(phoneNumber, session.getCurrentUserId(), session.getToken());
                    dismiss();
                }

                @Override
                public void failed(int code, String error) {
                    // On failure the dialog stays open, so the user can change the code and press
                    // OK again.
                    LoadingDialog.stop();
                    CWToast.show(activity, "进入游戏失败：" + error);
                }
            });
        }
    }

    private void sendMsg(String phoneNumber) {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            CWToast.show(activity, "请检查您当前的网络");
            return;
        }
        SendSmsTask task = new SendSmsTask(activity, phoneNumber, 1,
                new IRequestListener<String>() {
                    @Override
                    public void success(String result) {
                        // The countdown restarts only after a successful send. On failure the link
                        // stays enabled and SendSmsTask shows the server's message.
                        MsgCountDown.setCurrentTime();
                        updateSmsCount();

                    }

                    @Override
                    public void failed(int code, String errorMsg) {
                    }
                });
        // The task sends the request and calls the listener above when it finishes.
        task.execute();

    }

}
