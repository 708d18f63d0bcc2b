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

    public static void enterGame(final Activity act, final EnterGameCallBack callBack, boolean isRotate) {
        RoleInfo info = SdkSession.getInstance().getGameInfo();
        Params params = new Params();
        params.setPassportUrl("role/enter");
        params.setTokenID();
        params.setKV("server_id", info.serverID);
        params.setKV("server_name", info.serverName);
        params.setKV("role_id", info.roleId);
        params.setKV("role_name", info.roleName);
        params.setKV("role_level", info.roleLevel);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                if (callBack != null) {
                    callBack.success();
                }
                FloatMgr.show(act);
                if (SdkSession.getInstance().getKefuModel() != null) {
                    // 关闭时清空 KefuModel,所以只显示一次
                    new VipTipDialog(act).showDialog();
                }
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

    public static void updateLevel(final UpdateRoleCallBack callBack) {
        RoleInfo info = SdkSession.getInstance().getGameInfo();
        Params params = new Params();
        params.setPassportUrl("role/level");
        params.setTokenID();
        params.setKV("server_id", info.serverID);
        params.setKV("role_id", info.roleId);
        params.setKV("role_level", info.roleLevel);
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
