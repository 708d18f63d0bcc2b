/*
 * Single hook carrying the same three fields as LoginCallBack.success.
 */
package com.mellevia.sdk.api;

/**
 * 切换帐号回调,参数为切换后的新帐号
 */
public interface SwitchAccountCallBack {
    void onSwitched(String userName, String uid, String token);
}
