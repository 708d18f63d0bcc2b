/*
 * Single no-argument hook, exit(), with no result.
 */
package com.mellevia.sdk.api;

/**
 * 退出游戏回调
 */
public interface ExitCallBack {
    void exit();
}
