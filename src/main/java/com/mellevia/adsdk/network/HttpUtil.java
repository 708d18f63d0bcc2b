/*
 * Holds small JSON getters that return a default instead of throwing, plus the blocking POST used
 * by both runnables. When a key is missing or has the wrong type, the getters print the stack
 * trace and return null for arrays and strings or 0 for numbers.
 */
package com.mellevia.adsdk.network;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
    public static JSONArray jsonGetArray(JSONObject json, String key) {
        JSONArray value = null;
        try {
            value = json.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static int jsonGetInt(JSONObject json, String key) {
        int value = 0;
        try {
            value = json.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static long jsonGetLong(JSONObject json, String key) {
        long value = 0;
        try {
            value = json.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static String jsonGetString(JSONObject json, String key) {
        String value = null;
        try {
            value = json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Posts postdata as UTF-8 and, only on HTTP 200, replaces result's contents with the decoded
     * body. It returns the status code, or 0 when the connection or write fails before a status is
     * read. Every error is caught here, so callers must check the code and an empty result rather
     * than expect an exception.
     */
    public static int openHttpConnection(String url, String postdata, StringBuilder result) {
        HttpURLConnection conn = null;
        int code = 0;

        try {
            URL requrl = new URL(url);
            conn = (HttpURLConnection) requrl.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(true);

            conn.setRequestProperty("Accept", "*/*");

            // Each timeout is 5 seconds. A timeout surfaces as an exception, which the catch
            // absorbs before the code is returned.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            conn.setRequestMethod("POST");

            OutputStream outstream = conn.getOutputStream();
            ByteArrayInputStream in_with_bytes = new ByteArrayInputStream(postdata.getBytes("UTF-8"));

            // One 4096-byte buffer serves both the upload copy loop and the response read.
            byte data[] = new byte[4096];
            int count = -1;
            while ((count = in_with_bytes.read(data, 0, 4096)) != -1) {
                outstream.write(data, 0, count);
                outstream.flush();
            }

            outstream.close();
            in_with_bytes.close();

            code = conn.getResponseCode();
            // The throw only jumps to the catch. result stays untouched and code keeps the status,
            // for example 500, which is what the caller receives.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("responseCode: " + String.valueOf(code));
            } else {
                ByteArrayOutputStream outb = new ByteArrayOutputStream();

                InputStream input = new BufferedInputStream(conn.getInputStream());
                while ((count = input.read(data, 0, 4096)) != -1) {
                    outb.write(data, 0, count);
                }

                byte result_bytes[] = outb.toByteArray();
                String resultStr = new String(result_bytes, "utf-8");


                // A null result is allowed; the body is then read and discarded.
                if(result != null) {
                    result.setLength(0);
                    result.append(resultStr);
                }

                outb.close();
                input.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // disconnect runs on every path, including after a failed write or a non-200 status.
            if(conn != null) {
                conn.disconnect();
            }
        }

        return code;
    }
}
