/*
 * Enter-game outcome: success, or failed with a message.
 */
package com.mellevia.sdk.api;

/**
 * 进入游戏(角色上报)回调
 */
public interface EnterGameCallBack {
    void success();

    void failed(String msg);
}
