/*
 * Static wall-clock timestamp, in milliseconds, of the last code send; it stays 0 until
 * setCurrentTime is first called.
 */
package com.mellevia.sdk.moduel.phone;

/**
 * 短信重发倒计时:记录最近一次发送验证码的时间
 */
public class MsgCountDown {
    private static long lastTime;

    public static void setCurrentTime() {
        lastTime = System.currentTimeMillis();
    }

    public static long getLastTime() {
        return lastTime;
    }
}
