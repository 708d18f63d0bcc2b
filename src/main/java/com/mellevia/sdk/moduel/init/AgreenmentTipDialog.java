/*
 * Two-button prompt: cancel only dismisses, agree dismisses and then runs onAgree if it is
 * non-null; the caller decides what agreeing does.
 */
package com.mellevia.sdk.moduel.init;

import android.app.Activity;
import android.view.View;

import com.mellevia.sdk.base.BaseDialog;

/**
 * 登录前未勾选协议时的提示:同意则关闭并执行 onAgree(勾选并重试),取消只关闭
 */
public class AgreenmentTipDialog extends BaseDialog {
    private Runnable onAgree;

    public AgreenmentTipDialog(Activity activity, Runnable onAgree) {
        super(activity);
        this.onAgree = onAgree;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_agreenment_tip";
    }

    @Override
    public void initView() {
        findView("fjd_agreenment_tip_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        findView("fjd_agreenment_tip_agree").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before onAgree runs, so a retry that opens another dialog does not
                // stack on top of this one.
                dismissDialog();
                if (onAgree != null) {
                    onAgree.run();
                }
            }
        });
    }
}
