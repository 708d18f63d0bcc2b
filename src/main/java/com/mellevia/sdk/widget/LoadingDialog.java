/*
 * Loading dialog with a spinner and text, built in code, that the user cannot dismiss. start
 * closes any previous dialog before showing a new one on the given activity, and stop dismisses
 * and forgets it, so at most one is tracked at a time.
 */
package com.mellevia.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中弹窗(代码布局);start/stop 共用一个实例
 */
public class LoadingDialog extends Dialog {
    /**
     * The one tracked dialog; null after stop or before the first start.
     */
    private static LoadingDialog sLoading;

    public LoadingDialog(Activity activity, String msg) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps can't close it; only stop does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // 16 dp in pixels, used for the outer padding and the gap before the text.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(msg);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }

    public static void start(Activity activity) {
        // Without this, a second start would lose the first dialog, which could then never be
        // dismissed.
        stop();
        sLoading = new LoadingDialog(activity, "加载中...");
        sLoading.show();
    }

    /**
     * 未 start 或重复调用都安全
     */
    public static void stop() {
        if (sLoading != null) {
            // isShowing guards dismiss for a dialog that is already closed.
            if (sLoading.isShowing()) {
                sLoading.dismiss();
            }
            sLoading = null;
        }
    }
}
