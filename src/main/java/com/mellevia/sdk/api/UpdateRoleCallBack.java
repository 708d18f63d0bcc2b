/*
 * Role-update outcome: success, or failed with a message.
 */
package com.mellevia.sdk.api;

/**
 * 角色等级上报回调
 */
public interface UpdateRoleCallBack {
    void success();

    void failed(String msg);
}
