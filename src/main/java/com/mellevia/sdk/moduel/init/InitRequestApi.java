/*
 * Builds the init/doc request and hands the raw JSON result to the caller's listener.
 */
package com.mellevia.sdk.moduel.init;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;

import org.json.JSONObject;

/**
 * 初始化相关请求
 */
public class InitRequestApi {

    /**
     * 协议文档地址:data 含 private、user、collect、child
     */
    public static void getDocInfo(IRequestListener<JSONObject> listener) {
        Params params = new Params();
        params.setPassportUrl("init/doc");
        // No token is attached, unlike the role and logout requests.
        HttpClient.postGetJson(params, listener);
    }
}
