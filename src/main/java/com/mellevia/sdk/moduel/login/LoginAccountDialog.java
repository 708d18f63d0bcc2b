/*
 * Runs the username-and-password login dialog and links it to the other login flows. initDialog
 * binds views by resource name and pre-fills the username from the first saved account in session.
 * onClick sends each tapped view to its action, and most actions are guarded by
 * ClickUtil.isOnceClick. Account login and one-tap account creation both require the agreement
 * checkbox, show LoadingDialog around a LoginRequestApi call, and on success dismiss the dialog
 * and report through callbackSuccess. The saved-account dropdown is a PopupWindow below rlAnchor,
 * built from listUsers, and its selections and deletions rewrite editUser, editPwd and
 * lastLoginPasswd.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.ForgetPwdDialog;
import com.mellevia.sdk.moduel.floatview.ZaixianKefuDialog;
import com.mellevia.sdk.moduel.init.AgreenmentTipDialog;
import com.mellevia.sdk.moduel.phone.MsgCountDown;
import com.mellevia.sdk.moduel.phone.SendSmsTask;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.DeviceUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.List;

/**
 * 登录弹窗，用户名和密码
 */
public class LoginAccountDialog extends BaseLoginDialog implements View.OnClickListener{
    private EditText editUser;
    private EditText editPwd;
    private ImageView llShowpwd;
    private Button btnLogin;
    private CheckBox cbx;
    /**
     * False while the password is masked; only llShowpwd clicks flip it, together with the icon
     * and the transformation method.
     */
    private boolean isPwdShowing = false;
    private TextView tvForget;
    private TextView tvRegist;
    private TextView tvKefu;
    private TextView tvFastLogin;
    private ImageView imgBack;
    private ImageView imgOperate;
    private View rlAnchor;
    private TextView userProtal;
    private TextView privateProtal;

    private ListView lv_group;
    /**
     * Read once from session in initDialog and may be null or empty; entry 0 is the account
     * pre-filled on open and after a deletion.
     */
    private List<LoginUserInfo> listUsers;
    private UserListAdapter myBaseAdapter;

    /**
     * Set whenever a saved account is chosen, but never written into editPwd; login reads the
     * password only from the input field.
     */
    private String lastLoginPasswd;//上一次登录的密码
    private PopupWindow popupWindow;
    /**
     * Static, so one value is shared by every instance; dismiss resets it to null.
     */
    public static FindAccountCallback findAccountCallback;

    public LoginAccountDialog(Activity activity, LoginCallBack callback) {
        super(activity, callback, ViewUtil.getLayoutRs(activity, "fjd_dialog_login_account") );

    }

    @Override
    protected void initDialog() {

        rlAnchor = getView("ch_dialog_login_anchor");
        llShowpwd = (ImageView)getView("fjd_dialog_login_pwd_show");
        llShowpwd.setOnClickListener(this);
        imgOperate =  (ImageView)getView("fjd_dialog_login_account_pull");
        imgOperate.setOnClickListener(this);
        editUser = (EditText)getView("fjd_dialog_login_account_edit");
        editPwd = (EditText)getView("fjd_dialog_login_pwd_edit");
        btnLogin = (Button)getView("fjd_dialog_phonelogin_ok");
        btnLogin.setOnClickListener(this);
        tvForget = (TextView)getView("fjd_dialog_accountlogin_forget");
        tvForget.setOnClickListener(this);
        tvRegist = (TextView)getView("fjd_dialog_accountlogin_regist");
        tvRegist.setOnClickListener(this);
        tvFastLogin = (TextView)getView("fjd_dialog_accountlogin_auto");
        tvFastLogin.setOnClickListener(this);
        tvKefu = (TextView)getView("fjd_dialog_login_kefu");
        tvKefu.setOnClickListener(this);
        imgBack = (ImageView)getView("fjd_dialog_login_close");
        imgBack.setOnClickListener(this);

        //获取用户名列表
        listUsers = session.getUserList();
        // With no saved accounts the dropdown arrow is removed (GONE); otherwise the first
        // account's name is filled in while the password field stays empty.
        if (listUsers!=null&&listUsers.size()!=0) {
            editUser.setText(listUsers.get(0).userName);
            lastLoginPasswd = listUsers.get(0).passwd;
            imgOperate.setVisibility(View.VISIBLE);
        }else{
            imgOperate.setVisibility(View.GONE);
        }

        // Agreement checkbox; login and createAccount both refuse to proceed until it is checked.
        cbx = (CheckBox)getView("ch_dialog_login_cbx");


        userProtal = (TextView)getView("fjd_dialog_phonelogin_useragreement");
        userProtal.setOnClickListener(this);
        privateProtal = (TextView)getView("fjd_dialog_phonelogin_private");
        privateProtal.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Views are matched by reference; the arrow, close and show-password views skip the
        // once-click guard.
        if (v == imgOperate){

            operate();

        }else if (v == imgBack){

            // Closing swaps to LoginPhoneDialog with the same callback, so the login callback is
            // not told anything here.
            dismiss();
            new LoginPhoneDialog(activity,callback).show();

        }else if (v == tvForget){
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            forget();
        }else if (v == btnLogin){
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            login();
        }else if (v == tvFastLogin){
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            createAccount();
        }else if (v == llShowpwd){

            if (!isPwdShowing) {
                isPwdShowing = true;
                llShowpwd.setImageResource(getDrawableId("fjd_icon_hidepwd2"));
                editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                isPwdShowing = false;
                llShowpwd.setImageResource(getDrawableId("fjd_icon_showpwd2"));
                editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

        }else if (v == tvKefu){
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            // hideDialog is used instead of dismiss, so findAccountCallback survives, and this
            // instance is passed to ZaixianKefuDialog.
            hideDialog();
            new ZaixianKefuDialog(activity,this).showDialog();

        }else if (v==tvRegist){
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            dismiss();
            new LoginRegistDialog(activity,callback).show();
        }else if (v==userProtal){
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            final String url = SdkSession.getInstance().getUserDoc();
            // An empty URL shows a toast instead; otherwise the page opens and this dialog is
            // hidden until the Runnable shows it again.
            if (!TextUtils.isEmpty(url)) {
                ProxyWebActivity.openWebView(activity, url, new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                dialog.hide();
            } else {
                Toast.makeText(activity, "还未配置用户协议", Toast.LENGTH_SHORT).show();
            }
        }else if (v==privateProtal){
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            final String url = SdkSession.getInstance().getPrivateDoc();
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
        }

    }

    @Override
    public void dismiss() {
        // Every dismiss path, including a successful login, also clears the shared static
        // callback.
        super.dismiss();
        findAccountCallback = null;
    }

    private void login(){
        // When unchecked, the tip dialog's Runnable checks the box and calls login again, which
        // now passes this gate and continues with the current input.
        if (!cbx.isChecked()){
            new AgreenmentTipDialog(activity, new Runnable() {
                @Override
                public void run() {
                    cbx.setChecked(true);
                    login();
                }
            }).showDialog();
            return;
        }

        // Both values are trimmed, so a password of only spaces becomes empty and is rejected
        // below.
        String userName = editUser.getText().toString().trim();
        String password = editPwd.getText().toString().trim();

        // 仅处理账号密码登录类型
        if (loginType == 1){
            if (TextUtils.isEmpty(userName)){
                CWToast.show(activity,"用户名不能为空");
                return;
            }
            if (TextUtils.isEmpty(password)){
                CWToast.show(activity,"密码不能为空");
                return;
            }

            // The soft keyboard is hidden before the loading dialog appears.
            DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwd);

            doLogin(userName,password);
        }
    }

    private void doLogin(final String userName, String passwd) {
        // Started here and stopped in both success and failed, so every outcome closes it.
        LoadingDialog.start(activity);
        LoginRequestApi.loginNormal(userName, passwd, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                LogUtil.debugLog("logResult"+result);
                LoadingDialog.stop();
                // Any success result dismisses and reports; the name is the trimmed input, while
                // user id and token are read from session at that moment.
                doSuccess(result);
                if (!TextUtils.isEmpty(result)){
                    if ("1".equals(result)){

                    }
                }
            }


            private void doSuccess(String result) {
                dismiss();
                callbackSuccess(userName, session.getCurrentUserId(), session.getToken());
            }

            @Override
            public void failed(int code, String error) {
                // On failure the dialog stays open for another attempt, and the caller also
                // receives the error.
                LoadingDialog.stop();
                CWToast.show(activity, "进入游戏失败：" + error);
                callbackFailed(error);
            }
        });
    }

    private void createAccount(){
        // Same agreement gate as login: the tip's Runnable checks the box and retries.
        if (!cbx.isChecked()){
            new AgreenmentTipDialog(activity, new Runnable() {
                @Override
                public void run() {
                    cbx.setChecked(true);
                    createAccount();
                }
            }).showDialog();

            return;
        }
        LoadingDialog.start(activity);

        // No input field is used; the account comes entirely from the request.
        LoginRequestApi.loginRegisterAuto( new IRequestListener<String>() {
            @Override
            public void success(String result) {
                LogUtil.debugLog("logResult"+result);
                LoadingDialog.stop();
                doSuccess();
                if (!TextUtils.isEmpty(result)){
                    if ("1".equals(result)){

                    }
                }
            }


            private void doSuccess( ) {
                dismiss();
                // The user typed no name, so the name reported comes from session.
                callbackSuccess(session.getUserName(), session.getCurrentUserId(), session.getToken());
            }

            @Override
            public void failed(int code, String error) {
                // Unlike doLogin, a failure here only shows a toast; callbackFailed is not called
                // and the dialog stays open.
                LoadingDialog.stop();
                CWToast.show(activity, "进入游戏失败：" + error);
            }
        });
    }


    private void operate() {
        showPopUp();
    }


    private void forget(){
        // dialog.dismiss is called directly rather than this.dismiss, so findAccountCallback is
        // kept; the Runnable shows the same dialog again when ForgetPwdDialog returns.
        dialog.dismiss();
        ForgetPwdDialog forgetDialog = new ForgetPwdDialog(activity, new Runnable() {
            @Override
            public void run() {
                dialog.show();

            }
        });
        forgetDialog.showDialog();
    }


    /**
     * 发送验证码
     * @param phoneNum
     */
    private void sendMsg(String phoneNum){
        // Without a network the request is never created.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            CWToast.show(activity, "请检查您当前的网络");
            return;
        }

        SendSmsTask task = new SendSmsTask(activity, phoneNum, 1, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                // The send time is recorded first so updateSmsCount counts down from it.
                MsgCountDown.setCurrentTime();
                updateSmsCount();
            }

            @Override
            public void failed(int code, String errorMsg) {

            }
        });
        task.execute();
    }

    /**
     * 刷新验证码
     */
    private void updateSmsCount(){
        // The countdown chain stops once the dialog is gone or hidden, or when loginType is not 3.
        if (dialog==null||!dialog.isShowing()){
            return;
        }
        if (loginType != 3){
            return;
        }
        // Whole seconds since the last send; e.g. 15 s elapsed shows "45s" and rechecks in 1 s,
        // and after 60 s the button is enabled again.
        int value = (int) ((System.currentTimeMillis() - MsgCountDown.getLastTime()) / 1000);
        if (value>59) {
            tvForget.setEnabled(true);
            tvForget.setText("发送验证码");
        }else{
            tvForget.setEnabled(false);
            tvForget.setText((60-value)+"s");
            tvForget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSmsCount();
                }
            },1000);
        }
    }

    /**
     * 自动填充账号;保存的密码不回填到输入框
     * @param userAccount
     */
    private void setFindAccount(String userAccount){
        // An empty account leaves both fields untouched.
        if (TextUtils.isEmpty(userAccount)){
            return;
        }

        // The password is cleared, and the first saved entry with an exactly equal name supplies
        // lastLoginPasswd; without a match the previous value stays.
        editPwd.setText("");
        editUser.setText(userAccount);
        if (listUsers!=null&& listUsers.size()>0){
            for (LoginUserInfo user : listUsers) {
                if (userAccount.equals(user.userName)){
                    lastLoginPasswd = user.passwd;
                    return;
                }
            }
        }

    }


    /**
     * 列表弹窗
     */
    private void showPopUp() {

        // The arrow points up while the list is open; the dismiss listener turns it back down.
        imgOperate.setImageResource(ViewUtil.getDrawableRs(activity,"fjd_dialog_arrow_up2"));

        View contentView = LayoutInflater.from(activity)
                .inflate(ViewUtil.getLayoutRs(activity,"cw_dialog_login_pop_list"),null);
        lv_group = contentView.findViewById(ViewUtil.getIdRs(activity,"ch_pop_list"));
        myBaseAdapter  =  new UserListAdapter(activity,listUsers, new UserListAdapter.DeleteListener() {
            @Override
            public void delete(String userName, boolean isDeleteAll) {
                //关闭弹窗，更新页面数据
                String inputUserName = editUser.getText().toString();
                // Deleting the account currently typed clears both fields so it cannot be
                // submitted.
                if(!TextUtils.isEmpty(inputUserName)){
                    if (inputUserName.equals(userName)){
                        editUser.setText("");
                        editPwd.setText("");
                    }
                }

                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                // After deleting everything the arrow is made INVISIBLE, keeping its space, unlike
                // the GONE used in initDialog.
                if (isDeleteAll){
                    imgOperate.setVisibility(View.INVISIBLE);

                }else{
                    // Otherwise the first remaining entry is filled in, with the password left
                    // empty.
                    if (listUsers!=null&& listUsers.size()>0){
                        String nameFirst = listUsers.get(0).userName;
                        lastLoginPasswd = listUsers.get(0).passwd;
                        editUser.setText(nameFirst);
                        editPwd.setText("");

                    }
                }


            }
        } );

        // The trimmed current name tells the adapter which row to mark.
        String username = editUser.getText().toString().trim();
        myBaseAdapter.setSelected(username);
        lv_group.setAdapter(myBaseAdapter);


        // The popup takes rlAnchor's width so the list lines up under the input row.
        popupWindow = new PopupWindow(contentView, rlAnchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0,0,0,0)));
        popupWindow.showAsDropDown(rlAnchor);
        popupWindow.update();

        // Fires however the popup closes: item tap, delete, or outside dismissal.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgOperate.setImageResource(ViewUtil.getDrawableRs(activity,"fjd_dialog_arrow_down2"));
            }
        });
        lv_group.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes listUsers directly, so the adapter rows must be in listUsers
                // order.
                String name = listUsers.get(position).userName;
                editUser.setText(name);
                lastLoginPasswd = listUsers.get(position).passwd;
                editPwd.setText("");
                if (popupWindow!=null){
                    popupWindow.dismiss();
                }
            }
        });


    }

    /**
     * 设置输入框焦点
     */
    private void handleFocus(){
        String userName = editUser.getText().toString();
        // A filled-in name releases focus; an empty one takes it so the user can type.
        if (!userName.isEmpty()){
            editUser.clearFocus();
        }else{
            editUser.requestFocus();
        }
    }

    private int getDrawableId(String name){
        return ViewUtil.getDrawableRs(activity,name);
    }

    /**
     * Takes an account name as a String and returns nothing.
     */
    public interface FindAccountCallback{
        void findAccount(String account);
    }
}
