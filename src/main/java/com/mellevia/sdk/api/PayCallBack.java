/*
 * Pay outcome: a trade id on success, or a message on failure.
 */
package com.mellevia.sdk.api;

/**
 * 支付结果回调
 */
public interface PayCallBack {
    void success(String tradeId);

    void failed(String msg);
}
