/*
 * Registers the app with the ad service and keeps the first returned ad record. run builds the
 * same device report as FeedbackRnnable2 but posts it to the account endpoint, with the same three
 * attempts and 10-second waits. On HTTP 200 with a code of 200, the first element of the data
 * array is saved under cwsdk_ad_info via SpUtil and passed to the callback as text. An empty array
 * gives an empty string and stores nothing.
 */
package com.mellevia.adsdk.network;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InitRnnable implements Runnable {
        String TAG = "FeedbackRnnable";
        final NetworkCallback mCallback;
        final Context mContext;
        final String mappid;
        final String mac;
        Handler mHandler = new Handler(Looper.getMainLooper());

        public InitRnnable(final Context context, final String appid, String macAddress, NetworkCallback callback) {
            mContext = context;
            mappid = appid;
            mCallback = callback;
            mac = macAddress;

        }

        @Override
        public void run() {
            Log.d(TAG, "LeopardFeedback_currentThread=" + Thread.currentThread().getName());

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("app_id", mappid);
                jsonObject.put("v", 1);
                jsonObject.put("ch_id", SpUtil.getString(mContext, "game_channel", "0"));

                jsonObject.put("mac", mac);
                String imei = DeviceUtil.getImei(mContext);
                // Same IMEI rule as the feedback request: an empty value or null in any letter
                // case becomes an empty string.
                jsonObject.put("imei", TextUtils.isEmpty(imei) || "null".equals(imei.toLowerCase()) ? "" : imei);
                jsonObject.put("device", Build.BRAND + "," + Build.MODEL);
                jsonObject.put("os_ver", android.os.Build.VERSION.RELEASE);
                jsonObject.put("server_device_no", SpUtil.getString(mContext, "server_device_no", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Up to three attempts, sleeping 10 seconds after each failed one. Exceptions inside
            // an attempt are swallowed without a trace; the last one ends with the empty-string
            // callback.
            for (int i = 0; i < 3; i++) {
                try {
                    String postData = jsonObject.toString();
                    Log.d(TAG, "LeopardFeedback_request=" + postData);
                    String url = "https://api.adservice.example/an/ad/account";
                    StringBuilder result = new StringBuilder();
                    int code = HttpUtil.openHttpConnection(url, postData, result);

                    String resultStr = result.toString().trim();
                    Log.d(TAG, code + "LeopardFeedback_result=" + resultStr);

                    JSONObject jsonResult = new JSONObject(resultStr);
                    // getJSONArray throws if data is missing or is not an array, which sends the
                    // attempt to the catch instead of the success path.
                    if (code == HttpURLConnection.HTTP_OK && 200 == jsonResult.getInt("code")) {
                        JSONArray dataArray = jsonResult.getJSONArray("data");
                        JSONObject object=null;
                        // Only index 0 is kept. With data equal to [], nothing is stored, object
                        // stays null and the callback receives an empty string.
                        if(dataArray!=null && dataArray.length()>0) {
                             object= dataArray.getJSONObject(0);
                             // The store happens before the callback, so a callback that reads
                             // cwsdk_ad_info sees the new record.
                             SpUtil.putString(mContext, "cwsdk_ad_info", object.toString());
                        }

                        if (mCallback != null) {
                            mCallback.onfinish(object == null ? "" : object.toString());
                        }
                        // Success returns at once, skipping the remaining attempts and the sleep.
                        return;
                    } else {
                        if (i == 2) {
                            if (mCallback != null)
                                mCallback.onfinish("");
                        }
                    }
                } catch (Exception e) {
                    if (i == 2) {
                        if (mCallback != null)
                            mCallback.onfinish("");
                    }
                }
                try {
                    // If all three attempts fail, run spends about 30 seconds sleeping on top of
                    // the request time, which includes up to 5-second connect and read timeouts
                    // per attempt.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }
    }
