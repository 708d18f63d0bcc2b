/*
 * Collects a real name and an ID card number and submits them to the passport user/realname
 * endpoint together with the session's current uid and token. On success it marks the session as
 * authenticated, copies is_adult from the reply, notifies the static CertificationListener and
 * closes. Tapping back reports faild and closes. The caller sets the static listener before
 * starting this activity; it is read on every use and never cleared here.
 */
package com.mellevia.sdk.moduel.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseActivity;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.floatview.ZaixianKefuDialog;
import com.mellevia.sdk.moduel.pay.CertificationListener;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;

import org.json.JSONObject;

/*
 * 功能:实名认证
 */
public class RealnameActivity extends BaseActivity {

    private TextView accountTxt;
    private EditText editName;
    private EditText editNumber;
    /**
     * Being static, the listener is shared by every instance and stays set after finish, so each
     * use checks it for null.
     */
    public static CertificationListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, which Android requires for
        // window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ViewUtil.getLayoutRs(this, "fjd_activity_realname"));

        initView();
    }

    private void initView() {
        getView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this way counts as a failed certification for the listener.
                if(listener!=null){
                    listener.faild();
                }
                finish();
            }
        });
        accountTxt = (TextView) getView("fjd_dialog_certification_account");
        String userName = SdkSession.getInstance().getUserName();
        LogUtil.debugLog(userName);
        // Shows the session's current user name so the user can see which account is being
        // certified.
        accountTxt.setText(userName);

        editName = (EditText) getView("fjd_dialog_certification_realname");
        editNumber = (EditText) getView("fjd_dialog_certification_idnum");

        getView("fjd_dialog_certification_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editName.getText().toString().trim();
                String number = editNumber.getText().toString().trim();
                // Only emptiness is checked after trimming; the format of the ID number is left to
                // the server.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(RealnameActivity.this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(number)) {
                    Toast.makeText(RealnameActivity.this, "请输入您的身份证号", Toast.LENGTH_SHORT).show();
                } else {
                    commit(name, number);
                }
            }
        });

        // 联系客服
        getView("fjd_dialog_login_kefu").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ClickUtil.isOnceClick()){
                    return;
                }
                new ZaixianKefuDialog(RealnameActivity.this).showDialog();
            }
        });
    }


    /**
     * 提交实名
     *
     */
    private void commit(String realname, String idcard) {
        LoadingDialog.start(this);
        Params params = new Params();
        params.setPassportUrl("user/realname");
        // The current uid and token identify the account; they come from the session that the
        // login flow filled.
        params.setKV("uid", SdkSession.getInstance().getCurrentUserId());
        params.setKV("token", SdkSession.getInstance().getToken());
        params.setKV("idcard",idcard);
        params.setKV("realname",realname);
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                LoadingDialog.stop();
                // Auth is set before is_adult is read, so a reply without is_adult still marks the
                // user as certified and the flow continues.
                SdkSession.getInstance().setAuth("1");
                try {
                    // getString throws when the key is missing; the catch keeps the earlier adult
                    // value and lets success finish.
                    SdkSession.getInstance().setAdult(data.getString("is_adult"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(listener!=null){
                    listener.success();
                }
                Toast.makeText(RealnameActivity.this, "实名认证成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                // On failure the activity stays open for a retry and the listener is not notified.
                CWToast.show(RealnameActivity.this,error);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
