/*
 * Holds the target URL and the form fields in insertion order; getBody URL-encodes the fields for
 * HttpClient. Every instance starts with app_id, sdk_version and platform taken from SdkSession,
 * and the set helpers add session or device fields. Setting a key again replaces its value but
 * keeps its original position in the body.
 */
package com.mellevia.sdk.http;

import android.text.TextUtils;

import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求地址和表单参数
 */
public class Params {
    private static final String BASE_URL = "https://api.sdk-host.example/";
    private String url;
    /**
     * A LinkedHashMap keeps insertion order, so the body lists keys in the order they were first
     * set.
     */
    private final Map<String, String> map = new LinkedHashMap<>();

    public Params() {
        SdkSession session = SdkSession.getInstance();
        setKV("app_id", session.getAppId());
        setKV("sdk_version", session.getSdkVersion());
        setKV("platform", session.getPlatformId());
    }

    public void setPassportUrl(String path) {
        // path is appended to BASE_URL as-is, so a leading "/" would produce a double slash.
        url = BASE_URL + path;
    }

    public void setPayUrl(String path) {
        // For example, "order" gives BASE_URL followed by "pay/order".
        url = BASE_URL + "pay/" + path;
    }

    public void setUrl(String url) {
        // Replaces the whole URL; BASE_URL is not prepended.
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * null 按空串发送
     */
    public void setKV(String key, Object value) {
        // Other types go through String.valueOf, so 600 is sent as "600" and true as "true".
        map.put(key, value == null ? "" : String.valueOf(value));
    }

    public void setTokenID() {
        setKV("uid", SdkSession.getInstance().getCurrentUserId());
        setKV("token", SdkSession.getInstance().getToken());
    }

    public void setLocalId() {
        setKV("local_id", DeviceUtil.getAndroidId(SdkSession.getInstance().getAppContext()));
    }

    public void setLongLatitude() {
        // Always sends "0" for both coordinates.
        setKV("longitude", "0");
        setKV("latitude", "0");
    }

    public void setDeviceNo() {
        String deviceNo = SdkSession.getInstance().getDeviceNo();
        // Both empty and null send "".
        setKV("device_no", TextUtils.isEmpty(deviceNo) ? "" : deviceNo);
    }

    /**
     * application/x-www-form-urlencoded 请求体
     */
    public String getBody() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Form encoding turns a space into "+" and "&" into "%26", so "a b&c" becomes
                // "a+b%26c" and cannot break the key=value pairs.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
