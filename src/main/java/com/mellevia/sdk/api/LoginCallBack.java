/*
 * Login outcome: user name, uid and token on success, or a message on failure.
 */
package com.mellevia.sdk.api;

/**
 * 登录结果回调
 */
public interface LoginCallBack {
    void success(String userName, String uid, String token);

    void failed(String msg);
}
