/*
 * Sends a form POST and turns the reply's JSON envelope of code, msg and data into a
 * RequestSyncResult; only code 200 counts as success. postGetMap and postGetJson each run
 * postSyncJson on a new thread, then hand the outcome to deliver. deliver posts it to the main
 * looper, so listeners always run on the main thread. Any exception, including unreadable JSON or
 * a missing code field, gives code -1 with MSG_NET_ERROR and null data.
 */
package com.mellevia.sdk.http;

import android.os.Handler;
import android.os.Looper;

import com.mellevia.sdk.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 平台接口请求:后台线程 POST 表单,结果回到主线程
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    /**
     * isSuccess compares this with the code field of the JSON body, not with the HTTP status.
     */
    public static final int CODE_OK = 200;
    /**
     * Set locally whenever sending, reading or parsing throws.
     */
    public static final int CODE_NET_ERROR = -1;
    public static final String MSG_NET_ERROR = "网络请求失败";

    public static void postGetMap(final Params params, final IRequestListener<Map<String, String>> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestSyncResult<JSONObject> result = postSyncJson(params);
                Map<String, String> map = null;
                // The map stays null on failure or when data is absent, so a code of 200 with no
                // data object reaches listener.success as null.
                if (result.isSuccess() && result.data != null) {
                    map = new HashMap<>();
                    for (Iterator<String> keys = result.data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = result.data.opt(key);
                        // Every value becomes a string. For example, {"n":5,"s":"a","o":{"x":1}}
                        // maps n to "5", s to "a" and o to the text {"x":1}.
                        map.put(key, toText(value));
                    }
                }
                deliver(result, map, listener);
            }
        }).start();
    }

    public static void postGetJson(final Params params, final IRequestListener<JSONObject> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestSyncResult<JSONObject> result = postSyncJson(params);
                // data is passed on unchanged; it is null when absent or when the request failed.
                deliver(result, result.data, listener);
            }
        }).start();
    }

    /**
     * 在调用线程上同步请求,不能在主线程调用
     */
    public static RequestSyncResult<JSONObject> postSyncJson(Params params) {
        RequestSyncResult<JSONObject> result = new RequestSyncResult<>();
        HttpURLConnection conn = null;
        try {
            // The body is encoded before connecting, so its exact byte length is known for
            // fixed-length streaming.
            byte[] body = params.getBody().getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL(params.getUrl()).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The length is the UTF-8 byte count, not the character count; a Chinese character
            // counts as three bytes.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int status = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream, so an error reply that
            // carries the JSON envelope still yields its code and msg.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            JSONObject json = new JSONObject(read(in));
            // getInt throws when code is missing or not a number, and the catch then reports the
            // request as a network error.
            result.code = json.getInt("code");
            result.msg = json.optString("msg");
            // optJSONObject gives null when data is absent or is not an object, for example an
            // array.
            result.data = json.optJSONObject("data");
        } catch (Exception e) {
            LogUtil.errorLog(TAG, params.getUrl() + " " + e);
            result.code = CODE_NET_ERROR;
            result.msg = MSG_NET_ERROR;
            result.data = null;
        } finally {
            if (conn != null) {
                // Runs in finally, so the connection is released on success and failure alike.
                conn.disconnect();
            }
        }
        LogUtil.debugLog(TAG, params.getUrl() + " -> " + result.code);
        return result;
    }

    private static <T> void deliver(final RequestSyncResult<JSONObject> result, final T data, final IRequestListener<T> listener) {
        if (listener == null) {
            return;
        }
        // Posting to the main looper moves both callbacks off the worker thread; posts from one
        // thread run in the order they were made.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result.isSuccess()) {
                    listener.success(data);
                } else {
                    // Receives the server's code and msg, or -1 and MSG_NET_ERROR when the request
                    // threw.
                    listener.failed(result.code, result.msg);
                }
            }
        });
    }

    /**
     * 数字不带多余的 ".0",嵌套对象/数组为其 JSON 文本
     */
    private static String toText(Object value) {
        // A missing key and a JSON null both map to "", so the map cannot tell them apart from an
        // empty string.
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        if (value instanceof Number) {
            try {
                // For example, 5.0 becomes "5" while 2.5 stays "2.5".
                return JSONObject.numberToString((Number) value);
            } catch (Exception e) {
                return String.valueOf(value);
            }
        }
        return value.toString();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        in.close();
        // The whole stream is buffered before decoding, so a multi-byte character split across two
        // 4096-byte reads still decodes correctly.
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
