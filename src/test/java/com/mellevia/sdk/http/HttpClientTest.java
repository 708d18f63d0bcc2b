/*
 * Checks HttpClient.postGetMap against StubServer. post() builds Params from key-value pairs,
 * waits until either callback has run, and asserts that the callback came on the main thread. The
 * tests cover a server error, a network failure, and a successful reply flattened into a map.
 */
package com.mellevia.sdk.http;

import android.app.Activity;
import android.os.Looper;

import com.mellevia.sdk.SdkTestBase;
import com.mellevia.sdk.local.SdkSession;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpClientTest extends SdkTestBase {
    private static final String SDK = "https://api.sdk-host.example/";
    private Map<String, String> data;
    private String fail;
    private boolean onMain;

    @Before
    public void setUp() {
        // The session is initialised with a fresh Activity before any request.
        SdkSession.init(start(Activity.class));
    }

    private void post(String url, String... kv) {
        data = null;
        fail = null;
        Params p = new Params();
        p.setUrl(url);
        // kv must hold key, value pairs in order.
        for (int i = 0; i < kv.length; i += 2) {
            p.setKV(kv[i], kv[i + 1]);
        }
        HttpClient.postGetMap(p, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> d) {
                onMain = Looper.myLooper() == Looper.getMainLooper();
                data = d;
            }

            @Override
            public void failed(int code, String msg) {
                onMain = Looper.myLooper() == Looper.getMainLooper();
                fail = code + " " + msg;
            }
        });
        // Both fields were cleared above, so the wait ends only on this request's reply.
        waitFor(() -> data != null || fail != null);
        assertTrue(onMain);
    }

    /** A server error reaches failed with its code and message, a network failure with -1, both on the main thread. */
    @Test
    public void failure() {
        post(SDK + "account/login", "account", "nobody" + System.nanoTime(), "passwd", "x");
        assertEquals("1003 账号或密码错误", fail);
        // A request to port 1 gives the network failure, reported with code -1.
        post("https://api.sdk-host.example:1/init");
        assertEquals("-1 网络请求失败", fail);
    }

    /** A success delivers the data flattened into a map, nested arrays as their JSON text. */
    @Test
    public void success() {
        String name = "h" + System.nanoTime();
        post(SDK + "hand/reg", "account_hand", name, "passwd", "pw1");
        assertEquals(name, data.get("username"));
        assertEquals("1", data.get("is_new"));
        // The registration reply's uid and token feed the info request below.
        String uid = data.get("uid");
        post(SDK + "user/info", "uid", uid, "token", data.get("token"));
        assertEquals(uid, data.get("uid"));
        // An empty role list arrives as its JSON text.
        assertEquals("[]", data.get("role_list"));
    }
}
