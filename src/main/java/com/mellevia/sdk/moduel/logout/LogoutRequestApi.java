/*
 * Holds the server calls for logout and account logoff, both sent with the token, plus a
 * local-only exit that removes the float view and clears login state. logout and logOff turn the
 * JSON reply into a string for an IRequestListener<String>. exit makes no request and can be
 * called on its own.
 */
package com.mellevia.sdk.moduel.logout;

import android.app.Activity;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.floatview.FloatMgr;
import com.mellevia.sdk.moduel.login.LoginHelper;

import org.json.JSONObject;

/**
 * 登出、结束本次游戏会话、注销账号
 */
public class LogoutRequestApi {

    /**
     * 服务端登出;listener 可为 null
     */
    public static void logout(Activity activity, final IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("logout");
        params.setTokenID();
        // With a null listener no wrapper is built and null is handed to HttpClient; activity is
        // not read.
        HttpClient.postGetJson(params, listener == null ? null : new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                // A null reply becomes an empty string, so the listener never receives null.
                listener.success(data == null ? "" : data.toString());
            }

            @Override
            public void failed(int code, String msg) {
                listener.failed(code, msg);
            }
        });
    }

    /**
     * 本地清理:移除悬浮窗(记录位置)、清掉登录凭证、允许再次登录
     */
    public static void exit() {
        FloatMgr.destroy(true);
        // Clearing the token and account entry and resetting isLogining lets the next login start
        // with no leftover session state.
        SdkSession.getInstance().setToken(null);
        SdkSession.getInstance().setAccountEntry(null);
        LoginHelper.isLogining = false;
    }

    /**
     * 注销账号;成功时把 data 的 JSON 文本交给 listener
     */
    public static void logOff(final IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("user/logoff");
        params.setTokenID();
        // Unlike logout, listener is called without a null check, so it must be non-null.
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                // A null reply becomes "{}", so the listener always receives parseable JSON text.
                listener.success(data == null ? "{}" : data.toString());
            }

            @Override
            public void failed(int code, String msg) {
                listener.failed(code, msg);
            }
        });
    }
}
