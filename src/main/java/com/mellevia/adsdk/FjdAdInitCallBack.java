/*
 * Ad initialisation outcome: success, or failed with a message.
 */
package com.mellevia.adsdk;

/**
 * 广告初始化结果
 */
public interface FjdAdInitCallBack {
    void success();

    void failed(String msg);
}
