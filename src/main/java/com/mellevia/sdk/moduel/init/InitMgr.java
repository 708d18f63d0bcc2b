/*
 * Sends the init request, copies every returned field into SdkSession and then runs the caller's
 * action. All reads go through get, which turns a missing key or a null map into an empty string,
 * so the setters never receive null. action runs only on success. A failure shows a toast with the
 * server message and does nothing else.
 */
package com.mellevia.sdk.moduel.init;

import android.app.Activity;
import android.text.TextUtils;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.floatview.KefuModel;
import com.mellevia.sdk.utils.SpUtil;
import com.mellevia.sdk.widget.CWToast;

import java.util.Map;

/**
 * SDK 初始化请求:回包写入 SdkSession 后执行游戏的 action;失败只提示,由 FjdSdk.reInit() 重试
 */
public class InitMgr {

    /**
     * screen is not read.
     */
    public static void init(final Activity activity, int screen, final Runnable action) {
        Params params = new Params();
        params.setPassportUrl("init");
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                SdkSession session = SdkSession.getInstance();
                // Stays 0 when allow_quickreg is missing or not an integer; e.g. "" or "abc" give
                // 0 and "1" gives 1.
                int quickreg = 0;
                try {
                    quickreg = Integer.parseInt(get(data, "allow_quickreg"));
                } catch (NumberFormatException e) {
                }
                session.setAllowQuickreg(quickreg);
                session.setQq(get(data, "qq"));
                session.setGzh(get(data, "gzh"));
                session.setLink(get(data, "link"));
                session.setQrcode(get(data, "qrcode"));
                session.setXcxUrl(get(data, "xcx_url"));
                session.setPaySwitch(get(data, "pay_switch"));
                // Stored as a boolean preference that is true only for the exact string "1".
                SpUtil.putBoolean(activity, "is_spring", "1".equals(get(data, "is_spring")));
                String img = get(data, "kefu2_cjvip_img");
                String link = get(data, "kefu2_link");
                String qyCode = get(data, "kefu2_qy_code");
                // A KefuModel is built only when at least one of the three fields is non-empty;
                // otherwise any model already in the session is left in place, not cleared.
                if (!TextUtils.isEmpty(link) || !TextUtils.isEmpty(img) || !TextUtils.isEmpty(qyCode)) {
                    KefuModel model = new KefuModel();
                    model.setKefu2_cjvip_img(img);
                    model.setKefu2_link(link);
                    model.setKefu2_qy_code(qyCode);
                    session.setKefuModel(model);
                }
                session.setBoxAppid(get(data, "box_appid"));
                session.setBoxUrl(get(data, "box_url"));
                if (action != null) {
                    action.run();
                }
            }

            @Override
            public void failed(int code, String msg) {
                CWToast.show(activity, "初始化失败：" + msg);
            }
        });
    }

    private static String get(Map<String, String> data, String key) {
        // A null map is treated like an empty response.
        String value = data == null ? null : data.get(key);
        return value == null ? "" : value;
    }
}
