/*
 * Exercises the main sign-in paths under Robolectric against StubServer: phone with SMS code,
 * account and password with the stored-account popup, auto login, registration, quick registration
 * and one-key login. start() records the start-app agreement and runs FjdSdk.init with a login
 * call as its callback. Each test then types and clicks by view id name. The shared cb writes
 * either ok or err. done() requires the callback's name, uid and token to match SdkSession, the
 * newest stored account to be the signed-in one with an auto token, and isLogining to be cleared.
 */
package com.mellevia.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellevia.sdk.SdkTestBase;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.local.UserDBHelper;
import com.mellevia.sdk.moduel.login.LoginHelper;
import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.stub.StubServer;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends SdkTestBase {
    /**
     * View id names shared by the login dialogs: phone field, account field, password field, OK
     * button and consent box.
     */
    private static final String PHONE = "fjd_dialog_login_phone_edit", ACC = "fjd_dialog_login_account_edit",
            PWD = "fjd_dialog_login_pwd_edit", OK = "fjd_dialog_phonelogin_ok", CBX = "ch_dialog_login_cbx";
    private static int n;
    private Activity act;
    private String ok, err;
    /**
     * Success writes name|uid|token to ok, and failure writes the message to err; JUnit makes a
     * new instance per test, so both start null.
     */
    private final LoginCallBack cb = new LoginCallBack() {
        @Override
        public void success(String userName, String uid, String token) {
            ok = userName + "|" + uid + "|" + token;
        }

        @Override
        public void failed(String msg) {
            err = msg;
        }
    };

    @Before
    public void setUp() {
        LoginHelper.isLogining = false;
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String uniq() {
        // Gives nine digits: the time times 100 plus n, kept below 10^9 and zero-padded; with "13"
        // in front this makes an eleven-digit number, such as 13013456789 from 013456789.
        return String.format("%09d", (System.currentTimeMillis() * 100 + n++) % 1000000000L);
    }

    private void start(boolean auto) {
        // Saved before init, so unlike SignInMoreTest no agreement dialog has to be clicked.
        DataStorage.saveIsAgreeStartApp(act);
        FjdSdk.init(act, FjdSdk.PORTRAIT, () -> FjdSdk.login(act, cb, auto));
    }

    private static void reg(String name, String pw) {
        // Only a reply that starts with code 200 counts as a created account.
        assertTrue(StubServer.post("https://api.sdk-host.example/hand/reg", "account_hand=" + name + "&passwd=" + pw)
                .startsWith("{\"code\":200"));
    }

    /**
     * Writes an account straight into UserDBHelper; at may be null for an account with no auto
     * token.
     */
    private void store(String name, String pw, String at) {
        LoginUserInfo u = new LoginUserInfo();
        u.userName = name;
        u.passwd = pw;
        u.autoToken = at;
        UserDBHelper.addUser(act, u);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void tick(Dialog d) {
        ((CheckBox) view(d, CBX)).setChecked(true);
    }

    private static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    private void done(String name) {
        waitFor(() -> ok != null);
        SdkSession s = SdkSession.getInstance();
        assertNotNull(s.getCurrentUserId());
        assertNotNull(s.getToken());
        assertEquals(name + "|" + s.getCurrentUserId() + "|" + s.getToken(), ok);
        assertEquals(name, s.getUserName());
        // UserDBHelper lists accounts newest first, so the head of the list must be the account
        // just signed in.
        LoginUserInfo u = UserDBHelper.getUserList(act).get(0);
        assertEquals(name, u.userName);
        assertNotNull(u.autoToken);
        assertFalse(LoginHelper.isLogining);
    }

    private ListView pop(Dialog d) {
        click(d, "fjd_dialog_login_account_pull");
        // The pull arrow opens a PopupWindow, which is read back as the application's latest one.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(w.isShowing());
        return w.getContentView().findViewById(act.getResources().getIdentifier("ch_pop_list", "id", act.getPackageName()));
    }

    /** The close button of the one-key page's action bar, from the stand-in helper's registered layout. */
    private View closeButton() throws Exception {
        // Reaches the one-key page by reflection: the helper's static instance field, then its
        // xmlConfig, then that config's delegate, whose layout holds btn_close; instance is read
        // with a null receiver.
        Field i = PhoneNumberAuthHelper.class.getDeclaredField("instance"), x = PhoneNumberAuthHelper.class.getDeclaredField("xmlConfig"),
                d = AuthRegisterXmlConfig.class.getDeclaredField("delegate");
        i.setAccessible(true);
        x.setAccessible(true);
        d.setAccessible(true);
        AbstractPnsViewDelegate page = (AbstractPnsViewDelegate) d.get(x.get(i.get(null)));
        return page.findViewById(act.getResources().getIdentifier("btn_close", "id", act.getPackageName()));
    }

    /** Phone number, SMS code with its resend timer, wrong code refused, bad numbers caught locally. */
    @Test
    @Config(instrumentedPackages = "com.mellevia.sdk.moduel.phone")
    public void phoneSms() {
        String m = "13" + uniq();
        start(true);
        Dialog d = dialogWith(act, PHONE);
        tick(d);
        click(d, OK);
        assertEquals("请输入手机号码", toast());
        // Ten digits fail the local check, and the dialog stays the latest one, so no code dialog
        // opened.
        type(d, PHONE, "1380013800");
        click(d, OK);
        assertEquals("请输入正确的手机号码", toast());
        assertSame(d, ShadowDialog.getLatestDialog());
        type(d, PHONE, m);
        click(d, OK);
        Dialog c = dialogWith(act, "ch_dialog_bound_edit_phone");
        TextView re = view(c, "ch_dialog_pwd_code_text");
        assertFalse(re.isEnabled());
        // The resend label starts as a 60 second countdown; idling the main looper for 61 s lets
        // it run out and enables resend again.
        assertEquals("60s", re.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(re.isEnabled());
        click(c, "ch_dialog_pwd_code_text");
        // Clicking resend disables it again, and the latest type 1 code is read only after that.
        waitFor(() -> !re.isEnabled());
        String code = StubServer.lastSmsCode(m, 1);
        // Builds a wrong code that differs from the real one: 000000, or 111111 if the real code
        // is 000000.
        type(c, "ch_dialog_bound_edit_phone", code.equals("000000") ? "111111" : "000000");
        click(c, "ch_dialog_bound_btn_ok");
        waitFor(() -> "进入游戏失败：验证码错误".equals(toast()));
        assertNull(ok);
        assertTrue(c.isShowing());
        type(c, "ch_dialog_bound_edit_phone", code);
        click(c, "ch_dialog_bound_btn_ok");
        done(m);
        assertFalse(c.isShowing());
    }

    /** Account and password, eye icon, stored-accounts popup pick and delete (no saved password filled in), wrong password. */
    @Test
    public void accountPassword() {
        String a = "u" + uniq(), b = "v" + uniq();
        reg(a, "pw1");
        // b is stored before a, so a is the newest account and fills the account field, while its
        // saved password is not filled in.
        store(b, "pwb", null);
        store(a, "pw1", null);
        start(false);
        Dialog d = dialogWith(act, ACC);
        EditText pwd = view(d, PWD);
        assertEquals(a, text(d, ACC));
        assertEquals("", text(d, PWD));
        pwd.setText("pw1");
        click(d, "fjd_dialog_login_pwd_show");
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(d, "fjd_dialog_login_pwd_show");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        ListView lv = pop(d);
        assertEquals(2, lv.getCount());
        // Row 1 is the older account b; picking it fills in b with an empty password.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        assertEquals(b, text(d, ACC));
        assertEquals("", text(d, PWD));
        lv = pop(d);
        // The delete button inside row 1 removes b from the list and from UserDBHelper, and the
        // field goes back to a.
        lv.getAdapter().getView(1, null, lv).findViewById(act.getResources()
                .getIdentifier("fjd_item_user_delete", "id", act.getPackageName())).performClick();
        assertEquals(1, lv.getCount());
        assertNull(UserDBHelper.getUser(act, b));
        assertEquals(a, text(d, ACC));
        assertEquals("", text(d, PWD));
        pwd.setText("bad");
        tick(d);
        // A wrong password fails through the callback with the message that the toast shows after
        // its prefix, and isLogining is cleared, so the next OK click works.
        click(d, OK);
        waitFor(() -> err != null);
        assertEquals("账号或密码错误", err);
        assertEquals("进入游戏失败：账号或密码错误", toast());
        assertFalse(LoginHelper.isLogining);
        pwd.setText("pw1");
        click(d, OK);
        done(a);
    }

    /** A refused auto token falls back to the account dialog; the next login signs in with the kept token. */
    @Test
    public void autoLogin() {
        String a = "u" + uniq();
        reg(a, "pw3");
        // The server refuses the stored stale token, so the auto login shows the expired toast and
        // the account dialog instead.
        store(a, "pw3", "stale");
        start(true);
        Dialog d = dialogWith(act, ACC);
        assertEquals("登录已过期", toast());
        assertNull(ok);
        type(d, PWD, "pw3");
        tick(d);
        click(d, OK);
        done(a);
        ok = null;
        // This second auto login shows the auto dialog with the account name and signs in without
        // any typing, then closes that dialog.
        FjdSdk.login(act, cb, true);
        Dialog au = ShadowDialog.getLatestDialog();
        assertEquals(a, text(au, "fjd_dialog_auto_account"));
        done(a);
        assertFalse(au.isShowing());
    }

    /** Registration (name taken, then new) and quick registration from the account dialog. */
    @Test
    public void register() {
        String taken = "u" + uniq(), name = "r" + uniq();
        reg(taken, "x");
        start(true);
        click(dialogWith(act, PHONE), "fjd_dialog_phonelogin_swith");
        click(dialogWith(act, ACC), "fjd_dialog_accountlogin_regist");
        Dialog r = dialogWith(act, "fjd_dialog_regist_account");
        tick(r);
        type(r, "fjd_dialog_regist_account", taken);
        type(r, "fjd_dialog_regist_pwd", "pw4");
        click(r, "ch_dialog_bound_btn_ok");
        // The taken name is refused with a toast and no success; only the account field changes
        // before the retry, so the password pw4 is kept.
        waitFor(() -> "进入游戏失败：账号已存在".equals(toast()));
        assertNull(ok);
        type(r, "fjd_dialog_regist_account", name);
        click(r, "ch_dialog_bound_btn_ok");
        done(name);
        assertEquals("pw4", UserDBHelper.getUser(act, name).passwd);
        // Both the new account and the quick account report isFirstLogin as "1".
        assertEquals("1", SdkSession.getInstance().getAccountEntry().isFirstLogin);
        ok = null;
        FjdSdk.login(act, cb, false);
        Dialog d = dialogWith(act, ACC);
        tick(d);
        // Quick registration makes a name of fjd followed by six digits and stores a non-empty
        // password for it.
        click(d, "fjd_dialog_accountlogin_auto");
        waitFor(() -> ok != null);
        String q = SdkSession.getInstance().getUserName();
        assertTrue(q.matches("fjd\\d{6}"));
        done(q);
        assertFalse(UserDBHelper.getUser(act, q).passwd.isEmpty());
        assertEquals("1", SdkSession.getInstance().getAccountEntry().isFirstLogin);
    }

    /** One-key login through the phone-auth page; closing the page ends the sign-in; a token failure opens the phone dialog. */
    @Test
    public void oneKey() throws Exception {
        String m = "13" + uniq();
        // The FJD_OneKey meta-data enables the one-key path, and done(m) shows that the sign-in
        // used the number set in stub.onekey.mobile.
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName())
                .applicationInfo.metaData.putString("FJD_OneKey", "key");
        System.setProperty("stub.onekey.mobile", m);
        try {
            start(true);
            done(m);
            assertTrue(SdkSession.getInstance().getAllowQuickreg());
            assertTrue(SdkSession.getInstance().canAutoLogin());
            UserDBHelper.deleteUser(act, m);
            ok = null;
            FjdSdk.login(act, cb, true);
            // Closing the page ends this sign-in with no callback and clears isLogining.
            closeButton().performClick(); // before the page hands out its token
            shadowOf(getMainLooper()).idle();
            assertNull(ok);
            assertFalse(LoginHelper.isLogining);
            // An empty number makes the one-key token fail, which falls back to the phone dialog
            // checked below.
            System.setProperty("stub.onekey.mobile", "");
            FjdSdk.login(act, cb, true);
        } finally {
            // Cleared in finally, so the property cannot leak into other tests.
            System.clearProperty("stub.onekey.mobile");
        }
        Dialog d = dialogWith(act, PHONE);
        shadowOf(getMainLooper()).idle();
        assertTrue(d.isShowing());
        assertNull(ok);
    }
}
