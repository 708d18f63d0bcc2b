/*
 * Has a single method, so callers can supply it as a lambda.
 */
package com.mellevia.sdk.moduel.login;

/**
 * 第三方客户端登录结果,state 1 成功 0 取消
 */
public interface OnThirdLoginListener {
    void doLoginFinish(int state, String userName, String accessToken);
}
