/*
 * Dialog form of the VIP promotion, built on a non-cancelable AlertDialog rather than an activity.
 * The constructor reads the session's customer-service model and sets up the image loader.
 * showDialog shows the dialog, inflates the layout and binds the views. Saving a screenshot
 * follows the same permission, API and memory checks, then writes a copy of the window bitmap on a
 * background task. dismiss also clears the customer-service model from the session.
 */
package com.mellevia.sdk.moduel.account;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.floatview.KefuModel;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.DeviceUtil;
import com.mellevia.sdk.utils.ImageSaveUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * VIP弹窗
 */
public class VipTipDialog {
    private Context activity;
    private AlertDialog dialog;
    private ImageView imageView1;
    private ImageView imageView2;
    private BitmapUtils bitmapUtils;
    private KefuModel kefuModel;
    /**
     * When true, startScreenShotOperate returns before doing anything. It starts false and is not
     * changed in this class.
     */
    private boolean isForbitScreenshot = false;
    private Button saveButton;
    private Button contactButton;
    private ImageView closeImage;

    public VipTipDialog(Context activity) {
        this.activity = activity;
        this.bitmapUtils = new BitmapUtils(activity);
        // Read once here; initView uses this model, so it must be non-null when showDialog runs.
        this.kefuModel = SdkSession.getInstance().getKefuModel();
    }

    /**
     * 检查可用内存大小
     */
    private boolean checkAvailMemorySize() {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // The threshold is 536,870,912 bytes (512 * 1024 * 1024); free memory must be strictly
        // above it.
        return memoryInfo.availMem > 512 * 1024 * 1024;//可用内存需大于512M
    }

    private void initView(View view) {
        imageView1 = ViewUtil.getView(view, ViewUtil.getIdRs(activity, "vip_image1"));
        if(!TextUtils.isEmpty(kefuModel.getKefu2_qy_code())) {
            bitmapUtils.display(imageView1,kefuModel.getKefu2_qy_code());
        }
        imageView2 = ViewUtil.getView(view, ViewUtil.getIdRs(activity, "vip_image2"));
        if(!TextUtils.isEmpty(kefuModel.getKefu2_cjvip_img())) {
            bitmapUtils.display(imageView2,kefuModel.getKefu2_cjvip_img());
        }
        closeImage = ViewUtil.getView(view, ViewUtil.getIdRs(activity, "fjd_dialog_login_close"));
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ViewUtil.getView(view, ViewUtil.getIdRs(activity, "fjd_dialog_certification_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScreenShotOperate(imageView1);
            }
        });
        ViewUtil.getView(view,ViewUtil.getIdRs(activity,"vip_contact")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = kefuModel.getKefu2_link();
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    ProxyWebActivity.openWebView(activity,url);
                } else {
                    Toast.makeText(activity,"暂未分配客服",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void dismiss() {
        // Clears the session's customer-service model, so later getKefuModel calls return null
        // until it is set again.
        SdkSession.getInstance().setKefuModel(null);
        if(dialog != null){
            dialog.dismiss();
        }
    }

    public void showDialog() {
        dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity,"ch_base_style")).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its content view is set, and initView runs last, once the
        // inflated layout is attached.
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity,"fjd_dialog_vip_box"), null);
        dialog.setContentView(view);
        initView(view);
    }

    /**
     * 开始截屏
     */
    public void startScreenShotOperate(View view) {
        if (isForbitScreenshot) {
            return;
        }
        //检查存储权限是否打开
        if (!DeviceUtil.checkAppSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The cast requires the constructor's Context to be an Activity whenever permission
            // must be requested.
            ActivityCompat.requestPermissions((Activity) activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            Toast.makeText(activity, "请打开存储权限", Toast.LENGTH_LONG).show();
            return;
        }
        //API 22 或可用内存不足512M时不进行截屏
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 || !checkAvailMemorySize()) {
            Toast.makeText(activity, "手机存储空间不足", Toast.LENGTH_LONG).show();
            return;
        }

        // The file name is the local time as 14 digits plus ".png", so saves within the same
        // second reuse a name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String fileImageName = simpleDateFormat.format(new Date());

        String fileName = fileImageName + ".png";

        // imageView1 is used only to reach the root view, so the whole dialog window is captured.
        View rootView = view.getRootView();
        rootView.destroyDrawingCache();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap screenshot = rootView.getDrawingCache();
        if (null != screenshot) {
            // 保存副本:再次点击保存会回收绘图缓存
            new AsyncStorageScreenshotTask(screenshot.copy(screenshot.getConfig(), false), fileName).execute();
        } else {
            LogUtil.debugLog("screenshot is failed! bitmap is null.");
        }
    }

    private class AsyncStorageScreenshotTask extends AsyncTask<Void, Integer, Void> {

        private final Bitmap bitmap;

        private final String fileName;

        public AsyncStorageScreenshotTask(Bitmap bitmap, String fileName) {
            this.bitmap = bitmap;
            this.fileName = fileName;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ImageSaveUtil.saveBitmapToExternalStorage(activity, bitmap, fileName);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The toast with the saved file name appears only if the dialog is still showing when
            // the write finishes.
            if (null != activity && dialog.isShowing()) {
                Toast.makeText(activity, fileName, Toast.LENGTH_LONG).show();


            }
        }

    }
}
