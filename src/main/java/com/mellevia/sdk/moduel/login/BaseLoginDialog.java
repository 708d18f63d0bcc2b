/*
 * Base for login dialogs that inflate their layout lazily. The first show() inflates it, opens the
 * window through BaseDialog.showWindow and only then calls the subclass's initDialog, so getView
 * works inside initDialog but not before show(). Later show() calls just show the same Dialog
 * again without running initDialog. callbackSuccess and callbackFailed both clear
 * LoginHelper.isLogining, which ends the login in progress.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.ViewUtil;

/**
 * 登录弹窗基类:构造时不显示;show() 先显示窗口再 initDialog();hideDialog 后 show() 重新显示同一窗口
 */
public abstract class BaseLoginDialog {
    protected Activity activity;
    protected LoginCallBack callback;
    protected SdkSession session;
    protected Dialog dialog;
    /**
     * 1 账号密码登录
     */
    protected int loginType = 1;
    private int layoutId;
    private View contentView;

    public BaseLoginDialog(Activity activity, LoginCallBack callback, int layoutId) {
        this.activity = activity;
        this.callback = callback;
        this.layoutId = layoutId;
        this.session = SdkSession.getInstance();
    }

    protected abstract void initDialog();

    /**
     * contentView is null until the first show(), so calling this earlier throws a
     * NullPointerException.
     */
    protected View getView(String idName) {
        return contentView.findViewById(ViewUtil.getIdRs(activity, idName));
    }

    public void show() {
        // Reuses the existing Dialog with the views and listeners initDialog already set;
        // initDialog is not run a second time.
        if (dialog != null) {
            dialog.show();
            return;
        }
        contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        dialog = BaseDialog.showWindow(activity, contentView);
        initDialog();
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 登录成功,结束本次登录
     */
    public void callbackSuccess(String userName, String userId, String token) {
        LoginHelper.isLogining = false;
        // Only success turns auto login on; callbackFailed leaves the flag as it was.
        SdkSession.getInstance().setCanAutoLogin(true);
        if (callback != null) {
            callback.success(userName, userId, token);
        }
    }

    /**
     * 登录失败或取消,结束本次登录
     */
    protected void callbackFailed(String msg) {
        LoginHelper.isLogining = false;
        if (callback != null) {
            callback.failed(msg);
        }
    }
}
