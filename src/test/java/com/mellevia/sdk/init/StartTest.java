/*
 * Covers SDK start-up against StubServer. This includes application start reading meta-data into
 * the session, the consent dialog and its document links, the init reply filling the session, a
 * refused init with reInit, and the launcher activity whose documents come from meta-data or the
 * server. count, the action handed to init, increments n, so a test can wait until init has called
 * it a given number of times. meta() edits the application's meta-data in place, so values put
 * there are seen by code that reads them later.
 */
package com.mellevia.sdk.init;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.mellevia.example.GameActivity;
import com.mellevia.sdk.SdkTestBase;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.init.AgreenmentTipDialog;
import com.mellevia.sdk.moduel.web.FjdPrivateActivity;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends SdkTestBase {
    private static final String SDK = "https://api.sdk-host.example/";
    /**
     * A one-slot array so the count lambda can change it.
     */
    private final int[] n = {0};
    private final Runnable count = () -> n[0]++;

    /** Application start: session cleared, channel from FJD_CHANNEL_FLAG (never null), Douyin-deep onCreate. */
    @Test
    public void appCreate() {
        Application app = RuntimeEnvironment.getApplication();
        SdkSession s = SdkSession.getInstance();
        // Before onApplicationCreate the channel id is 0.
        assertEquals(0, s.getChannelInfo().getChannelID());
        s.setUserId("u1");
        // Written before onApplicationCreate, which reads it.
        meta().putInt("FJD_CHANNEL_FLAG", 0x30);
        meta().putInt("FJD_DouYinDeep", 1);
        FjdSdk.onApplicationCreate(app);
        // onApplicationCreate clears the user id set just above.
        assertNull(SdkSession.getInstance().getCurrentUserId());
        assertEquals(0x30, SdkSession.getInstance().getChannelInfo().getChannelID());
        assertTrue(ShadowLog.getLogsForTag("GBCommonSDK").stream().anyMatch(l -> l.msg.equals("onCreate")));
    }

    /** First start: documents fetched and linked, agreeing saves it and inits once; later starts show no dialog. */
    @Test
    public void firstStart() {
        Activity a = start(Activity.class);
        FjdSdk.init(a, FjdSdk.PORTRAIT, count);
        Dialog d = dialogWith(a, "fjd_agreenment_agree");
        // Each document link starts ProxyWebActivity with the server's matching doc URL.
        for (String k : new String[]{"user", "private", "collect", "child"}) {
            click(d, "fjd_agreenment_" + k);
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(ProxyWebActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(SDK + "doc/" + k, i.getStringExtra(ProxyWebActivity.EXTRA_URL));
        }
        // Opening the documents does not count as agreeing.
        assertFalse(DataStorage.readIsAgreeStartApp(a));
        click(d, "fjd_agreenment_agree");
        assertTrue(DataStorage.readIsAgreeStartApp(a));
        // Agreeing continues init, which calls count once.
        waitFor(() -> n[0] == 1);
        assertFalse(d.isShowing());
        FjdSdk.init(start(Activity.class), FjdSdk.PORTRAIT, count);
        waitFor(() -> n[0] == 2);
        // The second init, with consent saved, shows no dialog, so the first one is still the only
        // dialog shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** init without the dialog: the init reply fills the session, runs the action; reInit runs it again; app id/key. */
    @Test
    public void initReply() {
        Activity a = start(Activity.class);
        // With false no consent dialog shows, and consent is still stored, as asserted below.
        FjdSdk.init(a, false, FjdSdk.LANDSCAPE, count);
        waitFor(() -> n[0] == 1);
        SdkSession s = SdkSession.getInstance();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(DataStorage.readIsAgreeStartApp(a));
        assertTrue(s.getAllowQuickreg());
        assertEquals("800000000", s.getQq());
        assertEquals("示例游戏", s.getGzh());
        assertEquals(SDK + "doc/kefu", s.getLink());
        assertEquals(SDK + "doc/qrcode", s.getQrcode());
        assertEquals("1", s.getPaySwitch());
        assertEquals(SDK + "doc/kefu", s.getKefuModel().getKefu2_link());
        assertEquals("2001", s.getBoxAppid());
        assertEquals(SDK + "doc/box", s.getBoxUrl());
        assertEquals(1001, FjdSdk.getAppId());
        assertEquals("examplekey", FjdSdk.getAppKey());
        // reInit reuses the Activity and the Runnable from the last init.
        FjdSdk.reInit();
        waitFor(() -> n[0] == 2);
        assertSame(a, FjdSdk.getAct());
        // Waited for rather than read at once.
        waitFor(() -> s.getPrivateDoc().equals(SDK + "doc/private"));
    }

    /** A refused init says so and does not run the action; reInit tries again with the same Runnable. */
    @Test
    public void initFailed() {
        Activity a = start(Activity.class);
        // An app id the server does not know makes init fail.
        SdkSession.getInstance().setAppId(9999);
        FjdSdk.init(a, false, FjdSdk.PORTRAIT, count);
        // The failure shows as a toast that carries the server's message.
        waitFor(() -> "初始化失败：应用不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, n[0]);
        // Restoring the known id lets reInit succeed and run the same count.
        SdkSession.getInstance().setAppId(1001);
        FjdSdk.reInit();
        waitFor(() -> n[0] == 1);
    }

    /** Launcher with FJD_PRIVATE set: documents from meta-data (empty ones too), agree opens the game; then direct. */
    @Test
    public void privateMeta() {
        Bundle m = meta();
        // Only three documents are configured; the child document stays empty.
        m.putString("FJD_PRIVATE", "https://p.example/p");
        m.putString("FJD_USRE", "https://p.example/u");
        m.putString("FJD_COLLECT", "https://p.example/c");
        FjdPrivateActivity a = start(FjdPrivateActivity.class);
        Dialog d = dialogWith(a, "fjd_agreenment_agree");
        SdkSession s = SdkSession.getInstance();
        assertEquals("https://p.example/p", s.getPrivateDoc());
        assertEquals("https://p.example/u", s.getUserDoc());
        assertEquals("https://p.example/c", s.getCollectDoc());
        click(d, "fjd_agreenment_child");
        // The unset child document shows a toast and starts nothing.
        assertEquals("协议暂未配置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        click(d, "fjd_agreenment_agree");
        assertGame(a);
        // A second launch goes straight to the game; the shown-dialog count stays at 1.
        assertGame(start(FjdPrivateActivity.class));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Launcher without FJD_PRIVATE: documents from the server; disagreeing closes it without the game. */
    @Test
    public void privateServer() {
        FjdPrivateActivity a = start(FjdPrivateActivity.class);
        Dialog d = dialogWith(a, "fjd_agreenment_agree");
        assertEquals(SDK + "doc/private", SdkSession.getInstance().getPrivateDoc());
        assertEquals(SDK + "doc/child", SdkSession.getInstance().getChildDoc());
        // Disagreeing finishes the launcher without starting the game or saving consent.
        click(d, "fjd_agreenment_disagree");
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(DataStorage.readIsAgreeStartApp(a));
    }

    /** Consent tip: cancel only closes, agree closes and runs. */
    @Test
    public void tip() {
        Activity a = start(Activity.class);
        // Both buttons close the dialog, but only agree runs count, so n ends at 1.
        for (String b : new String[]{"cancel", "agree"}) {
            new AgreenmentTipDialog(a, count).showDialog();
            Dialog d = dialogWith(a, "fjd_agreenment_tip_" + b);
            click(d, "fjd_agreenment_tip_" + b);
            assertFalse(d.isShowing());
        }
        assertEquals(1, n[0]);
    }

    private static void assertGame(Activity a) {
        assertEquals(GameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private static Bundle meta() {
        Application c = RuntimeEnvironment.getApplication();
        // Returns the live meta-data Bundle, so puts change what the app reads.
        return shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).applicationInfo.metaData;
    }
}
