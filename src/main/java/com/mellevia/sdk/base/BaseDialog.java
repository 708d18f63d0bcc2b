/*
 * Subclasses name a layout and wire up its views in initView. The first showDialog inflates that
 * layout, opens it through showWindow, and then calls initView once. Later calls reshow the same
 * window until dismissDialog clears it; after that, the next showDialog inflates afresh and runs
 * initView again. findView only works after the first showDialog, because contentView is null
 * before that.
 */
package com.mellevia.sdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.mellevia.sdk.utils.ViewUtil;

/**
 * SDK 弹窗基类:布局按名字加载,hideDialog 后 showDialog 重新显示同一窗口
 */
public abstract class BaseDialog {
    protected Activity activity;
    private AlertDialog dialog;
    private View contentView;

    public BaseDialog(Activity activity) {
        this.activity = activity;
    }

    public abstract String getLayoutId();

    public abstract void initView();

    public View findView(String idName) {
        return contentView.findViewById(ViewUtil.getIdRs(activity, idName));
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
            return;
        }
        contentView = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, getLayoutId()), null);
        dialog = showWindow(activity, contentView);
        // initView runs after the window is showing and has its content, so findView already works
        // inside it.
        initView();
    }

    /**
     * SDK 弹窗窗口:主题 ch_base_style,不可取消,显示后换上内容
     */
    public static AlertDialog showWindow(Activity activity, View content) {
        AlertDialog dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity, "ch_base_style")).create();
        dialog.setCancelable(false);
        dialog.show();
        // 替换内容后允许输入框弹出软键盘
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setContentView(content);
        return dialog;
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes the next showDialog build a new window instead of reshowing
            // a dismissed one.
            dialog = null;
        }
    }
}
