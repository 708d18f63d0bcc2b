/*
 * Two-button confirmation: cancel just dismisses, confirm dismisses and then runs the supplied
 * onConfirm if one was given.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.view.View;

import com.mellevia.sdk.base.BaseDialog;

/**
 * 拖到顶部隐藏区时询问是否隐藏悬浮窗:确定执行 onConfirm,取消只关闭
 */
public class FloatHideDialog extends BaseDialog {
    /**
     * May be null; confirming then only closes the dialog.
     */
    private Runnable onConfirm;

    public FloatHideDialog(Activity activity, Runnable onConfirm) {
        super(activity);
        this.onConfirm = onConfirm;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_float_hide";
    }

    @Override
    public void initView() {
        findView("fjd_float_hide_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        findView("fjd_float_hide_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so whatever onConfirm shows or
                // tears down happens with this dialog already gone.
                dismissDialog();
                if (onConfirm != null) {
                    onConfirm.run();
                }
            }
        });
    }
}
