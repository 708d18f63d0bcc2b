/*
 * Final step of a password reset: it takes the new password twice, checks it, and posts it with
 * the phone number and verification code given to the constructor. The three visibility toggles
 * keep a boolean per field that is flipped on each tap. On success the matching locally saved
 * account gets the new password, the dialog closes, and `parent` runs. On failure the dialog stays
 * open. The back button also closes the dialog and runs `parent`, so the caller always gets
 * control back the same way.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.local.UserDBHelper;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

public class FindPwdDialog extends BaseDialog {

    /**
     * Verification code from the constructor, sent unchanged as the "code" parameter of the reset
     * request.
     */
    String code;
    /**
     * Phone number the reset applies to. It is sent as "mobile" and also used to pick which saved
     * account to update.
     */
    String phone;
    /**
     * Run after this dialog is dismissed, both on back and on a successful reset, so the caller
     * can show its own UI again.
     */
    Runnable parent;

    EditText editNewPwd;
    EditText editConfirmPwd;
    ImageView pwdShow;
    ImageView pwdConfirmShow;
    /**
     * True while the new-password field shows plain text. It starts false, so the first tap
     * reveals the text and switches the icon to the hide variant.
     */
    private boolean ispwdShow;
    /**
     * Same toggle state as ispwdShow, kept separately for the confirm field so each field can be
     * revealed on its own.
     */
    private boolean isConfirmShow;

    public FindPwdDialog(Activity activity, Runnable parent,String phoneNum, String code) {
        super(activity);
        this.parent = parent;
        this.phone = phoneNum;
        this.code = code;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_findpwd";
    }

    @Override
    public void initView() {
        TextView tvPhone = (TextView) findView("fjd_dialog_certification_account");
        // The bound number is passed through SocialHelper.getMosaicPhone before display instead of
        // being shown as typed.
        tvPhone.setText("您绑定的手机号码为：" + SocialHelper.getMosaicPhone(phone));
        editNewPwd = (EditText) findView("fjd_dialog_findpwd_newpsd");
        editConfirmPwd = (EditText) findView("fjd_dialog_findpwd_confirmPwd");
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before parent runs, so the caller's UI is not shown
                // under this dialog.
                dismissDialog();
                parent.run();
            }
        });
        pwdShow = (ImageView)findView("fjd_dialog_findpwd_newpsd_show");
        pwdShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ispwdShow) {
                    ispwdShow = true;
                    pwdShow.setImageResource(ViewUtil.getDrawableRs(activity,"fjd_icon_hidepwd2"));
                    editNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    ispwdShow = false;
                    pwdShow.setImageResource(ViewUtil.getDrawableRs(activity,"fjd_icon_showpwd2"));
                    editNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        pwdConfirmShow = (ImageView)findView("fjd_dialog_findpwd_confirmPwd_show");
        pwdConfirmShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isConfirmShow) {
                    isConfirmShow = true;
                    pwdConfirmShow.setImageResource(ViewUtil.getDrawableRs(activity,"fjd_icon_hidepwd2"));
                    editConfirmPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    isConfirmShow = false;
                    pwdConfirmShow.setImageResource(ViewUtil.getDrawableRs(activity,"fjd_icon_showpwd2"));
                    editConfirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        findView("fjd_dialog_certification_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPwd = editNewPwd.getText().toString();
                String confirmPwd = editConfirmPwd.getText().toString();
                // Checks run in order: empty new password, empty confirm, mismatch. Only input
                // that passes all three reaches commit. Nothing is trimmed, so "abc " and "abc"
                // count as different.
                if (TextUtils.isEmpty(newPwd)) {
                    Toast.makeText(activity,"请输入新密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(confirmPwd)) {
                    Toast.makeText(activity,"请再次输入新密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!newPwd.equals(confirmPwd)) {
                    Toast.makeText(activity,"两次密码不一致",Toast.LENGTH_SHORT).show();
                    return;
                }
                commit(newPwd);
            }
        });
    }

    /**
     * Sends the reset request. The loading indicator started here is stopped in both callbacks, so
     * it never outlives the request.
     */
    private void commit(final String pwd) {
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setUrl("https://api.sdk-host.example/h5/sms/resetpwd");
        params.setKV("mobile",phone);
        params.setKV("code",code);
        params.setKV("passwd",pwd);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                LoadingDialog.stop();
                Toast.makeText(activity,"操作成功",Toast.LENGTH_SHORT).show();
                // 新密码属于绑定该手机号的帐号:当前帐号绑定了它就是当前帐号,否则是以手机号为名的帐号
                AccountEntry entry = SdkSession.getInstance().getAccountEntry();
                // Example: if the session entry's boundMobile equals phone, the current user name
                // is the key. If the entry is null or bound to another number, phone itself is the
                // key.
                String owner = entry != null && phone.equals(entry.boundMobile) ? SdkSession.getInstance().getUserName() : phone;
                LoginUserInfo user = UserDBHelper.getUser(activity, owner);
                // If no saved account matches the key, nothing is written locally; the server-side
                // change has still happened.
                if (user != null) {
                    user.passwd = pwd;
                    UserDBHelper.updateUser(activity,user);
                }
                dismissDialog();
                parent.run();
            }

            @Override
            public void failed(int code, String error) {
                // On failure the server's error text is shown and the dialog stays open, so the
                // user can correct the input and submit again.
                LoadingDialog.stop();
                Toast.makeText(activity,error,Toast.LENGTH_SHORT).show();
            }
        });
    }
}
