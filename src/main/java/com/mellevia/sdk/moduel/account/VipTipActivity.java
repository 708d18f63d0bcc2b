/*
 * Full-screen VIP promotion with two images, a contact button and a screenshot-save button. All
 * content comes from the session's customer-service model, read once in onCreate before the views
 * are bound. The save button captures the whole window through the drawing cache. It then writes
 * the bitmap to external storage on a background task and shows the file name when done. Saving is
 * skipped if the write permission is missing, on API 22, or when free memory is at or below 512
 * MB.
 */
package com.mellevia.sdk.moduel.account;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.mellevia.sdk.base.BaseActivity;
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
 * Vip弹窗
 */
public class VipTipActivity extends BaseActivity {

    private ImageView imageView1;
    private ImageView imageView2;
    private BitmapUtils bitmapUtils;
    private KefuModel kefuModel;
    private Button saveButton;
    private Button contactButton;
    private ImageView closeImage;

    /**
     * 512 * 1024 * 1024 = 536,870,912, which fits in an int before it is compared with the long
     * availMem. Exactly that amount counts as not enough.
     */
    private boolean checkAvailMemorySize() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem > 512 * 1024 * 1024;//可用内存需大于512M
    }

    private void initView() {
        imageView1 = (ImageView) getView("vip_image1");
        // Each image is loaded only when its URL is non-empty; otherwise the view keeps whatever
        // the layout gives it.
        if(!TextUtils.isEmpty(kefuModel.getKefu2_qy_code())) {
            bitmapUtils.display(imageView1,kefuModel.getKefu2_qy_code());
        }
        imageView2 = (ImageView) getView("vip_image2");
        if(!TextUtils.isEmpty(kefuModel.getKefu2_cjvip_img())) {
            bitmapUtils.display(imageView2,kefuModel.getKefu2_cjvip_img());
        }
        closeImage = (ImageView) getView("fjd_dialog_login_close");
        closeImage.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v) {
                 finish();
                }
        });
        getView("fjd_dialog_certification_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // imageView1 only provides the root view, so the capture covers the whole window,
                // not just that image.
                startScreenShotOperate(imageView1);
            }
        });
        getView("vip_contact").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = kefuModel.getKefu2_link();
                // Any URL starting with "http" passes, which includes https. Empty or other
                // schemes show a no-agent message instead.
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    ProxyWebActivity.openWebView(VipTipActivity.this,url);
                } else {
                    Toast.makeText(VipTipActivity.this,"暂未分配客服",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewUtil.getLayoutRs(this,"fjd_dialog_vip_box"));
        bitmapUtils = new BitmapUtils(this);
        // initView dereferences this model, so it must be loaded before initView runs.
        kefuModel = SdkSession.getInstance().getKefuModel();
        initView();
    }
    /**
     * 开始截屏
     */
    public void startScreenShotOperate(View view) {
        //检查存储权限是否打开
        if (!DeviceUtil.checkAppSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The request returns at once without waiting for the user's answer, so the user must
            // tap save again after granting.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            Toast.makeText(this, "请打开存储权限", Toast.LENGTH_LONG).show();
            return;
        }
        //API 22 或可用内存不足512M时不进行截屏
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 || !checkAvailMemorySize()) {
            Toast.makeText(this, "手机存储空间不足", Toast.LENGTH_LONG).show();
            return;
        }

        // Names are 14 digits of local time plus ".png", so two saves within the same second
        // produce the same file name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String fileImageName = simpleDateFormat.format(new Date());

        String fileName = fileImageName + ".png";

        View rootView = view.getRootView();
        // The old cache is discarded first, so the capture reflects the current screen rather than
        // an earlier build.
        rootView.destroyDrawingCache();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap screenshot = rootView.getDrawingCache();
        if (null != screenshot) {
            // The drawing-cache bitmap itself is handed to the task, and the write happens later
            // on a background thread.
            new AsyncStorageScreenshotTask(screenshot, fileName).execute();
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
            // Runs off the main thread so the PNG write does not block the UI.
            ImageSaveUtil.saveBitmapToExternalStorage(VipTipActivity.this,bitmap, fileName);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The file-name toast is skipped if the activity was destroyed while the save was
            // running.
            if (!isDestroyed()) {
                Toast.makeText(VipTipActivity.this, fileName, Toast.LENGTH_LONG).show();
            }
        }
    }
}
