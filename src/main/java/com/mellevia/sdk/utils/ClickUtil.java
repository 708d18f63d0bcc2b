/*
 * Process-wide click throttle sharing one timestamp among all callers, guarded by the class lock.
 */
package com.mellevia.sdk.utils;

import android.os.SystemClock;

/**
 * 全局防连点
 */
public class ClickUtil {
    private static final long INTERVAL = 500;
    /**
     * Starting at -500 lets the very first click pass even when elapsedRealtime is below 500.
     */
    private static long lastClickTime = -INTERVAL;

    /**
     * true = 接受本次点击;距上次接受的点击不足 500ms 的拒绝(时钟回退时不拒绝)
     */
    public static synchronized boolean isOnceClick() {
        long now = SystemClock.elapsedRealtime();
        long diff = now - lastClickTime;
        // Rejected clicks don't move lastClickTime: clicks at 0, 300 and 600 ms pass the first and
        // the last.
        if (diff >= 0 && diff < INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
