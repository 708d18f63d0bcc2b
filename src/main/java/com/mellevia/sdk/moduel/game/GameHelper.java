/*
 * Reports the session's current role to the server on entering the game and on a level change,
 * sending the same role parameters plus the token. On a successful enter it calls the game back
 * first, then shows the float view. It also shows a VIP tip if the session holds a KefuModel, and
 * a time-over tip when the server asks for one. Failures are only passed to the callback, and both
 * methods accept a null callback.
 */
package com.mellevia.sdk.moduel.game;

import android.app.Activity;

import com.mellevia.sdk.api.EnterGameCallBack;
import com.mellevia.sdk.api.UpdateRoleCallBack;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.TimeOverTipDialog;
import com.mellevia.sdk.moduel.account.VipTipDialog;
import com.mellevia.sdk.moduel.floatview.FloatMgr;

import java.util.Map;

/**
 * 角色上报:进入游戏(之后显示悬浮窗、VIP 客服、防沉迷到时提示)与等级更新
 */
public class GameHelper {

    /**
     * 上报当前角色(区服、角色 id、等级)
     */
    private static Params roleParams(String url) {
        // Fields are read straight from getGameInfo, so role info must be stored in the session
        // before either report; a null RoleInfo would throw here.
        RoleInfo info = SdkSession.getInstance().getGameInfo();
        Params params = new Params();
        params.setPassportUrl(url);
        params.setTokenID();
        params.setKV("server_id", info.serverID);
        params.setKV("server_name", info.serverName);
        params.setKV("role_id", info.roleId);
        params.setKV("role_name", info.roleName);
        params.setKV("role_level", info.roleLevel);
        return params;
    }

    /**
     * isRotate is not read.
     */
    public static void enterGame(final Activity act, final EnterGameCallBack callBack, boolean isRotate) {
        Params params = roleParams("role/enter");
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                if (callBack != null) {
                    callBack.success();
                }
                // The float view is shown only after a successful enter, never on failure.
                FloatMgr.show(act);
                if (SdkSession.getInstance().getKefuModel() != null) {
                    // 关闭时清空 KefuModel,所以只显示一次
                    new VipTipDialog(act).showDialog();
                }
                // Only the exact string "1" triggers the tip; msg is passed as returned and may be
                // null if the key is absent.
                if (data != null && "1".equals(data.get("time_over"))) {
                    new TimeOverTipDialog(act, data.get("msg")).showDialog();
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (callBack != null) {
                    callBack.failed(msg);
                }
            }
        });
    }

    /**
     * Same request shape as enterGame but only forwards the outcome; the response map is ignored.
     */
    public static void updateLevel(final UpdateRoleCallBack callBack) {
        Params params = roleParams("role/level");
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                if (callBack != null) {
                    callBack.success();
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (callBack != null) {
                    callBack.failed(msg);
                }
            }
        });
    }
}
