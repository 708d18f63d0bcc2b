/*
 * Drives the SDK's other sign-in dialogs end to end under Robolectric against StubServer. Each
 * test builds a plain Activity, runs init with login as its callback and accepts the agreement,
 * then clicks and types through dialogs found by view id names. Accounts are created directly on
 * StubServer first, and uniq() gives each one a fresh name. Results arrive through the
 * LoginCallBack into res. done() checks that the reported name, uid and token match SdkSession and
 * that UserDBHelper kept an auto token for the account.
 */
package com.mellevia.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mellevia.sdk.SdkTestBase;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.local.UserDBHelper;
import com.mellevia.sdk.moduel.login.LoginHelper;
import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** More sign-in: TapTap, box client, forgotten password, customer service, consent. */
public class SignInMoreTest extends SdkTestBase {
    private static final String SDK = "https://api.sdk-host.example/";
    /**
     * Counter added to the time in uniq(), so two calls within the same hundredth of a second
     * still differ.
     */
    private static int n;
    private Activity act;
    /**
     * Set by the login callback to "ok|name|uid|token" or to "fail:" plus the message; it stays
     * null until an answer comes.
     */
    private String res;

    @Before
    public void reset() {
        // isLogining is static, so a flag left set by an earlier test is cleared before the next
        // sign-in starts.
        LoginHelper.isLogining = false;
        ClickUtil.isOnceClick();
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Gives eight digits from the time in hundredths of a second plus n, kept below 10^8 and
     * zero-padded; for example, 123456789012 with n = 0 gives 56789012.
     */
    private static String uniq() {
        return String.format("%08d", (System.currentTimeMillis() / 10 + n++) % 100000000);
    }

    private void login() {
        res = null;
        // res is cleared first, so done() and waitFor only see this call's answer; true is passed
        // as the last argument.
        FjdSdk.login(act, new LoginCallBack() {
            @Override
            public void success(String userName, String uid, String token) {
                res = "ok|" + userName + "|" + uid + "|" + token;
            }

            @Override
            public void failed(String msg) {
                res = "fail:" + msg;
            }
        }, true);
    }

    /**
     * The agreement dialog is accepted before the phone dialog, identified by its OK button, is
     * returned.
     */
    private Dialog start() {
        FjdSdk.init(act, FjdSdk.PORTRAIT, this::login);
        click(dialogWith(act, "fjd_agreenment_agree"), "fjd_agreenment_agree");
        return dialogWith(act, "fjd_dialog_phonelogin_ok");
    }

    /**
     * Switches from the phone dialog to the account dialog, which is recognised by its
     * customer-service button.
     */
    private Dialog account() {
        click(start(), "fjd_dialog_phonelogin_swith");
        return dialogWith(act, "fjd_dialog_login_kefu");
    }

    private static void reg(String name, String pw) {
        StubServer.post(SDK + "hand/reg", "account_hand=" + name + "&passwd=" + pw);
    }

    private static void signIn(Dialog d, String name, String pw) {
        type(d, "fjd_dialog_login_account_edit", name);
        type(d, "fjd_dialog_login_pwd_edit", pw);
        click(d, "fjd_dialog_phonelogin_ok");
    }

    private static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    private LoginUserInfo done() {
        waitFor(() -> res != null);
        // split takes a regular expression, so the bar is escaped; a "fail:" reply has no bar and
        // fails the "ok" check.
        String[] r = res.split("\\|");
        assertEquals("ok", r[0]);
        SdkSession s = SdkSession.getInstance();
        assertEquals(s.getUserName(), r[1]);
        assertEquals(s.getCurrentUserId(), r[2]);
        assertEquals(s.getToken(), r[3]);
        assertFalse(TextUtils.isEmpty(r[3]));
        // The account row under the reported name must carry a non-empty auto token.
        LoginUserInfo u = UserDBHelper.getUser(act, r[1]);
        assertFalse(TextUtils.isEmpty(u.autoToken));
        return u;
    }

    /** FJD_TapTap_ID shows the TapTap button; the stand-in authorises and ly/login signs in. */
    @Test
    public void tapTap() {
        // Puts the FJD_TapTap_ID meta-data on the app's package info before init, which makes the
        // taptap button visible here; consent() has no such meta-data and sees the button GONE.
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName())
                .applicationInfo.metaData.putString("FJD_TapTap_ID", "cid,ckey");
        Dialog d = start();
        assertEquals(View.VISIBLE, view(d, "fjd_dialog_login_taptap").getVisibility());
        click(d, "fjd_dialog_login_taptap");
        assertTrue(done().userName.startsWith("tap_"));
        assertFalse(d.isShowing());
    }

    /** Box client installed -> LoginBoxDialog starts it; its broadcast cancels (failure) or signs in, also after a second start. */
    @Test
    public void box() {
        // Registers the account that the box client's broadcast reports later.
        String name = "b" + uniq();
        reg(name, "pw7");
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.mellevia.box";
        // With a package named com.mellevia.box installed, start() returns the box dialog, where
        // the taptap view does not exist at all.
        shadowOf(act.getPackageManager()).installPackage(pi);
        Dialog d = start();
        assertNull(view(d, "fjd_dialog_login_taptap"));
        click(d, "fjd_dialog_phonelogin_ok");
        assertEquals("com.mellevia.box.login", shadowOf(act).getNextStartedActivity().getAction());
        // Status 0 in the broadcast is taken as a cancelled login: the callback fails and the
        // dialog closes.
        act.sendBroadcast(new Intent("com.lysy.broad").putExtra("status", 0));
        waitFor(() -> res != null);
        assertEquals("fail:取消登录", res);
        assertFalse(d.isShowing());
        // A fresh login() shows the box dialog again, because the client is still installed.
        login();
        Dialog b = dialogWith(act, "fjd_dialog_phonelogin_ok");
        click(b, "fjd_dialog_phonelogin_ok");
        click(b, "fjd_dialog_phonelogin_ok"); // back from the client without an answer: started again
        // Status 1 with an account and password signs in with those credentials, which done() and
        // the stored passwd confirm.
        act.sendBroadcast(new Intent("com.lysy.broad").putExtra("status", 1).putExtra("account", name)
                .putExtra("password", "pw7"));
        LoginUserInfo u = done();
        assertEquals(name, u.userName);
        assertEquals("pw7", u.passwd);
    }

    /** Forgot -> code (masked number, resend) -> new password (mismatch refused, no request) -> signs in. */
    @Test
    public void forgotPassword() {
        // Creates an account for an eleven-digit mobile by sending a type 1 code and signing in
        // with it, before any dialog is shown.
        String m = "147" + uniq();
        StubServer.post(SDK + "sms/send", "type=1&mobile=" + m);
        StubServer.post(SDK + "sms/login", "mobile=" + m + "&code=" + StubServer.lastSmsCode(m, 1));
        Dialog a = account();
        click(a, "fjd_dialog_accountlogin_forget");
        Dialog f = dialogWith(act, "ch_dialog_pwd_title");
        type(f, "ch_dialog_bound_edit_phone", m);
        click(f, "ch_dialog_bound_btn_ok");
        Dialog c = dialogWith(act, "fjd_dialog_findpwd_code_phone");
        // Keeps the first three and last four digits, so 14712345678 becomes 147****5678.
        String masked = m.substring(0, 3) + "****" + m.substring(7);
        assertEquals("验证码已发送至：" + masked, text(c, "fjd_dialog_findpwd_code_phone"));
        assertFalse(view(c, "ch_dialog_pwd_code_text").isEnabled());
        // Type 3 codes are the ones read in this flow; waiting until the latest one differs from
        // the first proves that the resend click sent a new code.
        String first = StubServer.lastSmsCode(m, 3);
        click(c, "ch_dialog_pwd_code_text");
        waitFor(() -> !first.equals(StubServer.lastSmsCode(m, 3)));
        type(c, "ch_dialog_bound_edit_phone", StubServer.lastSmsCode(m, 3));
        click(c, "ch_dialog_bound_btn_ok");
        Dialog p = dialogWith(act, "fjd_dialog_findpwd_newpsd");
        assertEquals("您绑定的手机号码为：" + masked, text(p, "fjd_dialog_certification_account"));
        type(p, "fjd_dialog_findpwd_newpsd", "new8");
        type(p, "fjd_dialog_findpwd_confirmPwd", "new9");
        // Different entries are refused with a toast, and the password dialog stays open.
        click(p, "fjd_dialog_certification_confirm");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(p, "fjd_dialog_findpwd_confirmPwd", "new8");
        click(p, "fjd_dialog_certification_confirm");
        // Success closes the password dialog but leaves the code dialog behind it, so two back
        // clicks return to the account dialog.
        waitFor(() -> !p.isShowing() && c.isShowing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        click(c, "ch_dialog_info_goback");
        click(f, "ch_dialog_info_goback");
        assertTrue(a.isShowing());
        // The consent box is ticked before signIn; consent() covers the unticked case.
        click(a, "ch_dialog_login_cbx");
        signIn(a, m, "new8");
        assertEquals("new8", done().passwd);
    }

    /** Customer service from the account dialog: init reply's contacts, copy, QR dialog, link (also one no app opens), back. */
    @Test
    public void kefu() {
        String name = "k" + uniq();
        reg(name, "pw9");
        Dialog a = account();
        click(a, "fjd_dialog_login_kefu");
        assertFalse(a.isShowing());
        Dialog k = dialogWith(act, "fjd_kefu_qq");
        assertEquals("800000000", text(k, "fjd_kefu_qq"));
        assertEquals("示例游戏", text(k, "fjd_kefu_gzh"));
        click(k, "fjd_kefu_qq_copy");
        assertEquals("800000000", ((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        click(k, "fjd_kefu_zaixian_copy");
        // The online customer service link opens ProxyWebActivity on the doc/kefu page.
        assertEquals(SDK + "doc/kefu", shadowOf(act).getNextStartedActivity().getStringExtra(ProxyWebActivity.EXTRA_URL));
        assertEquals("获取", text(k, "fjd_kefu_gzh_copy"));
        click(k, "fjd_kefu_gzh_copy");
        Dialog g = dialogWith(act, "fjd_gzh_qrcode");
        assertFalse(k.isShowing());
        assertEquals("示例游戏", text(g, "fjd_gzh_name"));
        assertEquals(SDK + "doc/qrcode", view(g, "fjd_gzh_qrcode").getTag());
        click(g, "ch_dialog_info_goback");
        assertTrue(k.isShowing());
        // With this link and checkActivities(true), Robolectric throws ActivityNotFoundException
        // for an Intent that no activity resolves, so the SDK shows its no-app toast and the
        // dialog stays open.
        SdkSession.getInstance().setXcxUrl("weixin://dl/business/?t=1"); // no app here opens it
        shadowOf(act.getApplication()).checkActivities(true);
        click(k, "fjd_kefu_gzh_copy");
        assertEquals("未找到可打开该链接的应用", ShadowToast.getTextOfLatestToast());
        assertTrue(k.isShowing());
        click(k, "ch_dialog_info_goback");
        assertFalse(k.isShowing());
        assertTrue(a.isShowing());
        click(a, "ch_dialog_login_cbx");
        signIn(a, name, "pw9");
        assertEquals(name, done().userName);
    }

    /** Doc link opens ProxyWebActivity and returns; unticked box -> tip (cancel keeps it, agree ticks and signs in). */
    @Test
    public void consent() {
        String name = "c" + uniq();
        reg(name, "pw10");
        Dialog ph = start();
        // Without the meta-data, the taptap button exists but is GONE.
        assertEquals(View.GONE, view(ph, "fjd_dialog_login_taptap").getVisibility());
        click(ph, "fjd_dialog_phonelogin_swith");
        Dialog a = dialogWith(act, "fjd_dialog_login_kefu");
        click(a, "fjd_dialog_phonelogin_useragreement");
        assertFalse(a.isShowing());
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(SDK + "doc/user", i.getStringExtra(ProxyWebActivity.EXTRA_URL));
        // Creating and destroying the web activity plays the user's return, after which the
        // account dialog shows again.
        Robolectric.buildActivity(ProxyWebActivity.class, i).setup().destroy();
        waitFor(a::isShowing);
        CheckBox cbx = view(a, "ch_dialog_login_cbx");
        // The box is left unticked, so OK shows the agreement tip instead of signing in.
        signIn(a, name, "pw10");
        click(dialogWith(act, "fjd_agreenment_tip_cancel"), "fjd_agreenment_tip_cancel");
        assertFalse(cbx.isChecked());
        assertNull(res);
        // A second OK click brings the tip back; agreeing ticks the box and continues the sign-in.
        click(a, "fjd_dialog_phonelogin_ok");
        click(dialogWith(act, "fjd_agreenment_tip_agree"), "fjd_agreenment_tip_agree");
        assertTrue(cbx.isChecked());
        assertEquals(name, done().userName);
    }
}
