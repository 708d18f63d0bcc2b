/*
 * Static request helpers for the pay module. Each helper fills a Params with an endpoint path and
 * keys, posts it through HttpClient, then turns the map or JSON reply into a model or passes it
 * through. The result goes to the caller's listener, and a null listener is allowed. checkOrder
 * and getOrder treat a reply without a non-empty trade_id as a failure.
 */
package com.mellevia.sdk.moduel.pay;

import android.text.TextUtils;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayRequestApi {

    /**
     * Multiplier used by the amount-taking getCertificationInfo when it computes the oa value.
     */
    public static final int CH_MONEY_RATE = 10;

    public static void getCertificationInfo(int cashScene, float totalFee, IRequestListener<Map<String, String>> listener) {
        Params params = new Params();
        params.setPassportUrl("user/checkCardInfo");
        params.setTokenID();
        params.setKV("scene", cashScene);
        // oa is 10 * 10 * totalFee truncated to int, so a totalFee of 6.5 is sent as 650.
        params.setKV("oa", (int) (CH_MONEY_RATE * 10 * totalFee));
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> map) {
                if (map != null) {
                    // Logs every key and value of the reply before passing the same map on.
                    for (Iterator<String> keys = map.keySet().iterator(); keys.hasNext(); ) {
                        String key = keys.next();
                        String value = map.get(key);
                        LogUtil.errorLog("return" + key + ":" + value);
                    }
                }
                if (listener != null) {
                    listener.success(map);
                }
            }

            @Override
            public void failed(int resultCode, String message) {
                if (listener != null) {
                    listener.failed(resultCode, message);
                }
            }
        });
    }

    /**
     * Same request without the oa amount key.
     */
    public static void getCertificationInfo(int cashScene, IRequestListener<Map<String, String>> listener) {
        Params params = new Params();
        params.setPassportUrl("user/checkCardInfo");
        params.setTokenID();
        params.setKV("scene", cashScene);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> map) {
                if (map != null) {
                    for (Iterator<String> keys = map.keySet().iterator(); keys.hasNext(); ) {
                        String key = keys.next();
                        String value = map.get(key);
                        LogUtil.errorLog("return" + key + ":" + value);
                    }
                }
                if (listener != null) {
                    listener.success(map);
                }
            }

            @Override
            public void failed(int resultCode, String message) {
                if (listener != null) {
                    listener.failed(resultCode, message);
                }
            }
        });
    }

    /**
     * Looks up one trade by id for the current user and token, then builds an OrderInfo with the
     * id, pay status and notified amount.
     */
    public static void checkOrder(String trade_id,final IRequestListener<OrderInfo> listener){
        Params params = new Params();
        params.setPassportUrl("trade/search");
        params.setKV("uid", SdkSession.getInstance().getCurrentUserId());
        params.setKV("token", SdkSession.getInstance().getToken());
        params.setKV("trade_id",trade_id);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> map) {
                if (map == null){
                    // Calls this anonymous listener's own failed, which forwards to the caller's
                    // listener, so every bad reply reaches the caller through one path.
                    failed(0,"未知错误,接收参数失败(120)");
                    return;
                }
                String sdkOrder = map.get("trade_id");
                if (TextUtils.isEmpty(sdkOrder)){
                    failed(0,"未知错误,接收参数失败(120)");
                }else {
                    OrderInfo info = new OrderInfo();
                    // pay_status and amount_notify must be numeric strings. A missing or
                    // non-numeric value reaches failed like a reply without trade_id.
                    info.sdkOrder = sdkOrder;
                    try {
                        info.payStatus = Integer.valueOf(map.get("pay_status"));
                        info.amount_notify = Integer.valueOf(map.get("amount_notify"));
                    } catch (NumberFormatException e) {
                        failed(0,"未知错误,接收参数失败(120)");
                        return;
                    }
                    if (listener != null) {
                        listener.success(info);
                    }
                }
            }

            @Override
            public void failed(int resultCode, String message) {
                if (listener != null) {
                    listener.failed(resultCode, message);
                }
            }
        });

    }

    /**
     * Creates a trade from the purchase details and the chosen pay type, and returns its id and
     * pay URL.
     */
    public static void getOrder(int pay_type, GameMoneyInfo payInfo, final IRequestListener<OrderInfo> listener) {
        Params params = new Params();
        params.setPassportUrl("trade/create");
        params.setKV("uid", SdkSession.getInstance().getCurrentUserId());
        params.setKV("token", SdkSession.getInstance().getToken());
        params.setKV("pay_type", pay_type);
        params.setKV("product_name", payInfo.productName);
        params.setKV("product_id", payInfo.productId);
        // The amount is cast to int, dropping any fraction.
        params.setKV("amount", (int)payInfo.money);
        params.setKV("ext", payInfo.gamePayExtra);
        params.setKV("role_id", payInfo.roleId);
        params.setKV("cp_data", payInfo.gameOrderNo);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> map) {
                if (map == null){
                    failed(0,"未知错误,接收参数失败(120)");
                    return;
                }
                String sdkOrder = map.get("trade_id");
                if (TextUtils.isEmpty(sdkOrder)){
                    failed(0,"未知错误,接收参数失败(120)");
                }else {
                    OrderInfo info = new OrderInfo();
                    // pay_url is not checked here and may be null. Callers only check sdkOrder.
                    info.payUrl = map.get("pay_url");
                    info.sdkOrder = sdkOrder;
                    if (listener != null) {
                        listener.success(info);
                    }
                }
            }

            @Override
            public void failed(int resultCode, String message) {
                if (listener != null) {
                    listener.failed(resultCode, message);
                }
            }
        });
    }


    /**
     * chb chooses both the endpoint and the key that holds the count: nc for chb/payment and ns
     * for silver/payment.
     */
    public static void chPay(boolean chb, String vo, int totalCount, final IRequestListener<String> listener) {
        Params params = new Params();
        params.setPayUrl(chb ? "chb/payment" : "silver/payment");
        params.setTokenID();
        params.setKV("so", vo);
        if (chb) {
            params.setKV("nc", totalCount);
        } else {
            params.setKV("ns", totalCount);
        }
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject jsonObject) {
                if (listener != null) {
                    // The reply body is not passed on, so success only signals completion, with
                    // null.
                    listener.success(null);
                }
            }

            @Override
            public void failed(int ret, String res) {
                if (listener != null) {
                    listener.failed(ret, res);
                }
            }
        });
    }

    /**
     * 用户资料和角色列表(user/info)
     */
    public static void getMyInfo(final IRequestListener<UserInfo> listener) {
        // Fetches the user's profile and role list and maps them into UserInfo.
        Params params = new Params();
        params.setPassportUrl("user/info");
        params.setTokenID();
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                if (data == null) {
                    failed(0, "未知错误,接收参数失败(120)");
                    return;
                }
                UserInfo info = new UserInfo();
                info.setUid(data.optString("uid"));
                info.setNickname(data.optString("nickname"));
                info.setHeadpic(data.optString("headpic"));
                List<UserRoleInfo> roles = new ArrayList<>();
                JSONArray array = data.optJSONArray("role_list");
                // A missing role_list gives an empty list rather than null.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    UserRoleInfo role = new UserRoleInfo();
                    // optString returns an empty string for a missing key, so absent fields become
                    // "" rather than null.
                    role.setRole_name(item.optString("role_name"));
                    role.setServer_name(item.optString("server_name"));
                    role.setLevel(item.optString("level"));
                    roles.add(role);
                }
                info.setRole_list(roles);
                if (listener != null) {
                    listener.success(info);
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (listener != null) {
                    listener.failed(code, msg);
                }
            }
        });
    }
}
