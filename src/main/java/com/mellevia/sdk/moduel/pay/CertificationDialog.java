/*
 * Shows a dialog asking for real-name verification before paying. The go button puts a forwarding
 * listener into RealnameActivity's static listener field and then starts that activity; cancel
 * reports failure straight away. Either way the dialog is dismissed first, and the caller's
 * listener hears the outcome through this one path.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.moduel.login.RealnameActivity;

/**
 * 支付前提示需要实名认证:去认证打开 RealnameActivity,取消则认证失败
 */
public class CertificationDialog extends BaseDialog {
    /**
     * May be null; every call to it below is guarded, so the dialog still works without a
     * listener.
     */
    private final CertificationListener listener;

    public CertificationDialog(Activity activity, CertificationListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_certification";
    }

    @Override
    public void initView() {
        // Opens verification; the result arrives later through the forwarder, not from this click.
        findView("fjd_dialog_certification_go").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // 只转发一次结果
                RealnameActivity.listener = new CertificationListener() {
                    @Override
                    public void success() {
                        // The static field is cleared before forwarding so a later
                        // RealnameActivity launch cannot report into this dialog's listener a
                        // second time.
                        RealnameActivity.listener = null;
                        if (listener != null) {
                            listener.success();
                        }
                    }

                    @Override
                    public void faild() {
                        RealnameActivity.listener = null;
                        if (listener != null) {
                            listener.faild();
                        }
                    }
                };
                // The forwarder is set before the activity starts, so it is already in the static
                // field when RealnameActivity runs.
                activity.startActivity(new Intent(activity, RealnameActivity.class));
            }
        });
        findView("fjd_dialog_certification_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel counts as a failed verification, not a silent close.
                dismissDialog();
                if (listener != null) {
                    listener.faild();
                }
            }
        });
    }
}
