/*
 * Drives the SDK's in-game flow end to end against StubServer. Each test registers a fresh
 * account, builds a plain Activity and runs init and the password sign-in through the real
 * dialogs. It then enters the game and works the floating button, its menus and the sign-out
 * paths. Callback outcomes land in the user and res fields and are awaited with waitFor; server
 * state is checked by posting to StubServer directly. The button is looked up among the window
 * manager shadow's views, and synthetic MotionEvents make its drag, snap and tuck code run for
 * real.
 */
package com.mellevia.sdk.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevia.sdk.SdkTestBase;
import com.mellevia.sdk.api.EnterGameCallBack;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.api.LogOffCallBack;
import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.api.UpdateRoleCallBack;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.ChannelInfo;
import com.mellevia.sdk.moduel.floatview.FloatActivity;
import com.mellevia.sdk.moduel.floatview.FloatMgr;
import com.mellevia.sdk.moduel.floatview.FloatView;
import com.mellevia.sdk.moduel.game.RoleInfo;
import com.mellevia.sdk.moduel.login.LoginHelper;
import com.mellevia.sdk.moduel.pay.UserRoleInfo;
import com.mellevia.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** In the game (enterGame, updateLevel, the floating button and menu, switch, back, logoff). */
public class InGameTest extends SdkTestBase {
    /**
     * SDK is the base that every server path is appended to; PW is the password shared by every
     * account these tests register.
     */
    private static final String SDK = "https://api.sdk-host.example/", PW = "pw1234";
    /**
     * Static, so account names keep growing across tests in one JVM; the time suffix in reg keeps
     * separate runs apart.
     */
    private static int n;
    private Activity act;
    private String user, res;
    /**
     * Records the signed-in name so login() can wait for it. Failures are ignored, so a failed
     * sign-in shows up as a waitFor timeout.
     */
    private final LoginCallBack loginCb = new LoginCallBack() {
        public void success(String userName, String uid, String token) {
            user = userName;
        }

        public void failed(String msg) {
        }
    };

    @Before
    public void reset() {
        // FloatMgr and LoginHelper keep static state; clearing it stops one test's button or
        // pending sign-in from leaking into the next.
        FloatMgr.destroy(false);
        LoginHelper.isLogining = false;
        FjdSdk.setSwichAccountListener(null);
    }

    @After
    public void done() {
        FloatMgr.destroy(false);
        // Runs whatever is already due on the main looper after the teardown.
        idle(0);
    }

    /** enterGame reports the role, answers, shows the button (once; not counted as shown when the window refuses it) and the VIP contact once; no notice for an adult. */
    @Test
    public void enterGame() throws Exception {
        signIn(false);
        enter();
        assertEquals("ok", res);
        // Reads the role straight from the server's user info, proving that enterGame reported it
        // and not only that the callback ran.
        assertEquals("勇者", info(SdkSession.getInstance().getToken()).getJSONArray("role_list").getJSONObject(0).getString("role_name"));
        assertNotNull(fv());
        Dialog vip = dialogWith(act, "vip_contact");
        click(vip, "vip_contact");
        // The VIP contact's click starts an activity whose url extra is the customer-service
        // document.
        assertEquals(SDK + "doc/kefu", shadowOf(act).getNextStartedActivity().getStringExtra("url"));
        click(vip, "fjd_dialog_login_close");
        assertFalse(vip.isShowing());
        // The counts are taken after the first entry, so the second enterGame must add neither a
        // dialog nor a window view.
        int shown = ShadowDialog.getShownDialogs().size(), views = windowViews().size();
        enter();
        assertEquals("ok", res);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(views, windowViews().size()); // the button's views are not added again
        FloatMgr.destroy(false);
        // addView throws on NoWindowActivity, and isShowing must stay false afterwards, so a
        // refused window is not recorded as shown. Showing on act afterwards works again.
        FloatMgr.show(Robolectric.buildActivity(NoWindowActivity.class).setup().get());
        assertFalse(FloatMgr.isShowing());
        FloatMgr.show(act);
        assertNotNull(fv());
    }

    /** Its window manager refuses every added view, as it does for a window without a valid token. */
    public static class NoWindowActivity extends Activity {
        /**
         * Only the window service is wrapped; every other service is returned unchanged.
         */
        @Override
        public Object getSystemService(String name) {
            Object s = super.getSystemService(name);
            if (!WINDOW_SERVICE.equals(name)) {
                return s;
            }
            // Every WindowManager call except addView is forwarded to the real service by
            // reflection.
            return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class}, (p, m, a) -> {
                if (m.getName().equals("addView")) {
                    throw new WindowManager.BadTokenException("no token");
                }
                return m.invoke(s, a);
            });
        }
    }

    /** A minor's account gets the server's time-over notice; its button ends the game. */
    @Test
    public void timeOver() throws Exception {
        signIn(true);
        enter();
        Dialog d = dialogWith(act, "exit_msg");
        // The notice text comes from the server for the minor's account that signIn(true)
        // registered.
        assertTrue(((TextView) view(d, "exit_msg")).getText().toString().contains("防沉迷"));
        click(d, "fjd_dialog_certification_confirm");
        // The confirm button kills the process; ShadowProcess records the kill instead of ending
        // the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** updateLevel reports the level and answers; only with channel bit 0x10 the level event goes out. */
    @Test
    public void updateLevel() throws Exception {
        signIn(false);
        enter();
        RoleInfo r = new RoleInfo();
        r.serverID = "1";
        r.roleId = "role1";
        r.roleLevel = "7";
        level(r);
        assertEquals("ok", res);
        assertEquals("7", info(SdkSession.getInstance().getToken()).getJSONArray("role_list").getJSONObject(0).getString("level"));
        // No log lines carry that tag yet, because the default channel info lacks bit 0x10.
        assertTrue(ShadowLog.getLogsForTag("GameReportHelper").isEmpty());
        // 0x13 has bit 0x10 set (0x13 = 0x10 | 0x03), which switches the level event on.
        SdkSession.getInstance().setChannelInfo(new ChannelInfo(0x13));
        r.roleLevel = "8";
        level(r);
        // The first log line under the tag is the level-8 event, since the level-7 update logged
        // none.
        assertEquals("update_level 8", ShadowLog.getLogsForTag("GameReportHelper").get(0).msg);
    }

    /** The button is dragged, snaps to the nearer edge, tucks half away when idle (a tap brings it out to stay), is placed again on rotation, and a touch during the snap does not stop it short. */
    @Test
    public void floatDrag() throws Exception {
        signIn(false);
        enter();
        FloatView v = fv();
        // The finger moves right by 280 and down by 100 and ends past the middle of the 320-wide
        // screen, so the button snaps right. Its y is the finger's 200 less the 10 it held inside
        // the view, which gives 190.
        drag(v, 20, 100, 300, 200);
        assertTrue(v.isRight());
        // x is at least 320, the portrait screen width.
        assertTrue(lp(v).x >= 320);
        assertEquals(190, lp(v).y);
        // Waits in real time for the idle tuck.
        waitFor(v::isHide);
        tapView(v);
        Thread.sleep(1300); // past the shadow step's 1 s timer, short of the next 2 s idle
        // Runs the timers now due, so the slide-out has finished before isHide is checked.
        idle(0);
        assertFalse(v.isHide());
        // The landscape qualifier swaps the screen from 320 x 470 to 470 x 320. orientationChanged
        // rebuilds the button, which is why a different FloatView is expected.
        RuntimeEnvironment.setQualifiers("+land");
        FjdSdk.orientationChanged(act);
        FloatView w = fv();
        assertNotSame(v, w);
        // The button is still on the right, so x equals the landscape width.
        assertEquals(act.getWindowManager().getDefaultDisplay().getWidth(), lp(w).x);
        // y is scaled by the new height over the old one: 320 * 190 / 470 = 129 in integer
        // division.
        assertEquals(320 * 190 / 470, lp(w).y);
        // Dropped with the finger left of the middle, it snaps to the left edge at x 0.
        drag(w, 300, 100, 100, 150);
        assertFalse(w.isRight());
        assertEquals(0, lp(w).x);
        // This drag moves the finger from 100 to 300 and starts the slide to the right. The tap
        // that follows arrives mid-slide and must not leave the button short of the edge.
        touch(w, MotionEvent.ACTION_DOWN, 100, 150, 10, 10);
        touch(w, MotionEvent.ACTION_MOVE, 300, 150, 210, 10);
        touch(w, MotionEvent.ACTION_UP, 300, 150, 10, 10);
        tapView(w); // while the slide to the right still runs
        assertTrue(lp(w).x >= act.getWindowManager().getDefaultDisplay().getWidth());
    }

    /** Dropped on the top area the button asks to hide: cancel keeps it, confirm hides it; it comes back where it was. */
    @Test
    public void floatHide() throws Exception {
        signIn(false);
        enter();
        FloatView v = fv();
        // Ending the drag near the top raises the hide prompt.
        drag(v, 20, 300, 160, 40);
        click(dialogWith(act, "fjd_float_hide_cancel"), "fjd_float_hide_cancel");
        assertSame(v, fv());
        // This drop ends at y 50 - 10 = 40, the position the button comes back to after the
        // enter() below.
        drag(v, 20, 30, 160, 50);
        click(dialogWith(act, "fjd_float_hide_confirm"), "fjd_float_hide_confirm");
        assertFalse(FloatMgr.isShowing());
        assertNull(fv());
        // Entering the game again shows the button where it was hidden: at the left edge, y 40.
        enter();
        FloatView w = fv();
        assertFalse(w.isRight());
        assertEquals(0, lp(w).x);
        assertEquals(40, lp(w).y);
    }

    /** A tap opens the account centre: red dots; customer service, change password and logoff return to it; switch account. */
    @Test
    public void accountDialog() throws Exception {
        signIn(false);
        enter();
        // menu() taps the button open, first bringing it out if it is tucked.
        Dialog d = menu();
        assertEquals(user, ((TextView) view(d, "fjd_account_name")).getText().toString());
        // The flag under index 1 is already false once the centre is open, while the
        // customer-service dot is still visible.
        assertFalse(SdkSession.getInstance().getDotFirstShow(1));
        View dot = view(d, "fjd_account_kefu_dot");
        assertEquals(View.VISIBLE, dot.getVisibility());
        click(d, "fjd_account_kefu");
        // Going back from the customer-service page returns to the centre, which is still open,
        // and its dot is now gone.
        click(dialogWith(act, "fjd_kefu_qq"), "ch_dialog_info_goback");
        assertTrue(d.isShowing());
        assertEquals(View.GONE, dot.getVisibility());
        assertFalse(SdkSession.getInstance().getDotFirstShow(3));
        click(d, "fjd_account_pwd");
        Dialog p = dialogWith(act, "ch_dialog_pwd_title");
        // The password page is identified by its title id; the text check confirms it is the
        // change-password form.
        assertEquals("修改登录密码", ((TextView) view(p, "ch_dialog_pwd_title")).getText().toString());
        click(p, "ch_dialog_info_goback");
        assertTrue(d.isShowing());
        click(d, "fjd_account_logoff");
        click(dialogWith(act, "fjd_dialog_logoff_cancel"), "fjd_dialog_logoff_cancel");
        assertTrue(d.isShowing());
        // Switching closes both the centre and the button and opens the sign-in form again.
        click(d, "fjd_account_switch");
        assertFalse(d.isShowing() || FloatMgr.isShowing());
        dialogWith(act, "fjd_dialog_login_account_edit");
    }

    /** The user centre: info and roles, copy UID (none before the info), documents, logoff, customer service, the box client, a page's file pick; closing or switching. */
    @Test
    public void floatActivity() throws Exception {
        signIn(false);
        enter();
        String uid = SdkSession.getInstance().getCurrentUserId();
        // Opening the user centre hides the button and only records a started activity. The test
        // therefore builds FloatActivity from that intent itself.
        click(menu(), "fjd_account_center");
        assertFalse(FloatMgr.isShowing());
        Intent it = shadowOf(act).getNextStartedActivity();
        ActivityController<FloatActivity> c = Robolectric.buildActivity(FloatActivity.class, it).setup();
        FloatActivity f = c.get();
        ListView roles = (ListView) av(f, "float_role_list");
        // Waits for the info reply, which sets the role list adapter.
        waitFor(() -> roles.getAdapter() != null);
        assertEquals(user, ((TextView) av(f, "float_mine_name")).getText().toString());
        assertEquals("UID：" + uid, ((TextView) av(f, "float_mine_uid")).getText().toString());
        ListAdapter a = roles.getAdapter();
        assertEquals(1, a.getCount());
        assertEquals("勇者", ((UserRoleInfo) a.getItem(0)).getRole_name());
        tap(f, "float_mine_uidcopy");
        // The copied text is the bare UID, without the label shown in the view.
        assertEquals(uid, ((ClipboardManager) f.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        tap(f, "float_user_pri");
        assertEquals(SDK + "doc/user", shadowOf(f).getNextStartedActivity().getStringExtra("url"));
        tap(f, "float_zhuxiao");
        dialogWith(f, "fjd_dialog_logoff_confirm");
        tap(f, "float_mine_kefuLayout");
        dialogWith(f, "fjd_kefu_qq");
        // With only a box URL set and no box package installed, this entry opens that URL with a
        // view intent.
        SdkSession.getInstance().setBoxUrl("https://box.example/dl");
        tap(f, "float_mine_fuliLayout");
        it = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("https://box.example/dl", it.getDataString());
        // Once the box package is installed, the same entry starts a deep-link intent that carries
        // the box app id instead.
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.mellevia.box";
        shadowOf(f.getPackageManager()).installPackage(pi);
        SdkSession.getInstance().setBoxAppid("77");
        tap(f, "float_mine_fuliLayout");
        it = shadowOf(f).getNextStartedActivity();
        assertEquals("com.mellevia.box.deeplink", it.getAction());
        assertTrue(it.getDataString().endsWith("id=77"));
        // A one-slot holder, so the lambda can store the chosen URIs.
        Uri[][] picked = {null};
        // Calls the web view's file chooser directly. It starts a picker activity, and the result
        // fed back below must reach the callback.
        shadowOf((WebView) av(f, "float_webview")).getWebChromeClient().onShowFileChooser(null, v -> picked[0] = v, null);
        it = shadowOf(f).getNextStartedActivity();
        shadowOf(f).receiveResult(it, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertEquals("content://files/1", picked[0][0].toString());
        // Tapping the empty area finishes the centre; destroying it shows the button again.
        tap(f, "float_emptylayout");
        assertTrue(f.isFinishing());
        c.destroy();
        assertTrue(FloatMgr.isShowing());
        String tok = SdkSession.getInstance().getToken();
        SdkSession.getInstance().setToken("stale"); // the info request fails: copying the UID does nothing
        // Built without an intent this time.
        c = Robolectric.buildActivity(FloatActivity.class).setup();
        tap(c.get(), "float_mine_uidcopy");
        SdkSession.getInstance().setToken(tok);
        // Switching from the user centre finishes it. Once it is destroyed the button stays hidden
        // and the sign-in form opens.
        tap(c.get(), "float_mine_swichAccount");
        assertTrue(c.get().isFinishing());
        c.destroy();
        assertFalse(FloatMgr.isShowing());
        dialogWith(act, "fjd_dialog_login_account_edit");
    }

    /** switchAccount signs out on the server, drops the button, opens sign-in without auto sign-in and hands over the new account; the next start signs it in automatically. */
    @Test
    public void switchAccount() throws Exception {
        signIn(false);
        enter();
        // A second account b is registered now; tok is the first account's token, used later to
        // prove the server sign-out.
        String b = reg(false), tok = SdkSession.getInstance().getToken();
        FjdSdk.setSwichAccountListener((name, uid, token) -> user = name);
        FjdSdk.switchAccount(act);
        assertFalse(FloatMgr.isShowing());
        assertNull(fv());
        // Switching turns auto sign-in off, so the sign-in form asks for credentials.
        assertFalse(SdkSession.getInstance().canAutoLogin());
        waitFor(() -> !valid(tok));
        // Signing in as b through the form reaches the switch listener, which sets user.
        login(b);
        user = null;
        // The next login with auto sign-in shows b's name in the auto dialog and completes without
        // any input.
        FjdSdk.login(act, loginCb, true);
        assertEquals(b, ((TextView) view(ShadowDialog.getLatestDialog(), "fjd_dialog_auto_account")).getText().toString());
        waitFor(() -> b.equals(user));
    }

    /** handleBackAction: cancel leaves the game running; confirm signs out, ends the session and calls exit(). */
    @Test
    public void backAction() throws Exception {
        signIn(false);
        enter();
        String tok = SdkSession.getInstance().getToken();
        // A one-element array so the lambda can set the flag.
        boolean[] exit = {false};
        FjdSdk.handleBackAction(act, () -> exit[0] = true);
        Dialog d = dialogWith(act, "fjd_logout_cancel");
        click(d, "fjd_logout_cancel");
        assertFalse(d.isShowing());
        assertTrue(FloatMgr.isShowing());
        // Cancel keeps the server session: the token still passes the info check.
        assertTrue(valid(tok));
        FjdSdk.handleBackAction(act, () -> exit[0] = true);
        click(dialogWith(act, "fjd_logout_confirm"), "fjd_logout_confirm");
        waitFor(() -> exit[0]);
        assertFalse(FloatMgr.isShowing());
        // Confirm clears the local token and ends the session on the server before exit runs.
        assertNull(SdkSession.getInstance().getToken());
        assertFalse(valid(tok));
        // Entering again without a session fails with the SDK's expired-login message and shows no
        // button.
        enter();
        assertEquals("登录已失效", res);
        assertFalse(FloatMgr.isShowing());
    }

    /** logOff cancels the account on the server (no more sign-in) and hands over the reply; a failure calls faild(). */
    @Test
    public void logOff() throws Exception {
        signIn(false);
        String[] r = new String[1];
        LogOffCallBack cb = new LogOffCallBack() {
            public void success(String json) {
                r[0] = json;
            }

            public void faild() {
                r[0] = "faild";
            }
        };
        FjdSdk.logOff(act, cb);
        waitFor(() -> r[0] != null);
        // The success reply is JSON whose uid matches the signed-in user.
        assertEquals(SdkSession.getInstance().getCurrentUserId(), new JSONObject(r[0]).getString("uid"));
        // After logoff, the server answers a sign-in for that account with 1004.
        assertTrue(post("account/login", "account=" + user + "&passwd=" + PW).contains("1004"));
        r[0] = null;
        // A second logoff of the cancelled account fails and calls faild.
        FjdSdk.logOff(act, cb);
        waitFor(() -> r[0] != null);
        assertEquals("faild", r[0]);
    }

    /** LogoffDialog confirmed from the account centre: the account is cancelled and sign-in opens again. */
    @Test
    public void logoffDialog() throws Exception {
        signIn(false);
        enter();
        Dialog m = menu();
        click(m, "fjd_account_logoff");
        Dialog d = dialogWith(act, "fjd_dialog_logoff_confirm");
        click(d, "fjd_dialog_logoff_confirm");
        dialogWith(act, "fjd_dialog_login_account_edit");
        assertFalse(d.isShowing() || m.isShowing());
        // The asserted toast is the text shown when the request succeeds.
        assertEquals("注销请求成功", ShadowToast.getTextOfLatestToast());
        assertFalse(FloatMgr.isShowing());
        assertTrue(post("account/login", "account=" + user + "&passwd=" + PW).contains("1004"));
    }

    private String reg(boolean minor) throws Exception {
        // Example: if the counter is at 3 and the millis end in 12345678, the name is ig312345678.
        String name = "ig" + (++n) + System.currentTimeMillis() % 100000000;
        JSONObject d = new JSONObject(post("hand/reg", "account_hand=" + name + "&passwd=" + PW)).getJSONObject("data");
        if (minor) {
            // The date part is today minus ten years in yyyyMMdd form. The real-name record
            // therefore belongs to a ten-year-old, which makes the account a minor.
            String id = "110101" + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "0013";
            post("user/realname", "uid=" + d.getString("uid") + "&token=" + d.getString("token") + "&idcard=" + id + "&realname=x");
        }
        return name;
    }

    private void signIn(boolean minor) throws Exception {
        String name = reg(minor);
        // A bare Activity hosts the SDK's dialogs and the button.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // The init action starts login with auto sign-in allowed, so sign-in begins as soon as
        // init completes.
        FjdSdk.init(act, false, FjdSdk.PORTRAIT, () -> FjdSdk.login(act, loginCb, true));
        // Clicks the switch on the first sign-in dialog to reach the account form that login()
        // fills.
        click(dialogWith(act, "fjd_dialog_phonelogin_swith"), "fjd_dialog_phonelogin_swith");
        login(name);
    }

    private void login(String name) {
        Dialog d = dialogWith(act, "fjd_dialog_login_account_edit");
        type(d, "fjd_dialog_login_account_edit", name);
        type(d, "fjd_dialog_login_pwd_edit", PW);
        ((CheckBox) view(d, "ch_dialog_login_cbx")).setChecked(true);
        // Cleared so the wait below ends only on this sign-in's callback.
        user = null;
        click(d, "fjd_dialog_phonelogin_ok");
        waitFor(() -> name.equals(user));
    }

    private void enter() {
        // Cleared so waitFor sees only this call's outcome: "ok" on success, otherwise the failure
        // message.
        res = null;
        FjdSdk.enterGame(act, "1", "一区", "role1", "勇者", 3, new EnterGameCallBack() {
            public void success() {
                res = "ok";
            }

            public void failed(String msg) {
                res = msg;
            }
        });
        waitFor(() -> res != null);
    }

    private void level(RoleInfo r) {
        // Same pattern as enter(): res is cleared, then set by whichever callback runs.
        res = null;
        FjdSdk.updateLevel(r, new UpdateRoleCallBack() {
            public void success() {
                res = "ok";
            }

            public void failed(String msg) {
                res = msg;
            }
        });
        waitFor(() -> res != null);
    }

    private static String post(String path, String body) {
        return StubServer.post(SDK + path, body);
    }

    /**
     * Asks the server for the current user's info with the given token, separately from the SDK's
     * own requests.
     */
    private static String infoText(String tok) {
        return post("user/info", "uid=" + SdkSession.getInstance().getCurrentUserId() + "&token=" + tok);
    }

    private static boolean valid(String tok) {
        // A reply carrying 1010 counts as a rejected token.
        return !infoText(tok).contains("1010");
    }

    private static JSONObject info(String tok) throws Exception {
        return new JSONObject(infoText(tok)).getJSONObject("data");
    }

    /**
     * Returns the views the window manager shadow holds for act.
     */
    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(act.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Returns the last FloatView in that list, or null when none is attached.
     */
    private FloatView fv() {
        FloatView r = null;
        for (View v : windowViews()) {
            if (v instanceof FloatView) {
                r = (FloatView) v;
            }
        }
        return r;
    }

    private static WindowManager.LayoutParams lp(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    /** Touch at screen point (x, y), the finger at (lx, ly) inside the view. */
    private static void touch(View v, int action, float x, float y, float lx, float ly) {
        // The event is created at the screen point, then offsetLocation moves only getX/getY to
        // (lx, ly), leaving the raw coordinates at (x, y).
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        e.offsetLocation(lx - x, ly - y);
        v.dispatchTouchEvent(e);
        e.recycle();
        // Each event is followed by 100 ms of looper time, so the view's timers see time pass
        // between down, move and up.
        idle(100);
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0, 10, 10);
        // The point inside the view moves by the same amount as the screen point.
        touch(v, MotionEvent.ACTION_MOVE, x1, y1, 10 + x1 - x0, 10 + y1 - y0);
        touch(v, MotionEvent.ACTION_UP, x1, y1, 10, 10);
        // A second of looper time lets the snap to the edge finish.
        idle(1000);
    }

    private static void tapView(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 5, 300, 10, 10);
        touch(v, MotionEvent.ACTION_UP, 5, 300, 10, 10);
        idle(1000);
    }

    private Dialog menu() {
        FloatView v = fv();
        // A tucked button first needs a tap to come out; only the next tap opens the menu.
        if (v.isHide()) {
            tapView(v);
        }
        tapView(v);
        return dialogWith(act, "fjd_account_center");
    }

    private static View av(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static void tap(Activity a, String id) {
        // A second is advanced first so that the debounce does not swallow the click.
        idle(1000);
        av(a, id).performClick();
        idle(0);
    }

    private static void idle(long ms) {
        // idle(0) runs only tasks already due; larger values move the paused clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
