/*
 * Account center opened from the float view: shows the session's user name and UID and routes each
 * entry to another screen. Entries that lead to a child dialog only hide this one. They pass it,
 * or a runnable that reshows it, so the child can return here. The center and switch entries
 * dismiss it for good. The red dots for positions 2 and 3 come from SdkSession's first-show flags.
 * Once a dot is cleared, that is recorded in the session and FloatMgr refreshes the float view's
 * dot.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.ForgetPwdDialog;

/**
 * 悬浮窗点击后的账号中心:用户中心、修改密码、客服、注销账号、切换账号
 */
public class AccountDialog extends BaseDialog implements View.OnClickListener {
    private View centerView, pwdView, kefuView, logoffView, switchView, closeView;
    private View centerDot, kefuDot;

    public AccountDialog(Activity activity) {
        super(activity);
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_account";
    }

    @Override
    public void initView() {
        SdkSession session = SdkSession.getInstance();
        ((TextView) findView("fjd_account_name")).setText(session.getUserName());
        ((TextView) findView("fjd_account_uid")).setText("UID：" + session.getCurrentUserId());
        centerView = findView("fjd_account_center");
        pwdView = findView("fjd_account_pwd");
        kefuView = findView("fjd_account_kefu");
        logoffView = findView("fjd_account_logoff");
        switchView = findView("fjd_account_switch");
        closeView = findView("fjd_account_close");
        centerDot = findView("fjd_account_center_dot");
        kefuDot = findView("fjd_account_kefu_dot");
        centerDot.setVisibility(session.getDotFirstShow(2) ? View.VISIBLE : View.GONE);
        kefuDot.setVisibility(session.getDotFirstShow(3) ? View.VISIBLE : View.GONE);
        centerView.setOnClickListener(this);
        pwdView.setOnClickListener(this);
        kefuView.setOnClickListener(this);
        logoffView.setOnClickListener(this);
        switchView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    /**
     * Acts only when the dot is still visible, so repeat clicks do not write the flag or refresh
     * FloatMgr again.
     */
    private void clearDot(int pos, View dot) {
        if (dot.getVisibility() == View.VISIBLE) {
            dot.setVisibility(View.GONE);
            SdkSession.getInstance().setDotFirstShow(pos);
            FloatMgr.refreshRedDot();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            dismissDialog();
        } else if (v == centerView) {
            clearDot(2, centerDot);
            dismissDialog();
            // FloatActivity 关闭时会重新显示悬浮窗
            FloatMgr.destroy(true);
            activity.startActivity(new Intent(activity, FloatActivity.class));
        } else if (v == pwdView) {
            // Hidden, not dismissed, so ForgetPwdDialog's runnable can show this same dialog again
            // when it closes.
            hideDialog();
            new ForgetPwdDialog(activity, new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            }, true).showDialog();
        } else if (v == kefuView) {
            clearDot(3, kefuDot);
            hideDialog();
            // this is passed as the parent that the child dialog returns to.
            new ZaixianKefuDialog(activity, this).showDialog();
        } else if (v == logoffView) {
            hideDialog();
            // Same pattern as the kefu entry: hide this dialog and hand it to LogoffDialog as the
            // parent to return to.
            new LogoffDialog(activity, this).showDialog();
        } else if (v == switchView) {
            // Dismissed before FjdSdk.switchAccount takes over, so nothing of the account center
            // remains.
            dismissDialog();
            FjdSdk.switchAccount(activity);
        }
    }
}
