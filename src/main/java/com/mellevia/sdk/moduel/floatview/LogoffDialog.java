/*
 * Log-off confirmation dialog opened from another BaseDialog, which it reopens when closed or
 * cancelled. Confirm sends LogoutRequestApi.logOff. On success, it dismisses itself and the
 * parent, shows a toast and calls FjdSdk.switchAccount. On failure, only a toast is shown and the
 * dialog stays open. The support link hides this dialog and opens ZaixianKefuDialog with this
 * dialog as parent.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.moduel.logout.LogoutRequestApi;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.ViewUtil;

public class LogoffDialog extends BaseDialog implements View.OnClickListener {
    private ImageView imgBack;
    private Button btnConfirm, btnCancel;
    BaseDialog parent;

    public LogoffDialog(Activity activity, BaseDialog parent) {
        super(activity);
        this.parent = parent;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_loginoff";
    }

    TextView tvKefu;

    @Override
    public void initView() {
// 联系客服
        tvKefu = (TextView) findView("fjd_dialog_login_kefu");
        tvKefu.setOnClickListener(this);
// 返回键
        imgBack = (ImageView) findView("fjd_dialog_login_close");
        imgBack.setOnClickListener(this);
// 确认和取消按钮
        btnConfirm = (Button) findView("fjd_dialog_logoff_confirm");
        btnCancel = (Button) findView("fjd_dialog_logoff_cancel");
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, so each branch needs its field assigned in initView.
        if (v == imgBack || v == btnCancel) {
            dismissDialog();
            if (parent != null) {
                parent.showDialog();
            }
        } else if (v == tvKefu) {
            // isOnceClick keeps a double tap from opening two support dialogs. hideDialog, unlike
            // dismissDialog, leaves this dialog available for ZaixianKefuDialog's back button to
            // show again.
            if (ClickUtil.isOnceClick()) {
                hideDialog();
                new ZaixianKefuDialog(activity, this).showDialog();
            }
        } else if (v == btnConfirm) {
            LogoutRequestApi.logOff(new IRequestListener<String>() {
                @Override
                public void success(String data) {
                    dismissDialog();
                    // The parent is closed only on success, and a null parent is allowed here as
                    // on cancel.
                    if (parent != null) {
                        parent.dismissDialog();
                    }
                    Toast.makeText(activity, "注销请求成功", Toast.LENGTH_SHORT).show();
                    FjdSdk.switchAccount(activity);
                }

                @Override
                public void failed(int code, String  message) {
                    Toast.makeText(activity, "注销请求失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    private int getDrawableId(String name) {
        return ViewUtil.getDrawableRs(activity, name);
    }

    public interface FindAccountCallback {
        void findAccount(String account);
    }
}
