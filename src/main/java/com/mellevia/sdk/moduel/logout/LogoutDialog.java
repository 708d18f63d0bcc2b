/*
 * Confirmation dialog for logging out: cancel only dismisses, while confirm dismisses first, then
 * calls LogoutRequestApi.logout and relays its success or failure to the optional listener. The
 * dialog is already gone when the request finishes, so the listener must handle the result.
 */
package com.mellevia.sdk.moduel.logout;

import android.app.Activity;
import android.view.View;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.IRequestListener;

/**
 * 退出游戏确认:确定后服务端登出,再回调 listener;取消只关闭
 */
public class LogoutDialog extends BaseDialog {
    /**
     * May be null; the request is still sent and its result is dropped.
     */
    private IRequestListener<String> listener;

    public LogoutDialog(Activity activity, IRequestListener<String> listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_logout";
    }

    @Override
    public void initView() {
        findView("fjd_logout_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        findView("fjd_logout_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // A non-null wrapper is always passed here, so logout gets a listener even when
                // listener is null.
                LogoutRequestApi.logout(activity, new IRequestListener<String>() {
                    @Override
                    public void success(String data) {
                        if (listener != null) {
                            listener.success(data);
                        }
                    }

                    @Override
                    public void failed(int code, String msg) {
                        if (listener != null) {
                            listener.failed(code, msg);
                        }
                    }
                });
            }
        });
    }
}
