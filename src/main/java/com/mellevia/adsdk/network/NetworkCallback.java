/*
 * One-method result hook for ad-server requests, given the response text.
 */
package com.mellevia.adsdk.network;

/**
 * 广告服务器请求结果(工作线程);result 为 data 的 JSON,失败为 ""
 */
public interface NetworkCallback {
    void onfinish(String result);
}
