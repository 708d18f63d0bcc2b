/*
 * Shows the phone-number login dialog and starts the SMS login flow. It also offers a dropdown of
 * saved phone accounts, links to the user agreement and privacy policy, a switch to account login,
 * and an optional TapTap login. initDialog binds the views, reads a TapTap id from manifest
 * meta-data, and pre-fills the phone field from the saved user list or from the constructor's
 * number. The login button checks agreement consent and the number format, then sends an SMS
 * through SendSmsTask and hands over to PhoneCodeDialog2. TapTap login authorizes with the TapTap
 * SDK, exchanges the token through LoginRequestApi, and reports the result through the base
 * dialog's callbackSuccess or callbackFailed.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.init.AgreenmentTipDialog;
import com.mellevia.sdk.moduel.phone.PhoneCodeDialog2;
import com.mellevia.sdk.moduel.phone.SendSmsTask;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ApkUtil;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.utils.VerifyFormatUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.qq.gdt.action.ActionUtils;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 手机号登录页面
 */
public class LoginPhoneDialog extends BaseLoginDialog implements View.OnClickListener {

    private LinearLayout imgClose;
    private EditText editUser;
    private ImageView imgOperate;
    private Button btnLogin;
    private ImageView switchLogin;
    private TextView userProtal;
    private TextView privateProtal;
    private View rlAnchor;
    private PopupWindow popupWindow;
    private ListView lv_group;
    private boolean isPwdShowing = false;
    /**
     * After initDialog, holds only the saved users whose names pass VerifyFormatUtil.isPhoneNum,
     * or null. The dropdown adapter and the item-click handler both index into this same list.
     */
    private List<LoginUserInfo> listUsers;
    private UserListAdapter myBaseAdapter;
    private String lastLoginPasswd;
    private String phoneNum;
    private CheckBox cbx;
    private static final String SPECIAL_PWD = "###pwd###";
    /**
     * Static, so one value is shared by all instances. dismiss sets it to null so it does not
     * outlive the dialog that used it.
     */
    public static FindAccountCallback findAccountCallback;
    /**
     * Stays null if the meta-data lookup fails, and becomes "" if the key is absent. Both hide the
     * TapTap button, and a non-empty value must be "first,second" for tapLogin to proceed.
     */
    private String tapTapId;
    private ImageView taptapLayout;

    public LoginPhoneDialog(Activity activity, LoginCallBack callback) {
        super(activity, callback, ViewUtil.getLayoutRs(activity, "fjd_dialog_login_phone"));
    }

    /**
     * A non-empty phoneNum given here replaces the pre-filled saved account in initDialog, because
     * it is applied last.
     */
    public LoginPhoneDialog(Activity activity, String phoneNum, LoginCallBack callback) {
        super(activity, callback, ViewUtil.getLayoutRs(activity, "fjd_dialog_login_phone"));
        this.phoneNum = phoneNum;

    }

    @Override
    protected void initDialog() {
        // A failure here is only printed, and view setup continues with tapTapId still null.
        try {
            ApplicationInfo ai = activity.getApplication().getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            tapTapId = bundle.containsKey("FJD_TapTap_ID") ? bundle.getString("FJD_TapTap_ID", "") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        rlAnchor = getView("ch_dialog_login_anchor");
        editUser = (EditText) getView("fjd_dialog_login_phone_edit");
        imgOperate = (ImageView) getView("fjd_dialog_login_phone_pull");
        btnLogin = (Button) getView("fjd_dialog_phonelogin_ok");
        imgClose = (LinearLayout) getView("fjd_dialog_login_close");
        imgClose.setOnClickListener(this);
        switchLogin = (ImageView) getView("fjd_dialog_phonelogin_swith");
        switchLogin.setOnClickListener(this);
        cbx = (CheckBox) getView("ch_dialog_login_cbx");
        userProtal = (TextView) getView("fjd_dialog_phonelogin_useragreement");
        userProtal.setOnClickListener(this);
        privateProtal = (TextView) getView("fjd_dialog_phonelogin_private");
        privateProtal.setOnClickListener(this);
        imgOperate.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        taptapLayout = (ImageView) getView("fjd_dialog_login_taptap");
        taptapLayout.setOnClickListener(this);
        if (TextUtils.isEmpty(tapTapId)) {
            taptapLayout.setVisibility(View.GONE);
        }


        // Saved accounts whose names are not phone numbers are filtered out, because this dialog
        // only logs in by phone. If none remain, the list is empty and the dropdown arrow is
        // hidden.
        listUsers = session.getUserList();
        if (listUsers != null&&listUsers.size()>0) {
            List<LoginUserInfo> temp = new ArrayList<>();
            for (LoginUserInfo info : listUsers) {
                String name = info.userName;
                if (VerifyFormatUtil.isPhoneNum(name)) {
                    temp.add(info);
                }
            }
            listUsers = temp;
        }
        if (listUsers == null || listUsers.size() == 0) {
            imgOperate.setVisibility(View.GONE);
        } else {
            // The first saved phone account becomes the default input, along with its stored
            // password.
            editUser.setText(listUsers.get(0).userName);
            lastLoginPasswd = listUsers.get(0).passwd;
            imgOperate.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(phoneNum)) {
            editUser.setText(phoneNum);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgOperate) {
            operate();
        } else if (v == imgClose) {
            // The caller is told about the cancel before the dialog goes away, through the base
            // class's callbackFailed.
            callbackFailed("取消登录");
            dismiss();
        } else if (v == switchLogin) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            // This dialog is dismissed and a new account-login dialog takes over the same
            // callback.
            dismiss();
            new LoginAccountDialog(activity, callback).show();
        } else if (v == btnLogin) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            login();
        } else if (v == userProtal) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            String url = SdkSession.getInstance().getUserDoc();
            if (!TextUtils.isEmpty(url)) {
                ProxyWebActivity.openWebView(activity, url, new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                // The dialog is hidden rather than dismissed, so the runnable given to openWebView
                // can show this same dialog again with its input kept. An empty URL only shows a
                // toast.
                dialog.hide();
            } else {
                Toast.makeText(activity, "还未配置用户协议", Toast.LENGTH_SHORT).show();
            }

        } else if (v == privateProtal) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }

            String url = SdkSession.getInstance().getPrivateDoc();
            if (!TextUtils.isEmpty(url)) {
                ProxyWebActivity.openWebView(activity, url, new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                dialog.hide();
            } else {
                Toast.makeText(activity, "还未配置隐私政策", Toast.LENGTH_SHORT).show();
            }


        } else if (v == taptapLayout) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }

            tapLogin(tapTapId);
        }
    }

    /**
     * taptap登录
     *
     * @param clientId
     */
    private void tapLogin(String clientId) {
        // Reads the meta-data value "a,b" as two parts, and initialises the TapTap SDK with part
        // one and part two as the first two option arguments. A value with no comma stops here
        // with a toast.
        String versionName = ApkUtil.getCurrentVersionName(activity);
        Log.d("taptap", "TapTap start Login" + versionName);
        if (!clientId.contains(",")) {
            Toast.makeText(activity, "tap参数有误", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] parts = clientId.split(",");
        TapTapSdkOptions options = new TapTapSdkOptions(parts[0], parts[1], 0, "default", versionName, false);
        TapTapSdk.init(activity, options);
        // If a TapTap account is already signed in, its access token's kid and mac key go straight
        // to the server exchange, so no new authorization screen is shown.
        if (TapTapLogin.getCurrentTapAccount() != null) {
            Log.d("taptap", "TapTap already Login");
            //如果之前已经授权过，则不需要重复授权，可以直接使用已有的token进行业务请求。
            doTapLogin(TapTapLogin.getCurrentTapAccount().getAccessToken().getKid(), TapTapLogin.getCurrentTapAccount().getAccessToken().getMacKey());
        } else {
            // Requests the "basic_info" and "public_profile" scopes. Cancel and failure are only
            // logged, and the dialog stays open for another attempt.
            TapTapLogin.loginWithScopes(activity, new String[]{"basic_info", "public_profile"}, new TapTapCallback<TapTapAccount>() {

                @Override
                public void onSuccess(TapTapAccount tapTapAccount) {
                    doTapLogin(tapTapAccount.getAccessToken().getKid(), tapTapAccount.getAccessToken().getMacKey());
                }

                @Override
                public void onCancel() {
                    Log.d("taptap", "TapTap authorization cancelled");
                }

                @Override
                public void onFail(@NotNull TapTapException e) {
                    Log.d("taptap", "TapTap authorization failed. cause: " + e.getMessage());

                }
            });
        }

    }

    /**
     * taptap登录
     *
     * @param accessToken
     * @param macKey
     */
    private void doTapLogin(String accessToken, String macKey) {
        // The loading dialog started here is stopped on both server outcomes, before the dialog is
        // dismissed or the error toast appears.
        LoadingDialog.start(activity);
        LoginRequestApi.loginTapTap(accessToken, macKey, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                LogUtil.debugLog("logResult" + result);
                LoadingDialog.stop();
                doSuccess(result);
                if (!TextUtils.isEmpty(result)) {
                    if ("1".equals(result)) {
                    }
                }

            }

            private void doSuccess(String result) {
                LoginPhoneDialog.this.dismiss();
                // User name, id and token are read from the session after loginTapTap returns, so
                // they reflect the account that just logged in.
                LoginPhoneDialog.this.callbackSuccess(session.getUserName(), session.getCurrentUserId(), session.getToken());

            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                CWToast.show(activity, "进入游戏失败：" + error);
                // On failure the dialog stays open, and the failure is also reported to the caller
                // through callbackFailed.
                LoginPhoneDialog.this.callbackFailed(error);


            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the shared static callback whenever this dialog closes, whatever path closed it.
        findAccountCallback = null;
    }


    /**
     * 登录
     */
    private void login() {
        //check的mobile协议
        if (!cbx.isChecked()) {
            // Without consent, a tip dialog is shown. Its runnable ticks the box and calls login
            // again, and that call passes this check because the box is now checked.
            new AgreenmentTipDialog(activity, new Runnable() {
                @Override
                public void run() {
                    cbx.setChecked(true);
                    login();
                }
            }).showDialog();
            return;
        }
        // Surrounding spaces are trimmed before validation, so " 138… " is checked and sent as the
        // trimmed number.
        String phoneNum = editUser.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            CWToast.show(activity, "请输入手机号码");
            return;
        }
        if (!VerifyFormatUtil.isPhoneNum(phoneNum)) {
            CWToast.show(activity, "请输入正确的手机号码");
            return;
        }

        sendMsg(phoneNum);
    }

    /**
     * 发送短信
     */
    private void sendMsg(final String phoneNum) {
        // With no network, a toast is shown and no SMS task is created.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            CWToast.show(activity, "请检查您当前的网络");
            return;
        }
        //启动短信发送
        SendSmsTask task = new SendSmsTask(activity, phoneNum, 1, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                // Only after the SMS is sent does this dialog close, and PhoneCodeDialog2
                // continues with the same number, type 1 and callback.
                dismiss();
                new PhoneCodeDialog2(activity, phoneNum, 1, callback).show();
            }

            @Override
            public void failed(int code, String errorMsg) {

            }
        });
        task.execute();

    }

    /**
     * 手机号快捷登录登录
     *
     * @param userName
     * @param passwd
     */
    private void doPhoneLogin(final String userName, final String passwd) {
        LoadingDialog.start(activity);

        LoginRequestApi.phoneRegister(userName, passwd, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                LoadingDialog.stop();
                doSuccess();
                LogUtil.debugLog("phoneLoginResult" + result);
                if (!TextUtils.isEmpty(result)) {
                    if ("1".equals(result)) {
                        // Tests bit 0x20 (32) of the channel id. For example, id 33 gives 33 & 32
                        // = 32, so the register event is sent, while id 17 gives 0 and nothing is
                        // sent.
                        if ((SdkSession.getInstance().getChannelInfo().getChannelID() & 0x20) == 32) {
                            ActionUtils.onRegister("Mobile", true);
                        }
                    }
                }

            }

            private void doSuccess() {
                LoginPhoneDialog.this.dismiss();
                LoginPhoneDialog.this.callbackSuccess(userName, session.getCurrentUserId(), session.getToken());

            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                CWToast.show(activity, "进入游戏失败：" + error);

            }
        });


    }


    private void operate() {

        showPopUp();

    }

    private void showPopUp() {
        // The arrow points up while the list is open. The dismiss listener below sets it back to
        // the down arrow.
        imgOperate.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_dialog_arrow_up2"));
        View contentView = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "cw_dialog_login_pop_list"), null);
        lv_group = contentView.findViewById(ViewUtil.getIdRs(activity, "ch_pop_list"));
        // A new adapter is built over listUsers on each open, so the dropdown reflects the list as
        // it is now.
        myBaseAdapter = new UserListAdapter(activity, listUsers, new UserListAdapter.DeleteListener() {

            @Override
            public void delete(String userName, boolean noMoreUser) {
                // If the deleted account is the one currently typed, the input is cleared.
                String inputUserName = editUser.getText().toString();
                if (!TextUtils.isEmpty(inputUserName) && inputUserName.equals(userName)) {
                    editUser.setText("");
                }

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // With no accounts left, the arrow is set INVISIBLE, which keeps its layout space.
                // Otherwise the input falls back to whatever is now first in listUsers.
                if (noMoreUser) {
                    imgOperate.setVisibility(View.INVISIBLE);
                } else {
                    if (listUsers != null && listUsers.size() > 0) {
                        String name = listUsers.get(0).userName;
                        lastLoginPasswd = listUsers.get(0).passwd;
                        editUser.setText(name);
                        if (!TextUtils.isEmpty(lastLoginPasswd)) {
                        }
                    }
                }

            }
        });
        String username = editUser.getText().toString().trim();
        // The entry that matches the current input is marked as selected in the list.
        myBaseAdapter.setSelected(username);
        lv_group.setAdapter(myBaseAdapter);
        // 1、view 2、宽度 3、高度
        popupWindow = new PopupWindow(contentView, rlAnchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置可获取焦点
        popupWindow.setFocusable(true);
        //设置外部不可触摸
        popupWindow.setOutsideTouchable(false);
        //设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        // 弹出框的位置
        //显示在指定控件正下方
        popupWindow.showAsDropDown(rlAnchor);
        // The popup is anchored under rlAnchor with the anchor's current width. It takes focus and
        // ignores outside touches, and its fully transparent background lets the list layout draw
        // its own look.
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgOperate.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_dialog_arrow_down2"));
            }
        });


        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into listUsers because the adapter was given that
                // same list. The chosen name and its password are loaded, and the popup is then
                // closed.
                String name = listUsers.get(position).userName;
                editUser.setText(name);
                lastLoginPasswd = listUsers.get(position).passwd;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 处理焦点状态
     */
    private void handleFocus() {
        String account = editUser.getText().toString();
        if (!account.isEmpty()) {
            editUser.clearFocus();
        } else {
            editUser.requestFocus();
        }
    }

    /**
     * 获取Drawable资源
     *
     * @param name
     * @return
     */
    private int getDrawableId(String name) {
        return ViewUtil.getDrawableRs(activity, name);
    }

    /**
     * 查找账户的回调
     */
    public interface FindAccountCallback {
        void findAccount(String account);
    }
}
