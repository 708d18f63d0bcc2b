/*
 * Second step of password recovery: shows the masked phone, lets the user resend the type 3 SMS
 * code, and passes the entered code on to FindPwdDialog. A countdown on the resend label reads the
 * last-send time that MsgCountDown shares, and reposts itself every second until 60 seconds have
 * passed or the dialog is dismissed. Going back dismisses this dialog and shows the parent again.
 * Confirming only hides this dialog, so FindPwdDialog's runnable can show it again.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.moduel.phone.MsgCountDown;
import com.mellevia.sdk.moduel.phone.SendSmsTask;

/**
 * 找回密码第二步:输入发到手机的验证码(type 3),可重发;确认后进入设置新密码
 */
public class FindPwdCodeDialog extends BaseDialog {
    private String phone;
    private BaseDialog parent;
    private EditText editCode;
    private TextView reGetCode;
    /**
     * Set by dismissDialog so the self-reposting countdown stops touching a closed dialog's views;
     * hideDialog does not set it, so the countdown keeps running while FindPwdDialog is on top.
     */
    private boolean closed = false;

    public FindPwdCodeDialog(Activity activity, String phone, BaseDialog parent) {
        super(activity);
        this.phone = phone;
        this.parent = parent;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_findpwd_code";
    }

    @Override
    public void initView() {
        ((TextView) findView("fjd_dialog_findpwd_code_phone")).setText("验证码已发送至：" + SocialHelper.getMosaicPhone(phone));
        editCode = (EditText) findView("ch_dialog_bound_edit_phone");
        reGetCode = (TextView) findView("ch_dialog_pwd_code_text");
        reGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendSmsTask(activity, phone, 3, new IRequestListener<String>() {
                    @Override
                    public void success(String data) {
                        // The send time is stamped before updating so the countdown restarts at
                        // 60s; on failure nothing changes and the label stays enabled as it was.
                        MsgCountDown.setCurrentTime();
                        updateSmsCount();
                    }

                    @Override
                    public void failed(int code, String msg) {
                    }
                }).execute();
            }
        });
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                parent.showDialog();
            }
        });
        findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(activity, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Hidden rather than dismissed, so closed stays false and the runnable handed to
                // FindPwdDialog can show this same dialog again.
                hideDialog();
                new FindPwdDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                }, phone, code).showDialog();
            }
        });
        // 上一步刚发送过验证码
        MsgCountDown.setCurrentTime();
        updateSmsCount();
    }

    @Override
    public void dismissDialog() {
        // The flag is set before the super call so any countdown tick still pending sees it and
        // returns.
        closed = true;
        super.dismissDialog();
    }

    private void updateSmsCount() {
        if (closed) {//对话框已关闭
            return;
        }
        // Whole seconds since the last send, truncated; e.g. 12.7s elapsed gives cur 12 and the
        // label "48s", and from cur 60 onward the label is re-enabled.
        int cur = (int) ((System.currentTimeMillis() - MsgCountDown.getLastTime()) / 1000);
        if (cur > 59) {
            reGetCode.setEnabled(true);
            reGetCode.setText("重新发送");
        } else {
            reGetCode.setEnabled(false);
            reGetCode.setText((60 - cur) + "s");
            reGetCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSmsCount();
                }
            }, 1000);
        }
    }
}
