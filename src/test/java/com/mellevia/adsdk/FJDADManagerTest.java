/*
 * Robolectric tests for FJDADManager against a StubServer that returns a chosen ad channel: csj,
 * tap or mmy. Each test starts an Activity, sets the channel JSON, inits the manager and checks
 * callbacks recorded as text in ev, such as show,true,. Tests run in name order and share the
 * FJDADManager singleton, so state like the cached reward ad carries over from one init to the
 * next. The two retry tests wait up to 40 s each.
 */
package com.mellevia.adsdk;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mellevia.adsdk.network.ADFeedback;
import com.mellevia.sdk.SdkTestBase;
import com.mellevia.stub.StubServer;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FJDADManagerTest extends SdkTestBase {
    /**
     * Channel entry for mmy, which inits with no other keys.
     */
    private static final String MMY = "\"code\":\"mmy\"";
    private final FJDADManager m = FJDADManager.getInstance();
    /**
     * Event log written by life; expect checks and then clears it.
     */
    private final StringBuilder ev = new StringBuilder();
    private final FjdAdLifeCallBack life = life(ev);
    private Activity act;
    private FrameLayout root;
    /**
     * volatile so a result written by a callback is seen by the polling lambda.
     */
    private volatile String res;
    /**
     * Counted down only by failed, for the empty test.
     */
    private final CountDownLatch failed = new CountDownLatch(1);

    @Before
    public void setUp() {
        act = start(Activity.class);
        root = act.findViewById(android.R.id.content);
    }

    /**
     * Encodes each callback as text ending in a comma: show, error with its message, or the reward
     * flag.
     */
    private static FjdAdLifeCallBack life(StringBuilder ev) {
        return new FjdAdLifeCallBack() {
            @Override
            public void onAdShow() {
                ev.append("show,");
            }

            @Override
            public void onVideoError(String msg) {
                ev.append("error ").append(msg).append(',');
            }

            @Override
            public void onVideoComplete(boolean rewarded) {
                ev.append(rewarded).append(',');
            }
        };
    }

    /**
     * Builds a csj channel entry; only CodeId varies between tests.
     */
    private static String csj(String codeId) {
        return "\"code\":\"csj\",\"csj_app_id\":\"5001\",\"AdLoadType\":1,\"CodeId\":\"" + codeId
                + "\",\"BannerCodeId\":\"b1\",\"ScreenCodeId\":\"s1\"";
    }

    private static String tap(String spaceId) {
        return "\"code\":\"tap\",\"your_media_id\":\"7\",\"your_media_name\":\"demo\",\"your_media_key\":\"k\","
                + "\"your_tap_client_id\":\"c\",\"AdLoadType\":1,\"your_space_id\":\"" + spaceId
                + "\",\"BannerCodeId\":\"3\",\"ScreenCodeId\":\"4\"";
    }

    /**
     * Sets what the stub answers to the ad channel query, wrapped with app_id 1001.
     */
    private static void ch(String channel) {
        StubServer.setAdChannel("{\"app_id\":\"1001\"," + channel + "}");
    }

    private FjdAdInitCallBack initCb() {
        return new FjdAdInitCallBack() {
            @Override
            public void success() {
                res = "ok";
            }

            @Override
            public void failed(String msg) {
                res = msg;
                failed.countDown();
            }
        };
    }

    private void use(String channel, boolean preload) {
        assertEquals("ok", initResult(channel, act, preload));
    }

    private String initResult(String channel, Context con, boolean preload) {
        ch(channel);
        // Reset so waitFor sees this call's result, not the previous one.
        res = null;
        if (preload) {
            m.initWithPreload(con, initCb());
        } else {
            m.init(con, initCb());
        }
        waitFor(() -> res != null);
        return res;
    }

    private void expect(String events) {
        // Stops waiting once the log equals the expected text or ends with a finished-ad flag
        // (true, and false, both end in e,), so a wrong outcome fails at the assert instead of
        // timing out.
        waitFor(() -> ev.toString().endsWith("e,") || ev.toString().equals(events));
        assertEquals(events, ev.toString());
        // Cleared so the next expect sees only new events.
        ev.setLength(0);
    }

    private View banner(int gravity) {
        waitFor(() -> root.getChildCount() == 1);
        View v = root.getChildAt(0);
        // Banners are always centered horizontally, on the given vertical edge.
        assertEquals(gravity | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) v.getLayoutParams()).gravity);
        // Closing must also remove the banner from the content view.
        m.closeBannerAd(act);
        assertEquals(0, root.getChildCount());
        return v;
    }

    /** init picks the server's channel and succeeds; with preload the csj reward ad gets cached. */
    @Test
    public void init() {
        use(csj("r1"), true);
        // Preload fills the reward cache asynchronously, so it is polled.
        waitFor(m::isRewardChached);
        use(tap("5"), true);
        // Switching to tap drops the cached csj reward.
        assertFalse(m.isRewardChached());
        use(MMY, false);
        // mmy reports a cached reward even without preload.
        assertTrue(m.isRewardChached());
    }

    /** A reply without a key, an unknown code or a context that is no Activity reaches failed. */
    @Test
    public void initFails() {
        // A csj entry without csj_app_id fails with the JSON error text.
        assertEquals("No value for csj_app_id", initResult("\"code\":\"csj\"", act, false));
        assertEquals("未知的广告渠道: gdt", initResult("\"code\":\"gdt\"", act, true));
        // tap needs an Activity, with or without preload.
        assertNotEquals("ok", initResult(tap("5"), act.getApplicationContext(), false));
        assertNotEquals("ok", initResult(tap("5"), act.getApplicationContext(), true));
    }

    /** A manifest with no meta-data gives the app id "0". */
    @Test
    public void noMetaData() {
        // Clearing metaData on the shadowed package makes the app id lookup return its default.
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName())
                .applicationInfo.metaData = null;
        assertEquals("0", CsjADManger.getInstance().getSelfAppid(act));
    }

    /** Banners: csj at the given size at the top, tap at the bottom, mmy shown; close removes them. */
    @Test
    public void banner() {
        use(csj("r1"), false);
        m.showBannerAd(act, 300, 50, life, false);
        float d = act.getResources().getDisplayMetrics().density;
        TextView v = (TextView) banner(Gravity.TOP);
        // The csj banner is a TextView whose minimum size is 300 x 50 dp converted to pixels,
        // truncated.
        assertEquals((int) (300 * d), v.getMinWidth());
        assertEquals((int) (50 * d), v.getMinHeight());
        use(tap("5"), false);
        m.showBannerAd(act, life);
        banner(Gravity.BOTTOM);
        expect("show,");
        use(MMY, false);
        m.showBannerAd(act, life);
        expect("show,");
    }

    /** An mmy banner closed after a reward ad tells its own callback, not the reward's. */
    @Test
    public void bannerCloseAfterReward() {
        use(MMY, false);
        StringBuilder bannerEv = new StringBuilder();
        m.showBannerAd(act, life(bannerEv));
        waitFor(() -> bannerEv.toString().equals("show,"));
        m.showRewardAd(act, life);
        // An mmy reward reports no show event, only the reward flag.
        expect("true,");
        m.closeBannerAd(act);
        // The banner's own callback gets false on close; ev stays empty, so the reward callback
        // heard nothing.
        waitFor(() -> bannerEv.toString().equals("show,false,"));
        assertEquals("", ev.toString());
    }

    /** Reward: valid reward reports true, invalid false; csj preloads the next one on close. */
    @Test
    public void reward() {
        use(csj("r1"), false);
        m.showRewardAd(act, life);
        expect("show,true,");
        waitFor(m::isRewardChached);
        // The stub changes without a new init: the ad already cached for r1 still rewards, and the
        // following preload picks up noreward1, which reports false.
        ch(csj("noreward1"));
        m.showRewardAd(act, life);
        // Showing consumes the cache straight away.
        assertFalse(m.isRewardChached());
        expect("show,true,");
        waitFor(m::isRewardChached);
        m.showRewardAd(act, life);
        expect("show,false,");
        waitFor(m::isRewardChached);
        use(tap("5"), false);
        m.showRewardAd(act, life);
        expect("show,true,");
        // For tap the changed space id applies to the very next show.
        ch(tap("0"));
        m.showRewardAd(act, life);
        expect("show,false,");
        use(MMY, false);
        m.showRewardAd(act, life);
        expect("true,");
    }

    /** The interstitial shows and reports no reward on close, on each channel. */
    @Test
    public void screen() {
        use(csj("r1"), false);
        m.showScreenAd(act, life);
        expect("show,false,");
        use(tap("5"), false);
        m.showScreenAd(act, life);
        expect("show,false,");
        use(MMY, false);
        m.showScreenAd(act, life);
        expect("false,");
    }

    /** A tap interstitial with no fill reports the error. */
    @Test
    public void screenNoFill() {
        // Only ScreenCodeId changes, to 0, which the test expects to end in no fill.
        use(tap("5").replace("\"ScreenCodeId\":\"4\"", "\"ScreenCodeId\":\"0\""), false);
        m.showScreenAd(act, life);
        expect("error no fill,");
    }

    /** ADFeedback.active keeps the first channel entry under cwsdk_ad_info. */
    @Test
    public void feedback() {
        ch(MMY);
        // active stores the returned channel entry in preferences and passes it to the callback.
        ADFeedback.active(act, "1001", s -> res = s);
        waitFor(() -> res != null);
        assertTrue(res.contains("\"code\":\"mmy\""));
        assertEquals(res, act.getSharedPreferences("cwsdk_sp", 0).getString("cwsdk_ad_info", null));
    }

    /** An app id with no channel: the empty answer reaches failed (after the retries, ~20 s). */
    @Test
    public void empty() throws Exception {
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName())
                .applicationInfo.metaData.putInt("FJD_AppID", 4242);
        m.init(act, initCb());
        // A latch rather than waitFor, because the retries take about 20 s.
        assertTrue(failed.await(40, TimeUnit.SECONDS));
        assertEquals("self服务器请求失败", res);
    }

    /** With no connection the ad query and the account request both end in "" (after the retries, ~20 s). */
    @Test
    public void noConnection() throws Exception {
        SSLSocketFactory was = HttpsURLConnection.getDefaultSSLSocketFactory();
        // A context with no trust managers rejects every server certificate, so each HTTPS request
        // fails as if offline.
        SSLContext trustsNothing = SSLContext.getInstance("TLS");
        trustsNothing.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trustsNothing.getSocketFactory());
        CountDownLatch done = new CountDownLatch(2);
        try {
            // Only an empty result counts, so both calls must give up with an empty string.
            ADFeedback.queryAd(act, "1001", s -> { if (s.isEmpty()) done.countDown(); });
            ADFeedback.active(act, "1001", s -> { if (s.isEmpty()) done.countDown(); });
            assertTrue(done.await(40, TimeUnit.SECONDS));
        } finally {
            // Restored so later tests get working HTTPS.
            HttpsURLConnection.setDefaultSSLSocketFactory(was);
        }
    }
}
