/*
 * Base click listener that forwards to onNoDulicateClick unless less than a second has passed
 * since the last forwarded click.
 */
package com.mellevia.sdk.moduel.floatview;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击:1 秒内的再次点击被丢弃
 */
public abstract class NoDuplicateClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    /**
     * -1 means no click has been forwarded yet, so the first click always passes.
     */
    private long lastClickTime = -1;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Uses elapsedRealtime so wall-clock changes cannot block clicks; e.g. clicks at 5000 and
        // 5800 ms drop the second, and a third at 6100 passes because it is compared with 5000.
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = now;
        onNoDulicateClick(v);
    }

    public abstract void onNoDulicateClick(View v);
}
