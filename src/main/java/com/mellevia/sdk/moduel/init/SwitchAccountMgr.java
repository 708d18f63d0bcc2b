/*
 * Runs LoginHelper.doLogin with auto login turned off by the false flag, and forwards a successful
 * login to the game's SwitchAccountCallBack.
 */
package com.mellevia.sdk.moduel.init;

import android.app.Activity;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.api.SwitchAccountCallBack;
import com.mellevia.sdk.moduel.login.LoginHelper;
import com.mellevia.sdk.utils.LogUtil;

/**
 * 切换账号:重新打开登录(不自动登录),新账号交给游戏的监听
 */
public class SwitchAccountMgr {

    public static void doSwitch(Activity activity, final SwitchAccountCallBack callBack) {
        LoginHelper.doLogin(activity, new LoginCallBack() {
            @Override
            public void success(String userName, String uid, String token) {
                if (callBack != null) {
                    callBack.onSwitched(userName, uid, token);
                }
            }

            @Override
            public void failed(String msg) {
                // A failed or cancelled login is only logged; the game's callback is never told.
                LogUtil.debugLog("switchAccount failed:" + msg);
            }
        }, false);
    }
}
