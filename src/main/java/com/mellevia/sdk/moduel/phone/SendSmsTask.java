/*
 * Requests an SMS code for one phone number: it shows the shared loading dialog, posts mobile and
 * type to sms/send, then stops the dialog and reports. On success the listener gets back the phone
 * number rather than the server's map; on failure the server message is toasted first and then
 * passed on with its code.
 */
package com.mellevia.sdk.moduel.phone;

import android.app.Activity;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

/**
 * 发送短信验证码(sms/send),type 1 登录 3 找回密码;失败时自己提示服务器的消息
 */
public class SendSmsTask {
    private Activity activity;
    private String phone;
    private int type;
    /**
     * May be null; the request still runs and failures are still toasted.
     */
    private IRequestListener<String> listener;

    public SendSmsTask(Activity activity, String phone, int type, IRequestListener<String> listener) {
        this.activity = activity;
        this.phone = phone;
        this.type = type;
        this.listener = listener;
    }

    public void execute() {
        // LoadingDialog tracks a single instance, so starting here replaces any loading dialog
        // already showing.
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setPassportUrl("sms/send");
        params.setKV("mobile", phone);
        params.setKV("type", type);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                // Stopped on both paths, since the dialog cannot be dismissed by the user.
                LoadingDialog.stop();
                if (listener != null) {
                    listener.success(phone);
                }
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                CWToast.show(activity, msg);
                if (listener != null) {
                    listener.failed(code, msg);
                }
            }
        });
    }
}
