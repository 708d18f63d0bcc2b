/*
 * Keeps the current pay type and the game's PayCallBack in static fields, shared by the whole
 * process, and routes each pay result to that callback.
 */
package com.mellevia.sdk.moduel.pay;

import android.os.Handler;
import android.os.Looper;

import com.mellevia.sdk.api.PayCallBack;

/**
 * 支付类型和游戏支付回调;结果总在主线程交给游戏
 */
public class PayCtrl {
    private static int currentType;
    private static PayCallBack cpCallBack;

    public static void setCurrentType(int type) {
        currentType = type;
    }

    public static int getCurrentType() {
        return currentType;
    }

    public static void setCpCallBack(PayCallBack callBack) {
        cpCallBack = callBack;
    }

    /**
     * success 时 msg 为平台订单号,否则为失败原因
     */
    public static void payResultCallBack(final String msg, final boolean success) {
        // Read once into a local so a setCpCallBack between the null check and the posted run
        // cannot change which callback gets the result.
        final PayCallBack callBack = cpCallBack;
        if (callBack == null) {
            // With no callback registered the result is dropped, not queued.
            return;
        }
        // Posting always defers, even when already on the main thread, so the game is called after
        // this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callBack.success(msg);
                } else {
                    callBack.failed(msg);
                }
            }
        });
    }
}
