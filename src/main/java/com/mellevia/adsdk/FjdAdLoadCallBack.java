/*
 * Ad load outcome: load completed, or a load error with a message.
 */
package com.mellevia.adsdk;

/**
 * 广告加载结果
 */
public interface FjdAdLoadCallBack {
    void onVideoLoadComplete();

    void onVideoLoadError(String msg);
}
