/*
 * Support-contact dialog that shows the getQq and getGzh values from SdkSession. Its buttons copy
 * the getQq text, open or copy the gzh entry, and open the online link. The dialog it returns to
 * depends on the constructor: a BaseDialog, a BaseLoginDialog, or none. The gzh button's label and
 * action are chosen from SdkSession state. A one-time badge beside it is cleared and recorded
 * through setDotFirstShow(4) on first press.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.login.BaseLoginDialog;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;

public class ZaixianKefuDialog extends BaseDialog {
    /**
     * At most one parent is set, by whichever constructor is used. The back button reopens the one
     * that is non-null.
     */
    BaseDialog showParent;
    BaseLoginDialog loginParent;

    public ZaixianKefuDialog(Activity activity, BaseDialog parent) {
        super(activity);
        showParent = parent;
    }

    public ZaixianKefuDialog(Activity activity) {
        super(activity);
    }

    public ZaixianKefuDialog(Activity activity, BaseLoginDialog parent) {
        super(activity);
        loginParent = parent;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_kefu_contact";
    }

    @Override
    public void initView() {
        TextView qq = (TextView) findView("fjd_kefu_qq");
        TextView gzh = (TextView) findView("fjd_kefu_gzh");
        gzhCopy = (Button) findView("fjd_kefu_gzh_copy");
        // The label is the copy text only when both the QR code and the xcx URL are empty,
        // matching the copy fallback in the click handler below.
        gzhCopy.setText(TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && TextUtils.isEmpty(SdkSession.getInstance().getXcxUrl()) ? "复制" : "获取");
        firstTime = (Button) findView("fjd_kefu_firstTime");
        // The badge shows only while a QR code and a current user id are set and
        // getDotFirstShow(4) still returns true.
        firstTime.setVisibility(!TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(4) && !TextUtils.isEmpty(SdkSession.getInstance().getCurrentUserId()) ? View.VISIBLE : View.GONE);
        qq.setText(SdkSession.getInstance().getQq());
        gzh.setText(SdkSession.getInstance().getGzh());
        // Dismisses, then reopens the parent. With neither parent set, it just closes.
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (showParent != null)
                    showParent.showDialog();
                if (loginParent != null)
                    loginParent.show();
            }
        });
        findView("fjd_kefu_qq_copy").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the getQq value read fresh from SdkSession rather than the TextView text.
                ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("text", SdkSession.getInstance().getQq());
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });
        gzhCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order of preference: an xcx URL opens through ACTION_VIEW, otherwise a QR code
                // opens GongZhonghaoDialog, otherwise the gzh text is copied. If no app handles
                // the URL, a toast is shown instead of an exception.
                if (!TextUtils.isEmpty(SdkSession.getInstance().getXcxUrl())) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(SdkSession.getInstance().getXcxUrl()));
                    intent.setAction(Intent.ACTION_VIEW);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "未找到可打开该链接的应用", Toast.LENGTH_SHORT).show();
                    }

                } else if (!TextUtils.isEmpty(SdkSession.getInstance().getQrcode())) {
                    // Hidden rather than dismissed, and passed as the new dialog's parent.
                    hideDialog();
                    new GongZhonghaoDialog(activity, ZaixianKefuDialog.this).showDialog();
                } else {
                    ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData myClip = ClipData.newPlainText("text", SdkSession.getInstance().getGzh());
                    myClipboard.setPrimaryClip(myClip);
                    Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
                }
                // Cleared after whichever branch ran. setDotFirstShow(4) records this in
                // SdkSession, which initView reads next time through getDotFirstShow(4).
                if (firstTime.getVisibility() == View.VISIBLE) {
                    firstTime.setVisibility(View.GONE);
                    SdkSession.getInstance().setDotFirstShow(4);
                }
            }
        });
        findView("fjd_kefu_zaixian_copy").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = SdkSession.getInstance().getLink();
                // startsWith("http") accepts both http and https. An empty link or any other
                // scheme shows a toast instead.
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    ProxyWebActivity.openWebView(activity, url);
                } else {
                    Toast.makeText(activity, "暂未分配客服", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Kept as fields so the gzh click handler can read and clear the badge after initView.
     */
    private Button gzhCopy, firstTime;

}
