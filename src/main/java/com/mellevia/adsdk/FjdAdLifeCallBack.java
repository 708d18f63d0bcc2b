/*
 * Three display events: shown, error with a message, and completed.
 */
package com.mellevia.adsdk;

/**
 * 广告展示过程回调;rewarded 为 true 表示激励视频已发放奖励
 */
public interface FjdAdLifeCallBack {
    void onAdShow();

    void onVideoError(String msg);

    void onVideoComplete(boolean rewarded);
}
