/*
 * Reads the username field from a server JSON object, giving null rather than an empty string when
 * the key is missing.
 */
package com.mellevia.sdk.utils;

import org.json.JSONObject;

/**
 * 接口数据读取
 */
public class JsonUtil {

    /**
     * username,缺失时为 null
     */
    public static String getUserName(JSONObject json) {
        return json.optString("username", null);
    }
}
