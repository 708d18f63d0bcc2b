/*
 * A blocking notice that shows an HTML-formatted message and whose only action ends the app's
 * process. It cannot be cancelled with back or by tapping outside, so the confirm button is the
 * only way out. showDialog must run before initView, because initView looks up views in the layout
 * that showDialog inflates.
 */
package com.mellevia.sdk.moduel.account;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mellevia.sdk.utils.ViewUtil;

/**
 * 系统对话框
 */
public class TimeOverTipDialog{

    private AlertDialog dialog;
    private Context activity;

    private TextView tipsText;
    private String msg;

    public TimeOverTipDialog(Context activity, String msg) {
        this.activity = activity;
        this.msg = msg;
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public void showDialog() {
        // The dialog is shown before its content view is replaced with the inflated layout.
        // initView runs afterwards, so its lookups find views in that layout.
        dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity,"ch_base_style")).create(); // 创建对话框
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(
               ViewUtil.getLayoutRs(activity,"fjd_dialog_exit"), null);
        dialog.setContentView(view);
        initView(view);
    }

    private void initView(View view) {
        tipsText = ViewUtil.getView(view, ViewUtil.getIdRs(activity,"exit_msg"));
        // A null or empty message gives an empty text view; anything else is parsed as HTML before
        // display.
        tipsText.setText(TextUtils.isEmpty(msg) ? "" : Html.fromHtml(msg));
        ViewUtil.getView(view, ViewUtil.getIdRs(activity,"fjd_dialog_certification_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kills the current process outright, so nothing after this line runs and no
                // dialog cleanup happens.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

    }
}
