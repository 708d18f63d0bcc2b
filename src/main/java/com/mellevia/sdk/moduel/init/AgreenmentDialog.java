/*
 * First-launch consent dialog. Four links read document URLs from SdkSession and open them in
 * ProxyWebActivity. Disagree dismisses the dialog and finishes the host activity. Agree first
 * records consent through DataStorage, then dismisses the dialog and runs onAgree, so consent is
 * recorded even when onAgree is null.
 */
package com.mellevia.sdk.moduel.init;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.widget.CWToast;

/**
 * 首次启动的用户协议与隐私政策:同意后记录并执行 onAgree;不同意关闭当前 Activity
 */
public class AgreenmentDialog extends BaseDialog {
    /**
     * May be null; agreeing then only records consent and closes the dialog.
     */
    private Runnable onAgree;

    public AgreenmentDialog(Activity activity, Runnable onAgree) {
        super(activity);
        this.onAgree = onAgree;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_agreenment";
    }

    @Override
    public void initView() {
        // 链接在点击时读取,文档请求失败时也能用已保存的地址
        findView("fjd_agreenment_user").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoc(SdkSession.getInstance().getUserDoc());
            }
        });
        findView("fjd_agreenment_private").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoc(SdkSession.getInstance().getPrivateDoc());
            }
        });
        findView("fjd_agreenment_collect").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoc(SdkSession.getInstance().getCollectDoc());
            }
        });
        findView("fjd_agreenment_child").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoc(SdkSession.getInstance().getChildDoc());
            }
        });
        findView("fjd_agreenment_disagree").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the activity finishes, so no shown dialog stays attached to a
                // finishing activity.
                dismissDialog();
                activity.finish();
            }
        });
        findView("fjd_agreenment_agree").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataStorage.saveIsAgreeStartApp(activity);
                dismissDialog();
                if (onAgree != null) {
                    // Runs after dismissal, so whatever onAgree opens appears without this dialog
                    // behind it.
                    onAgree.run();
                }
            }
        });
    }

    private void openDoc(String url) {
        // A null or empty URL shows a toast instead of opening the web activity.
        if (TextUtils.isEmpty(url)) {
            CWToast.show(activity, "协议暂未配置");
            return;
        }
        ProxyWebActivity.openWebView(activity, url);
    }
}
