/*
 * Shows a URL in a WebView under a close button and runs an optional Runnable once the page is
 * destroyed. open stores the Runnable in the static pendingOnClose and starts the activity;
 * onCreate moves it into the instance field and clears the slot, and onDestroy posts it to the
 * main looper. Because there is one static slot, each open must reach onCreate before the next
 * open. Links that are not http or https go to the system as ACTION_VIEW intents.
 */
package com.mellevia.sdk.moduel.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.widget.CWToast;

/**
 * 网页页面(协议、客服、支付):关闭时在主线程执行打开者给的 Runnable(Runnable 不能放进 Intent,故存静态字段)
 */
public class ProxyWebActivity extends Activity {
    public static final String EXTRA_URL = "url";
    /**
     * Hand-off slot between open and onCreate; null whenever no launch is pending.
     */
    private static Runnable pendingOnClose;
    private Runnable onClose;
    private WebView webView;

    public static void openWebView(Context context, String url) {
        // Plain pages get no close action.
        open(context, url, null);
    }

    public static void openWebView(Activity activity, String url, Runnable onClose) {
        open(activity, url, onClose);
    }

    /**
     * 支付宝扫码支付页(二维码页面在本页内显示)
     */
    public static void openWebViewIsAlipayCode(Activity activity, String url, Runnable onClose) {
        // Same path as any other page; the QR page is just a URL loaded here.
        open(activity, url, onClose);
    }

    /**
     * 在线客服页(SdkSession.getLink())
     */
    public static void openKf(Activity activity, boolean fromLogin) {
        String url = SdkSession.getInstance().getLink();
        // An empty link shows a toast and opens nothing, so no page or close action is pending.
        if (TextUtils.isEmpty(url)) {
            CWToast.show(activity, "暂未分配客服");
            return;
        }
        open(activity, url, null);
    }

    private static void open(Context context, String url, Runnable onClose) {
        pendingOnClose = onClose;
        Intent intent = new Intent(context, ProxyWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taking and clearing the slot here ties each Runnable to one page, so it cannot run for a
        // later page too.
        onClose = pendingOnClose;
        pendingOnClose = null;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(this);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // Pages relying on scripts or localStorage would not work without these two settings.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load web links itself.
                    return false;
                }
                // 支付宝/微信等应用链接交给系统
                try {
                    // Any other scheme opens in the app that handles it; if none does,
                    // startActivity throws and the error is only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    LogUtil.errorLog("open app link failed:" + e);
                }
                // True in both cases, so the WebView never tries to load a non-web scheme.
                return true;
            }
        });
        // Height 0 with weight 1 makes the WebView fill the space left under the button.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // With no URL the page stays blank; the close button still works.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        // Cleared before posting so the Runnable runs at most once for this page.
        final Runnable r = onClose;
        onClose = null;
        if (r != null) {
            // 登录弹窗的 Runnable 要在主线程重新显示弹窗
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
