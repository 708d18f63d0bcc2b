/*
 * Full-screen panel with a four-tab bar. Tab 1 shows a native account page (avatar, name, UID,
 * role list, document links and account actions), and tabs 0, 2 and 3 show pages in one shared
 * WebView. onCreate wires the views and starts an asynchronous fetch of the user's info, which
 * fills the account page through setData. It then builds the four tab URLs with one shared token,
 * app and role query string and selects tab 0. Every tab click goes through invalidateViewsStates,
 * which depends on tabLayouts and urllist sharing the same index order. On destroy the floating
 * icon is shown again unless an account switch or logout set dismissFloat.
 */
package com.mellevia.sdk.moduel.floatview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.base.BaseActivity;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.game.RoleInfo;
import com.mellevia.sdk.moduel.login.ThirdLoginUtil;
import com.mellevia.sdk.moduel.pay.PayRequestApi;
import com.mellevia.sdk.moduel.pay.UserInfo;
import com.mellevia.sdk.moduel.pay.UserRoleInfo;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every tappable view; onClick dispatches by comparing the clicked
 * view with the stored references.
 */
public class FloatActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout tabChatLayout;
    private LinearLayout tabMineLayout;
    private LinearLayout tabFuliLayout;
    private LinearLayout tabShequLayout;
    private LinearLayout mineWebLayout;
    private LinearLayout mineContentLayout;
    private ProgressBar mContentProgressBar;
    private WebView contentWebview;
    /**
     * Tab containers in index order 0 to 3 (chat, mine, fuli, shequ); the index is the one passed
     * to invalidateViewsStates.
     */
    private List<LinearLayout> tabLayouts = new ArrayList<>();
    /**
     * Tab URLs in the same index order as tabLayouts, empty until onCreate adds them, so
     * invalidateViewsStates cannot run before that.
     */
    private List<String> urllist = new ArrayList<>();
    private ImageView avatarImageView;
    private TextView nameTextView;
    private TextView uidTextView;
    private ImageView copyUidImageView;
    private ImageView swichAccountImageView;
    private LinearLayout kefuLayout;
    private LinearLayout luntanLayout;
    /**
     * Null until PayRequestApi.getMyInfo succeeds; setData reads it, and the UID copy handler
     * returns early while it is null.
     */
    private UserInfo myInfo;
    /**
     * Created lazily on the first setData call and reused afterwards.
     */
    private BitmapUtils bitmapUtils;
    private TextView logoutTextView;
    private View emptylayout;
    private ListView roleListView;
    private TextView userPrivateTextView;
    private TextView childPrivateTextView;
    private TextView priPriTextView;
    private TextView zhuxiaoTextView;
    /**
     * Set only on logout or account switch, so onDestroy skips re-showing the floating icon.
     */
    private boolean dismissFloat;

    /**
     * Resolves a view id by resource name through ViewUtil; the role list adapter uses it to find
     * the children of each row.
     */
    private int getIdForViewUtil(String idName) {
        return ViewUtil.getIdRs(this, idName);
    }

    /**
     * 去掉URL的查询参数，避免令牌写入日志
     */
    private static String hideQuery(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * Looks up the account-page views by resource name and registers this activity as their click
     * listener. It must run after setContentView because the lookups read the inflated layout.
     */
    private void initView() {
        emptylayout = getView("float_emptylayout");
        emptylayout.setOnClickListener(this);

        logoutTextView = (TextView) getView("float_mine_logout");
        logoutTextView.setOnClickListener(this);
        nameTextView = (TextView) getView("float_mine_name");
        uidTextView = (TextView) getView("float_mine_uid");
        userPrivateTextView = (TextView) getView("float_user_pri");
        userPrivateTextView.setOnClickListener(this);
        childPrivateTextView = (TextView) getView("float_child_pri");
        childPrivateTextView.setOnClickListener(this);
        priPriTextView = (TextView) getView("float_pir_pri");
        priPriTextView.setOnClickListener(this);

        zhuxiaoTextView = (TextView) getView("float_zhuxiao");
        zhuxiaoTextView.setOnClickListener(this);

        avatarImageView = (ImageView) getView("float_mine_avatar");
        swichAccountImageView = (ImageView) getView("float_mine_swichAccount");
        swichAccountImageView.setOnClickListener(this);
        copyUidImageView = (ImageView) getView("float_mine_uidcopy");
        copyUidImageView.setOnClickListener(this);
        kefuLayout = (LinearLayout) getView("float_mine_kefuLayout");
        kefuLayout.setOnClickListener(this);
        luntanLayout = (LinearLayout) getView("float_mine_fuliLayout");
        luntanLayout.setOnClickListener(this);
        roleListView = (ListView) getView("float_role_list");
    }

    /**
     * Runs only from the getMyInfo success callback, so myInfo is non-null here. The avatar loads
     * only when a head picture URL is present. Each call replaces the adapter with a new
     * TypeAdapter over the current role list, and a null list shows no rows.
     */
    private void setData() {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(this);
        }
        if (!TextUtils.isEmpty(myInfo.getHeadpic())) {
            bitmapUtils.display(avatarImageView, myInfo.getHeadpic());
        }
        nameTextView.setText(myInfo.getNickname());
        uidTextView.setText("UID：" + myInfo.getUid());
        roleListView.setAdapter(new TypeAdapter(myInfo.getRole_list()));
    }


    /**
     * Selects one tab and clears the others, then shows the native account layout for position 1
     * and the WebView layout otherwise. It loads that tab's URL in every case, so position 1 also
     * loads its page into the hidden WebView. Positions must stay within urllist's size (0 to 3),
     * or get throws.
     */
    void invalidateViewsStates(int position) {
        if (tabLayouts != null) {
            int count = tabLayouts.size();
            for (int i = 0; i < count; i++) {
                if (position == i) {
                    tabLayouts.get(i).setSelected(true);
                } else {
                    tabLayouts.get(i).setSelected(false);
                }
            }
        }
        if (position == 1) {
            mineContentLayout.setVisibility(View.VISIBLE);
            mineWebLayout.setVisibility(View.GONE);
        } else {
            mineContentLayout.setVisibility(View.GONE);
            mineWebLayout.setVisibility(View.VISIBLE);
        }
        contentWebview.loadUrl(urllist.get(position));
    }


    /**
     * Tabs map to positions 0 to 3. Both account-exit views leave the panel, the document links
     * open URLs held by SdkSession, and the remaining views open dialogs or an external target.
     */
    @Override
    public void onClick(View view) {
        if (view == tabChatLayout) {
            invalidateViewsStates(0);
        } else if (view == tabMineLayout) {
            invalidateViewsStates(1);
        } else if (view == tabFuliLayout) {
            invalidateViewsStates(2);
        } else if (view == tabShequLayout) {
            invalidateViewsStates(3);
        } else if (view == logoutTextView || view == swichAccountImageView) {
            // dismissFloat is set before finish so onDestroy does not bring the floating icon
            // back. The switch runs on the activity from FjdSdk.getAct(), not on this one.
            dismissFloat = true;
            FjdSdk.switchAccount(FjdSdk.getAct());
            finish();
        } else if (view == copyUidImageView) {
            if (myInfo == null) {//用户信息还未返回
                return;
            }
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", myInfo.getUid());
            cmb.setPrimaryClip(clipData);
            Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
        } else if (view == userPrivateTextView) {
            // An empty or null document URL shows a toast instead of opening a page. This branch
            // passes an extra null argument to openWebView and has no ClickUtil.isOnceClick gate,
            // unlike the two below.
            String userDoc = SdkSession.getInstance().getUserDoc();
            if (!TextUtils.isEmpty(userDoc)) {
                ProxyWebActivity.openWebView(this, userDoc, null);
            } else {
                Toast.makeText(this, "还未配置用户协议", Toast.LENGTH_SHORT).show();
            }
        } else if (view == childPrivateTextView) {
            // When ClickUtil.isOnceClick returns false the tap is dropped entirely, so rapid
            // repeats open at most one page.
            if (!ClickUtil.isOnceClick()) return;
            String childDoc = SdkSession.getInstance().getChildDoc();
            if (!TextUtils.isEmpty(childDoc)) {
                ProxyWebActivity.openWebView(this, childDoc);
            } else {
                Toast.makeText(this, "还未配置儿童隐私协议", Toast.LENGTH_SHORT).show();
            }
        } else if (view == priPriTextView) {
            if (!ClickUtil.isOnceClick()) return;
            String privateDoc = SdkSession.getInstance().getPrivateDoc();
            if (!TextUtils.isEmpty(privateDoc)) {
                ProxyWebActivity.openWebView(this, privateDoc);
            } else {
                Toast.makeText(this, "还未配置隐私协议", Toast.LENGTH_SHORT).show();
            }
        } else if (view == zhuxiaoTextView) {
            LogoffDialog dialog = new LogoffDialog(this, null);
            dialog.showDialog();
        } else if (view == kefuLayout) {
            ZaixianKefuDialog zaixianKefuDialog = new ZaixianKefuDialog(this);
            zaixianKefuDialog.showDialog();
        } else if (view == emptylayout) {
            this.finish();
        } else if (view == luntanLayout) {
            // If ThirdLoginUtil.isAppInstalled returns true, a deep link with the custom scheme
            // and action carries the box app id as the id parameter. Otherwise the session's box
            // URL opens through ACTION_VIEW.
            if (ThirdLoginUtil.isAppInstalled(this)) {
                Intent it = new Intent();
                String boxAppid = SdkSession.getInstance().getBoxAppid();
                Uri uri = Uri.parse("xinshoucun://box-api.example/applink/game_arts" + "?id=" + boxAppid);
                it.setData(uri);
                it.setAction("com.mellevia.box.deeplink");
                startActivity(it);
            } else {
                String boxUrl = SdkSession.getInstance().getBoxUrl();
                Uri uri = Uri.parse(boxUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    /**
     * Role list adapter over the list given at construction; a null list gives zero rows. Rows are
     * inflated from a layout found by name and recycled through a ViewHolder kept as the view tag.
     */
    class TypeAdapter extends BaseAdapter {
        List<UserRoleInfo> roleInfos;

        public TypeAdapter(List<UserRoleInfo> roleInfos) {
            this.roleInfos = roleInfos;
        }

        public int getCount() {
            return roleInfos == null ? 0 : roleInfos.size();
        }

        public Object getItem(int position) {
            // Expects a non-null list; the ListView asks only for positions below getCount, which
            // is 0 for a null list.
            return roleInfos.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View resultView = convertView;
            // A row is inflated only when the ListView offers no recycled view. The holder caches
            // the three TextViews, so later rebinding skips the id lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                resultView = LayoutInflater.from(FloatActivity.this).inflate(ViewUtil.getLayoutRs(FloatActivity.this, "fjd_box_roleinfo_item_box"), null);
                holder.server = ViewUtil.getView(resultView, getIdForViewUtil("fjd_role_server"));
                holder.name = ViewUtil.getView(resultView, getIdForViewUtil("fjd_role_name"));
                holder.level = ViewUtil.getView(resultView, getIdForViewUtil("fjd_role_level"));
                resultView.setTag(holder);
            } else {
                holder = (ViewHolder) resultView.getTag();
            }
            UserRoleInfo roleInfo = roleInfos.get(position);
            holder.name.setText(roleInfo.getRole_name());
            holder.server.setText(roleInfo.getServer_name());
            holder.level.setText(roleInfo.getLevel());
            return resultView;
        }

        class ViewHolder {
            TextView server;
            TextView name;
            TextView level;
        }
    }


    /**
     * Request code shared by startActivityForResult in onShowFileChooser and the check in
     * onActivityResult.
     */
    public static final int CHOOSER_REQUEST = 0x33;
    /**
     * The page's pending file-chooser callback, held from onShowFileChooser until onActivityResult
     * answers it.
     */
    private ValueCallback<Uri[]> uploadFiles = null;

    /**
     * Order matters: setContentView before any lookup, then the WebView is configured and its
     * clients attached before any load. urllist is filled before invalidateViewsStates(0) loads
     * the first tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ViewUtil.getLayoutRs(this, "fjd_activity_float"));
        initView();
        tabChatLayout = (LinearLayout) getView("float_tab_chat");
        tabMineLayout = (LinearLayout) getView("float_tab_mine");
        tabFuliLayout = (LinearLayout) getView("float_tab_fuli");
        tabShequLayout = (LinearLayout) getView("float_tab_shequ");
        mContentProgressBar = (ProgressBar) getView("activity_extendsionbar_content_progressbar");
        tabChatLayout.setOnClickListener(this);
        tabMineLayout.setOnClickListener(this);
        tabFuliLayout.setOnClickListener(this);
        tabShequLayout.setOnClickListener(this);

        tabLayouts.add(tabChatLayout);
        tabLayouts.add(tabMineLayout);
        tabLayouts.add(tabFuliLayout);
        tabLayouts.add(tabShequLayout);
        mineContentLayout = (LinearLayout) getView("float_minecontent_layout");
        mineWebLayout = (LinearLayout) getView("float_webview_layout");
        contentWebview = (WebView) getView("float_webview");
        WebSettings settings = contentWebview.getSettings();
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);// 支持手势缩放
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        settings.setJavaScriptEnabled(true);// 支持JavaScript
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        contentWebview.setWebChromeClient(new ExtensionBarWebChromeClient());
        contentWebview.setWebViewClient(new ExtensionBarWebViewClient());
        // Exposes AndroidJavaScriptInterface to page scripts as the global object h5Game.
        contentWebview.addJavascriptInterface(new AndroidJavaScriptInterface(), "h5Game");
        // The request is asynchronous: the account page stays empty until success fills it.
        // Failure does nothing, leaving myInfo null.
        PayRequestApi.getMyInfo(new IRequestListener<UserInfo>() {
            @Override
            public void success(UserInfo userInfo) {
                LogUtil.debugLog(userInfo.getHeadpic() + "d" + userInfo.getNickname());
                myInfo = userInfo;
                setData();
            }

            @Override
            public void failed(int code, String msg) {

            }
        });
        RoleInfo gameInfo = SdkSession.getInstance().getGameInfo();
        // Without stored game info, a blank RoleInfo is used so the query string can still be
        // built.
        if (null == gameInfo) {
            gameInfo = new RoleInfo();
        }
        // Shared query string for all four tabs. Role fields are URL-encoded, but token, app id
        // and box app id are appended as they are. Example: token t, app id 5 and server name "S
        // 1" give ?token=t&app_id=5&server_name=S%201 and so on.
        String middleUrl = "?token=" + SdkSession.getInstance().getToken() +
                "&app_id=" + SdkSession.getInstance().getAppId() +
                "&server_name=" + Uri.encode(gameInfo.serverName) +
                "&server_id=" + Uri.encode(gameInfo.serverID) +
                "&role_id=" + Uri.encode(gameInfo.roleId) +
                "&role_name=" + Uri.encode(gameInfo.roleName) +
                "&box_appid=" + SdkSession.getInstance().getBoxAppid();

        // Added in tab order (chat, my, gift, talk for indexes 0 to 3) to match tabLayouts.
        urllist.add("https://sdk.example/chat.html" + middleUrl);
        urllist.add("https://sdk.example/my.html" + middleUrl);
        urllist.add("https://sdk.example/gift.html" + middleUrl);
        urllist.add("https://sdk.example/talk.html" + middleUrl);
        invalidateViewsStates(0);
    }


    private class ExtensionBarWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (null != mContentProgressBar) {
                // At 100 the bar hides; any lower value shows it again and sets the progress, so
                // each new load brings the bar back.
                if (newProgress == 100) {
                    mContentProgressBar.setVisibility(View.GONE);
                } else {
                    if (mContentProgressBar.getVisibility() != View.VISIBLE) {
                        mContentProgressBar.setVisibility(View.VISIBLE);
                    }
                    mContentProgressBar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /**
         * Keeps the page's callback and opens a system chooser for any openable content, allowing
         * several files. Returning true tells the WebView this activity owns the callback and will
         * answer it in onActivityResult.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadFiles = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "audio/*", "video/*", "*/*"});
            i.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), CHOOSER_REQUEST);
            return true;
        }
    }

    private class ExtensionBarWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtil.debugLog("shouldOverrideUrlLoading ---->url: " + hideQuery(url));

            if (null != contentWebview) {
                contentWebview.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            LogUtil.debugLog("onPageFinished ----> url: " + hideQuery(url));
        }
    }


    /**
     * Methods page script can call through h5Game; each one only logs or ignores its argument.
     */
    private class AndroidJavaScriptInterface {

        @JavascriptInterface
        public void changePwdCall(String msg) {
            Log.d("test", "changePwdCall");
        }

        @JavascriptInterface
        public void swichAccountCall(String msg) {
            Log.d("test", "swichAccountCall");
        }

        @JavascriptInterface
        public void readCall(String msg) {
        }

        @JavascriptInterface
        public void shareCall(String msg) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选中的文件交给网页;取消时交 null,网页才能再次打开选择器
        if (requestCode == CHOOSER_REQUEST && uploadFiles != null) {
            Uri[] files = null;
            if (resultCode == RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    files = new Uri[clip.getItemCount()];
                    for (int i = 0; i < files.length; i++) {
                        files[i] = clip.getItemAt(i).getUri();
                    }
                } else if (data.getData() != null) {
                    files = new Uri[]{data.getData()};
                }
            }
            uploadFiles.onReceiveValue(files);
            // Cleared after answering so the same callback is never answered twice.
            uploadFiles = null;
        }
    }

    /**
     * Re-shows the floating icon on the SDK's current activity unless dismissFloat was set.
     * FloatMgr.show reuses an existing manager if one is present.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!dismissFloat && FjdSdk.getAct() != null) {
            FloatMgr.show(FjdSdk.getAct());
        }
    }
}
