/*
 * Sends a device report to the ad endpoint and returns the server's data object as a string,
 * trying up to three times. run builds the JSON body once from the app id, MAC, stored channel and
 * device number, IMEI and build info, then posts it through HttpUtil.openHttpConnection. Success
 * needs both HTTP 200 and a code field of 200 in the body. The callback then gets the data object,
 * while a third failure gives it an empty string.
 */
package com.mellevia.adsdk.network;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class FeedbackRnnable2 implements Runnable {
    String TAG="FeedbackRnnable";
    final NetworkCallback mcallback;
    final Context mContext;
    final String mAppid;
    final String mMac;
    Handler mHandler = new Handler(Looper.getMainLooper());
    public FeedbackRnnable2(final Context context, String appid,String mac,NetworkCallback callback) {
        mContext = context;
        mAppid = appid;
        mcallback = callback;
        mMac=mac;
    }
    @Override
    public void run() {
        Log.d(TAG, "LeopardFeedback_currentThread=" + Thread.currentThread().getName());

        // A failed put only prints a stack trace and skips the remaining puts, so the body may
        // lack later keys but is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", mAppid);
            jsonObject.put("v",1);
            jsonObject.put("ch_id", SpUtil.getString(mContext,"game_channel","0"));
            jsonObject.put("mac", mMac);
            String imei=DeviceUtil.getImei(mContext);
            // An IMEI that is empty or the text null in any letter case is sent as an empty
            // string. isEmpty is checked first so toLowerCase never runs on null.
            jsonObject.put("imei",TextUtils.isEmpty(imei)||"null".equals(imei.toLowerCase())?"":imei);
            jsonObject.put("device", Build.BRAND+","+Build.MODEL);
            jsonObject.put("os_ver",Build.VERSION.RELEASE);
            jsonObject.put("server_device_no",SpUtil.getString(mContext, "server_device_no",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for(int i=0;i<3;i++){
            try {
                String postData = jsonObject.toString();
                Log.d(TAG, "LeopardFeedback_request=" + postData);
                String url = "https://api.adservice.example/an/ad/my";
                StringBuilder result = new StringBuilder();
                int code = HttpUtil.openHttpConnection(url, postData, result);

                String resultStr = result.toString().trim();
                Log.d(TAG, "LeopardFeedback_result=" + resultStr);

                // A non-200 HTTP status leaves result empty, so this parse throws and the attempt
                // ends in the catch. Either way the last attempt ends with the empty-string
                // callback.
                JSONObject jsonResult = new JSONObject(resultStr);
                // code is the HTTP status from HttpUtil, while getInt reads the service's own
                // status. A body without a code field throws and counts as a failed attempt.
                if(code == HttpURLConnection.HTTP_OK && 200== jsonResult.getInt("code")) {
                    JSONObject data = jsonResult.getJSONObject("data");
                    if(mcallback!=null) {
                        mcallback.onfinish(data.toString());

                    }
                    return;
                }else{
                    // Only the third attempt reports failure; earlier ones fall through to the
                    // sleep and retry.
                    if(i==2){
                        if(mcallback!=null)
                            mcallback.onfinish("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(i==2){
                    if(mcallback!=null)
                        mcallback.onfinish("");
                }
            }
            try {
                // Ten-second wait before the next attempt. It also runs after the third failure,
                // so the thread ends about 10 s after the empty callback.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }
}
