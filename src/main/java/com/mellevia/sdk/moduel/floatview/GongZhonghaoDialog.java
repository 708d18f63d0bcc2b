/*
 * Displays the session's gzh name and loads its qrcode image URL into an ImageView through xUtils
 * BitmapUtils. The back button dismisses this dialog and shows the parent that opened it.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession;

/**
 * 公众号二维码弹窗;关闭后回到上一个弹窗
 */
public class GongZhonghaoDialog extends BaseDialog {
    private BaseDialog parent;

    public GongZhonghaoDialog(Activity activity, BaseDialog parent) {
        super(activity);
        this.parent = parent;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_gzh";
    }

    @Override
    public void initView() {
        ((TextView) findView("fjd_gzh_name")).setText(SdkSession.getInstance().getGzh());
        // BitmapUtils loads the image asynchronously. A new BitmapUtils is created each time the
        // view is built.
        new BitmapUtils(activity).display((ImageView) findView("fjd_gzh_qrcode"), SdkSession.getInstance().getQrcode());
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parent is called without a null check, so the constructor must be given a
                // non-null dialog.
                dismissDialog();
                parent.showDialog();
            }
        });
    }
}
