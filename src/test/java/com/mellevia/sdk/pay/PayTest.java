/*
 * Tests the SDK's payment flow under Robolectric against StubServer. signIn() registers an
 * account, optionally certifies it, and signs in through LoginAccountDialog. onlinePay, or a pay
 * dialog the game shows directly, then drives the chain: certification, the pay dialog, an order,
 * the pay page in ProxyWebActivity, and a result to the game. page() reads the trade id from the
 * started Intent and can mark it paid on StubServer before closing the page. The result then
 * arrives through the PayCallBack as "ok " plus the trade id, or as a message. Static state such
 * as PayCtrl's game callback, RealnameActivity.listener and the click guard is reset before each
 * test.
 */
package com.mellevia.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevia.sdk.SdkTestBase;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.api.PayCallBack;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.ChannelInfo;
import com.mellevia.sdk.moduel.login.LoginAccountDialog;
import com.mellevia.sdk.moduel.login.RealnameActivity;
import com.mellevia.sdk.moduel.pay.FjdPayDialogBox;
import com.mellevia.sdk.moduel.pay.FjdPayDialogSpring;
import com.mellevia.sdk.moduel.pay.GameMoneyInfo;
import com.mellevia.sdk.moduel.pay.PayCtrl;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.widget.LoadingDialog;
import com.mellevia.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends SdkTestBase {
    private static final String SDK = "https://api.sdk-host.example/";
    /**
     * Used for every certification; certify() checks that isAdult holds once it is accepted.
     */
    private static final String ADULT = "110101199001011234";
    /**
     * Pay type names in row order; the stored last_pay_type is the row index plus one, so row 1 is
     * type 2 and row 3 is type 4.
     */
    private static final String[] TYPES = {"支付宝", "支付宝扫码支付", "微信支付", "微信扫码支付"};
    private static int n;
    /**
     * name is the registered account, and token is kept so orderErrors can log that session out on
     * StubServer.
     */
    private String name, token;

    /**
     * Records the last result and whether it arrived on the main looper; success is stored as "ok
     * " plus the trade id.
     */
    private static class Cb implements PayCallBack {
        String r;
        boolean main;

        public void success(String id) {
            set("ok " + id);
        }

        public void failed(String msg) {
            set(msg);
        }

        void set(String s) {
            r = s;
            main = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Before
    public void reset() {
        PayCtrl.setCpCallBack(null);
        RealnameActivity.listener = null;
        // Polls ClickUtil.isOnceClick, moving the main looper clock one second each time, until it
        // returns true, so the test's first click passes the guard.
        while (!ClickUtil.isOnceClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static String field(String json, String key) {
        // Only quoted string values match; when the key is missing, the assertion carries the
        // whole reply as its message.
        Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Registers on the stand-in (certified if real) and signs in through the account dialog. */
    private Activity signIn(boolean real) {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds pay, eight digits of the time, x and the counter, such as pay12345678x0, so each
        // test gets a new account.
        name = "pay" + System.currentTimeMillis() % 100000000 + "x" + (n++);
        String r = StubServer.post(SDK + "hand/reg", "app_id=1001&account_hand=" + name + "&passwd=pw123456");
        if (real) {
            // Certifies through user/realname with the uid and token from the registration reply;
            // field() only asserts that the reply has is_adult.
            field(StubServer.post(SDK + "user/realname", "app_id=1001&uid=" + field(r, "uid") + "&token="
                    + field(r, "token") + "&idcard=" + ADULT + "&realname=" + enc("张三")), "is_adult");
        }
        SdkSession.init(act);
        // A one-element array lets the anonymous callback write the uid on success, or "!" plus
        // the message on failure, which then fails the uid comparison.
        String[] got = new String[1];
        new LoginAccountDialog(act, new LoginCallBack() {
            public void success(String u, String uid, String t) {
                got[0] = uid;
            }

            public void failed(String msg) {
                got[0] = "!" + msg;
            }
        }).show();
        Dialog d = dialogWith(act, "fjd_dialog_phonelogin_ok");
        type(d, "fjd_dialog_login_account_edit", name);
        type(d, "fjd_dialog_login_pwd_edit", "pw123456");
        ((CheckBox) view(d, "ch_dialog_login_cbx")).setChecked(true);
        click(d, "fjd_dialog_phonelogin_ok");
        waitFor(() -> got[0] != null);
        assertEquals(field(r, "uid"), got[0]);
        token = SdkSession.getInstance().getToken();
        return act;
    }

    private static GameMoneyInfo money(float m) {
        GameMoneyInfo i = new GameMoneyInfo();
        i.productName = "60元宝";
        i.productId = "gold60";
        // money is in hundredths, so 1999 shows as 19.99 and 600 as 6.00.
        i.money = m;
        i.gamePayExtra = "extra";
        i.roleId = "role1";
        // nanoTime keeps game order numbers apart between orders in one run.
        i.gameOrderNo = "g" + System.nanoTime();
        return i;
    }

    private static String result(Cb cb) {
        waitFor(() -> cb.r != null);
        return cb.r;
    }

    private static int id(Activity a, String name, String type) {
        return a.getResources().getIdentifier(name, type, a.getPackageName());
    }

    private static String text(Dialog d, String idName) {
        return ((TextView) view(d, idName)).getText().toString();
    }

    private static void checkDialog(Dialog d, String amount) {
        assertEquals(amount, text(d, "fjd_pay_amount"));
        assertEquals("UID：" + SdkSession.getInstance().getCurrentUserId(), text(d, "fjd_pay_uid"));
    }

    /** Lays out the pay list and checks names, icons and which row shows the checked box. */
    private static ListView rows(Activity act, Dialog d, int checked, String suffix) {
        ListView lv = view(d, "fjd_pay_item");
        // ListView makes no child rows before a layout pass, so it is measured and laid out at
        // 1000 by 3000 px, which is room for all four rows.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1000, 3000);
        assertEquals(4, lv.getChildCount());
        for (int i = 0; i < 4; i++) {
            View row = lv.getChildAt(i);
            assertEquals(TYPES[i], ((TextView) row.findViewById(id(act, "fjd_dialog_pay_name", "id"))).getText().toString());
            ImageView c = row.findViewById(id(act, "fjd_dialog_pay_check", "id"));
            String s = i == checked ? "fjd_icon_pay_checkbox_check" : "fjd_icon_pay_checkbox_uncheck";
            // Each check icon is compared by the drawable resource it was created from: the
            // checked icon appears only on the chosen row, and the suffix picks the _box variants.
            assertEquals(id(act, s + suffix, "drawable"), shadowOf(c.getDrawable()).getCreatedFromResId());
        }
        ImageView icon = lv.getChildAt(0).findViewById(id(act, "fjd_dialog_pay_icon", "id"));
        assertEquals(id(act, "fjd_icon_pay_alipay" + suffix, "drawable"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        return lv;
    }

    /** Waits for the pay page, opens it, marks the order paid if asked, closes it; returns the trade id. */
    private static String page(Activity act, boolean paid) {
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(ProxyWebActivity.class.getName(), i.getComponent().getClassName());
        String url = i.getStringExtra(ProxyWebActivity.EXTRA_URL);
        assertTrue(url, url.startsWith(SDK + "pay/page?trade_id="));
        // Everything after the first "=" is the trade id, so a URL ending in ?trade_id=T1 gives
        // T1.
        String tid = url.substring(url.indexOf('=') + 1);
        ActivityController<ProxyWebActivity> c = Robolectric.buildActivity(ProxyWebActivity.class, i).setup();
        if (paid) {
            // Marking the order paid before the page closes makes the result read after closing a
            // success; unpaid orders end in payStatuc=0 or an error message.
            StubServer.markPaid(tid);
        }
        // Pausing, stopping and destroying the page plays the user closing it, after which the
        // tests read the result.
        c.pause().stop().destroy();
        return tid;
    }

    private static RealnameActivity realname(Activity act) {
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(RealnameActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(RealnameActivity.class, i).setup().get();
    }

    private static void press(Activity a, String idName) {
        a.findViewById(id(a, idName, "id")).performClick();
        // Idling runs any work the click posted to the main looper before the caller checks toasts
        // or finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int lastPayType(Activity act) {
        // Read from the cwsdk_sp preferences, where 0 means no type was stored.
        return act.getSharedPreferences("cwsdk_sp", 0).getInt("last_pay_type", 0);
    }

    /** Uncertified user certifies in RealnameActivity (empty fields caught first), then the pay dialog opens. */
    @Test
    public void certify() {
        Activity act = signIn(false);
        assertFalse(SdkSession.getInstance().isAuthed());
        Cb cb = new Cb();
        FjdSdk.onlinePay(act, money(1999), cb);
        Dialog d = dialogWith(act, "fjd_dialog_certification_go");
        click(d, "fjd_dialog_certification_go");
        assertFalse(d.isShowing());
        RealnameActivity ra = realname(act);
        assertEquals(name, ((TextView) ra.findViewById(id(ra, "fjd_dialog_certification_account", "id"))).getText().toString());
        // With both fields empty, the name is checked first and the ID number second; no loading
        // dialog appears and the activity does not finish while a field is missing.
        press(ra, "fjd_dialog_certification_confirm");
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) ra.findViewById(id(ra, "fjd_dialog_certification_realname", "id"))).setText("张三");
        press(ra, "fjd_dialog_certification_confirm");
        assertEquals("请输入您的身份证号", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ra.isFinishing());
        ((EditText) ra.findViewById(id(ra, "fjd_dialog_certification_idnum", "id"))).setText(ADULT);
        press(ra, "fjd_dialog_certification_confirm");
        waitFor(ra::isFinishing);
        assertTrue(SdkSession.getInstance().isAuthed());
        assertTrue(SdkSession.getInstance().isAdult());
        // Certifying clears the static listener, and the pay dialog then opens for the same 19.99
        // order with no result yet.
        assertNull(RealnameActivity.listener);
        checkDialog(dialogWith(act, "fjd_pay_item"), "19.99");
        assertNull(cb.r);
    }

    /** Leaving certification (dialog cancel, or back in RealnameActivity) tells the game and makes no order. */
    @Test
    public void certifyLeft() {
        Activity act = signIn(false);
        Cb cb = new Cb();
        FjdSdk.onlinePay(act, money(1999), cb);
        click(dialogWith(act, "fjd_dialog_certification_cancel"), "fjd_dialog_certification_cancel");
        // Cancelling tells the game at once and starts no activity.
        assertEquals("未完成实名认证", cb.r);
        assertNull(shadowOf(act).getNextStartedActivity());
        cb.r = null;
        FjdSdk.onlinePay(act, money(1999), cb);
        click(dialogWith(act, "fjd_dialog_certification_go"), "fjd_dialog_certification_go");
        RealnameActivity ra = realname(act);
        press(ra, "ch_dialog_info_goback");
        assertTrue(ra.isFinishing());
        assertEquals("未完成实名认证", cb.r);
        assertNull(RealnameActivity.listener);
        assertFalse(SdkSession.getInstance().isAuthed());
        int list = id(act, "fjd_pay_item", "id");
        // No shown dialog holds the pay list, so no pay dialog opened after leaving.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull(d.findViewById(list));
        }
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    /** FjdPayDialog: amount, uid, four types; the chosen type's paid order reaches the game, GDT and AppLog; close cancels. */
    @Test
    public void payDialog() {
        Activity act = signIn(true);
        SdkSession.getInstance().setChannelInfo(new ChannelInfo(0x30));
        Cb cb = new Cb();
        FjdSdk.onlinePay(act, money(1999), cb);
        Dialog d = dialogWith(act, "fjd_pay_item");
        checkDialog(d, "19.99");
        ListView lv = rows(act, d, 0, "");
        // Clicking row 1 moves the check to it, so this order is type 2.
        lv.getChildAt(1).performClick();
        rows(act, d, 1, "");
        click(d, "ch_dialog_bound_btn_ok");
        String tid = page(act, true);
        assertFalse(d.isShowing());
        assertEquals(2, lastPayType(act));
        assertEquals("ok " + tid, result(cb));
        // The result reaches the game on the main looper.
        assertTrue(cb.main);
        // Each of the two log tags gets one purchase entry for the 1999 order, and the stored
        // order id reads empty after the paid order.
        assertEquals("action PURCHASE {\"value\":1999,\"channel\":\"yyb\"}", ShadowLog.getLogsForTag("GDTAction").get(0).msg);
        assertEquals("purchase alipay true 19", ShadowLog.getLogsForTag("GameReportHelper").get(0).msg);
        assertEquals("", DataStorage.readOrderid(act));
        cb.r = null;
        FjdSdk.onlinePay(act, money(1999), cb);
        d = dialogWith(act, "fjd_pay_item");
        // The back button cancels: the game gets the cancel message and no page opens.
        click(d, "ch_dialog_info_goback");
        assertFalse(d.isShowing());
        assertEquals("支付取消", result(cb));
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    /** Errors: a refused trade/create shows its message and opens nothing (the box dialog's pay button works again); a failed trade/search tells the game. */
    @Test
    public void orderErrors() {
        Activity act = signIn(true);
        Cb cb = new Cb();
        // An amount of 0 is the order that trade/create refuses here.
        FjdSdk.onlinePay(act, money(0), cb);
        Dialog d = dialogWith(act, "fjd_pay_item");
        click(d, "ch_dialog_bound_btn_ok");
        waitFor(() -> "金额错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        assertNull(shadowOf(act).getNextStartedActivity());
        assertNull(cb.r);
        new FjdPayDialogBox(act, money(0)).show();
        Dialog b = dialogWith(act, "fjd_pay_item");
        // Clears the toast from the first refusal; otherwise the same text would satisfy the wait
        // before this click is answered.
        ShadowToast.reset();
        click(b, "ch_dialog_bound_btn_ok");
        waitFor(() -> "金额错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(b, "ch_dialog_bound_btn_ok").isEnabled()); // the user can try again
        b.dismiss();
        FjdSdk.onlinePay(act, money(600), cb);
        click(dialogWith(act, "fjd_pay_item"), "ch_dialog_bound_btn_ok");
        // Waiting for the page to start makes sure the order exists before the session is logged
        // out.
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        // Logging out with the saved token makes the check after the unpaid page close fail, and
        // the game receives that failure as its message.
        StubServer.post(SDK + "logout", "app_id=1001&uid=" + SdkSession.getInstance().getCurrentUserId() + "&token=" + token);
        page(act, false);
        assertEquals("登录已失效", result(cb));
    }

    /** With is_spring in the init reply, onlinePay shows FjdPayDialog2; a pay row orders and an unpaid page close reports payStatuc=0. */
    @Test
    public void springSwitch() {
        Activity act = signIn(true);
        // Init runs under app id 1002 so its reply switches onlinePay to the spring dialog; the
        // finally block puts back 1001, which the registrations here use, even if init fails.
        SdkSession.getInstance().setAppId(1002); // the stand-in's spring-pay app
        boolean[] inited = new boolean[1];
        try {
            // The init callback sets inited, and waiting on it makes sure the reply is applied
            // before onlinePay.
            FjdSdk.init(act, false, FjdSdk.PORTRAIT, () -> inited[0] = true);
            waitFor(() -> inited[0]);
        } finally {
            SdkSession.getInstance().setAppId(1001);
        }
        Cb cb = new Cb();
        FjdSdk.onlinePay(act, money(600), cb);
        unpaidRow(act, cb, "pay_wechat_layout", 3);
    }

    /** Game-shown FjdPayDialogBox (box list, paid order) and FjdPayDialogSpring (pay rows, unpaid order). */
    @Test
    public void gameDialogs() {
        Activity act = signIn(true);
        Cb cb = new Cb();
        // These dialogs are shown by the game rather than by onlinePay, so results reach cb only
        // through PayCtrl's game callback.
        PayCtrl.setCpCallBack(cb);
        new FjdPayDialogBox(act, money(1999)).show();
        Dialog d = dialogWith(act, "fjd_pay_item");
        checkDialog(d, "19.99");
        ListView lv = rows(act, d, 0, "_box");
        // Row 3 on the box list is type 4, and its icons use the _box drawables.
        lv.getChildAt(3).performClick();
        rows(act, d, 3, "_box");
        click(d, "ch_dialog_bound_btn_ok");
        String tid = page(act, true);
        assertEquals(4, lastPayType(act));
        assertEquals("ok " + tid, result(cb));
        cb.r = null;
        new FjdPayDialogSpring(act, money(600)).show();
        // The pay_alipay_code_layout row orders type 2.
        unpaidRow(act, cb, "pay_alipay_code_layout", 2);
    }

    /** The 6.00 product dialog (layout pay_total2): a pay row orders that type, an unpaid page close reports payStatuc=0. */
    private void unpaidRow(Activity act, Cb cb, String row, int type) {
        Dialog d = dialogWith(act, row);
        checkDialog(d, "6.00");
        assertEquals("60元宝", text(d, "fjd_pay_product"));
        // Clicking the row itself orders that pay type.
        click(d, row);
        page(act, false);
        // The row click stored its type as last_pay_type before the page opened.
        assertEquals(type, lastPayType(act));
        assertEquals("payStatuc=0", result(cb));
    }

    /** PayCtrl delivers a result reported on a worker thread to the game on the main thread. */
    @Test
    public void payCtrlMainThread() throws Exception {
        Cb cb = new Cb();
        PayCtrl.setCpCallBack(cb);
        // The result is reported from a worker thread, and join waits for it to finish; cb is
        // still empty until the main looper runs, so delivery is posted there.
        Thread t = new Thread(() -> PayCtrl.payResultCallBack("T9", true));
        t.start();
        t.join();
        assertNull(cb.r);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok T9", cb.r);
        assertTrue(cb.main);
        // A failure message takes the same route and arrives unchanged on the main looper.
        t = new Thread(() -> PayCtrl.payResultCallBack("payStatuc=0", false));
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("payStatuc=0", cb.r);
        assertTrue(cb.main);
    }
}
