// Stand-in for the one-key phone-number auth SDK (com.mobile.auth.gatewayauth): only what the SDK's calls need.
package com.mobile.auth.gatewayauth.model;

import org.json.JSONObject;

public class TokenRet {
    private String code;
    private String msg;
    private String token;

    /** Never null; fields stay null when the text is not JSON. */
    public static TokenRet fromJson(String json) {
        TokenRet ret = new TokenRet();
        try {
            // Only code, msg and token are read; the library's other result fields do not exist
            // here.
            JSONObject o = new JSONObject(json);
            ret.code = o.optString("code", null);
            ret.msg = o.optString("msg", null);
            ret.token = o.optString("token", null);
        } catch (Exception ignored) {
        }
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
