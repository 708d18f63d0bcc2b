/*
 * Log-off outcome: success with a JSON string, or faild with no details.
 */
package com.mellevia.sdk.api;

/**
 * 注销帐号回调
 */
public interface LogOffCallBack {
    void success(String json);

    void faild();
}
