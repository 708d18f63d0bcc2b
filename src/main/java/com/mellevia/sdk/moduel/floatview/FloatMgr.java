/*
 * Manages one floating icon window over a game activity, held in the static floatMgr. show creates
 * the manager on first use, then adds a FloatView plus a 300x300 image view that stays GONE and is
 * handed to FloatView. dismiss stops the view's timers, removes both windows and clears floatMgr,
 * so isShowing simply reports whether a manager exists. Tapping the icon opens an AccountDialog
 * after a short delay unless the view reports hidden. destroy can save the icon position through
 * DataStorage, and orientationChanged saves a rescaled position and rebuilds the window when the
 * screen width changes.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ShakeEvent;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;

public class FloatMgr {

    private Activity activity;
    private FloatView floatView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private Handler handler;
    /**
     * Screen size recorded at the last show; orientationChanged compares the new width against it.
     */
    private static int currentScreenWidth = 0;
    private static int currentScreenHeight = 0;
    private static ShakeEvent mShaker = null; //摇一摇开启悬浮窗
    private ImageView hideImageView;
    private  ImageView fakeIcon;
    /**
     * Singleton instance, null whenever nothing is shown because dismiss clears it.
     */
    private  static FloatMgr floatMgr;

    /**
     * Builds a manager only if none exists, so a later call with another activity reuses the first
     * activity and WindowManager.
     */
    public static void show(Activity activity){
        if (floatMgr==null){
            floatMgr = new FloatMgr(activity);
        }
        floatMgr.show();
    }

    /**
     * Becomes false again after a failed addView, because show's failure path calls dismiss.
     */
    public static boolean isShowing(){
     return   floatMgr!=null;
    }
   public static void refreshRedDot(){
    if (isShowing())floatMgr.floatView.refreshRedDot();
   }


    /**
     * Drops the listener so registerShakeListener builds a fresh one next time.
     */
    public static void unRegisterShake() {
        if (null != mShaker) {
            mShaker.unRegisterShake();
            mShaker = null;
        }
    }

    /**
     * 销毁悬浮窗
     *
     * @param savePosition 是否记录悬浮窗坐标
     */
    public static void destroy(boolean savePosition) {
        unRegisterShake();
        if (floatMgr != null) {
            if (floatMgr.windowManager != null && floatMgr.fakeIcon != null) {
                floatMgr.windowManager.removeView(floatMgr.fakeIcon);
            }
            floatMgr.fakeIcon = null;
            if (floatMgr.floatView != null && savePosition) {
                FloatView floatView = floatMgr.floatView;
                Context context = SdkSession.getInstance().getAppContext();
                // Stores whether the icon sits on the left (the negation of isRight) and its
                // coordinates truncated to ints.
                DataStorage.saveFloatPosition(context, !floatView.isRight(), (int) floatView.getFloatX(), (int) floatView.getFloatY());
            }
            floatMgr.dismiss(false);
        }
    }


    /**
     * 当横竖屏方向变化时调用，重置漂浮位置，根据当前状态判断是否需要重置漂浮的坐标
     *
     * @param activity
     */
    public static void orientationChanged(Activity activity) {
        if (floatMgr != null && floatMgr.floatView != null) {
            FloatView floatView = floatMgr.floatView;
            int tmpScreenWidth = floatMgr.windowManager.getDefaultDisplay().getWidth();
            // Only a width change triggers the rescale. Y is clamped at 0 and scaled by old width
            // over old height; for example, width 1080, height 1920 and Y 960 give 1080*960/1920 =
            // 540. A positive X is replaced by the old height.
            if (currentScreenWidth != tmpScreenWidth) {
                float floatX;
                float floatY, tmpY;
                floatY = floatView.getFloatY();
                tmpY = floatY > 0 ? floatY : 0;
                floatX = floatView.getFloatX() > 0 ? currentScreenHeight : floatView.getFloatX();
                int tmpYInt = (int) (currentScreenWidth * tmpY / currentScreenHeight);
                DataStorage.saveFloatPosition(activity, !floatView.isRight(), (int) floatX, tmpYInt);
                // destroy(false) keeps the position just saved from being overwritten, then show
                // builds a fresh view.
                destroy(false);
                FloatMgr.show(activity);
            }
        }
    }


    /**
     * windowParams starts blank and is shared by the FloatView and the placeholder icon.
     */
    private FloatMgr(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
    }

    /**
     * Clears any shake listener, then returns if a view already exists, so repeated calls add
     * nothing.
     */
    private void show() {
         unRegisterShake();
        if (floatView != null) return;
        hideImageView = new ImageView(activity);
        hideImageView.setBackgroundResource(ViewUtil.getDrawableRs(activity, "cw_dialog_hide"));
        // A failure to add the 300x300 view is ignored and the floating icon is still created.
        try {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.width = 300;
            layoutParams.height = 300;
            windowManager.addView(hideImageView, layoutParams);
            hideImageView.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        currentScreenWidth = windowManager.getDefaultDisplay().getWidth();
        currentScreenHeight = windowManager.getDefaultDisplay().getHeight();
        handler = new Handler();
        floatView = new FloatView(activity, windowParams, windowManager, hideImageView);
        floatView.setNoDuplicateClickListener(new FloatIconClick());
        try {
            windowManager.addView(floatView, windowParams);
        } catch (Exception e) {
            dismiss(false);//没加上窗口:不算显示,下次 show 再试
        }
    }

       /**
        * Builds the shake listener once and registers it; a shake shows the icon again through the
        * static show.
        */
       private void registerShakeListener() {
        if (null == mShaker) {
            ShakeEvent.OnShakeListener listener = new ShakeEvent.OnShakeListener() {

                @Override
                public void onShake() {
                    FloatMgr.show(activity);
                }

                @Override
                public void onUnsuppot() {
                    CWToast.show(activity, "您的设备不支持通过摇一摇开启悬浮窗");
                }
            };
            mShaker = new ShakeEvent(activity.getApplicationContext(), listener);
        }
        mShaker.registerShake();
    }


    /**
     * One try covers both removals, so if the first throws, the second is skipped. floatMgr is
     * cleared even when no view existed.
     */
    private void dismiss(final boolean isShake) {
        if (floatView != null) {
            floatView.cancelTimerCount();
            floatView.cancelSecondTimerCount();
            floatView.cancelYinyingTimerCount();
            if (windowManager != null) {
                try {
                    windowManager.removeView(floatView);
                    windowManager.removeView(hideImageView);
                } catch (Exception e) {
                }
            }
            floatView = null;
        }
        floatMgr=null;

        // Re-arms shake-to-reopen only when isShake is true; the callers shown all pass false.
        if (isShake) {
            registerShakeListener();
        }
    }

    /**
     * 延迟移除占位图标
     */
    private void dismissMenu() {
        // Waits 200 ms, then restarts the view's timer and removes the placeholder.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissFakeIcon();
            }
        }, 200);
    }

    /**
     * Does nothing once the view is dismissed; otherwise restarts the FloatView timer and removes
     * any placeholder.
     */
    private void dismissFakeIcon() {
        if (floatView == null) return;
        floatView.startTimerCount();
        if (windowManager != null && fakeIcon != null) {
            try {
                windowManager.removeView(fakeIcon);
            } catch (Exception e) {

            }
        }
        fakeIcon = null;
    }

    private class FloatIconClick extends NoDuplicateClickListener {

        @Override
        public void onNoDulicateClick(View v) {
            LogUtil.errorLog(floatView.isHide() + "...onNoDulicateClick.....");
            if (floatView.isHide()) return;
            handler.postDelayed(new Runnable() {
                public void run() {
                    showMenu();
                }
            }, 20);


        }

        private void showMenu() {
            // getDotFirstShow(1) is checked only when a qrcode is set, and setDotFirstShow(1)
            // follows only when it returns true.
            if (!TextUtils.isEmpty(SdkSession.getInstance().getQrcode())) {  //有二维码时才处理
                boolean dotShow = SdkSession.getInstance().getDotFirstShow(1);
                if (dotShow)
                    SdkSession.getInstance().setDotFirstShow(1);
            }
            // Opens AccountDialog on the manager's activity, then restarts the timer and clears
            // any placeholder.
            new AccountDialog(activity).showDialog();
            dismissFakeIcon();
        }

        /**
         * 添加占位图标，点击后移除
         */
        private void addFakeIcon() {
            // Because it shares windowParams with the floating view, the placeholder is laid out
            // the same way; tapping it starts the delayed removal.
            fakeIcon = new ImageView(activity);
            fakeIcon.setImageResource(ViewUtil.getDrawableRs(activity, "cw_dialog_floating_logo"));
            NoDuplicateClickListener listener = new NoDuplicateClickListener() {
                @Override
                public void onNoDulicateClick(View v) {
                    dismissMenu();
                }
            };
            fakeIcon.setOnClickListener(listener);
            try {
                windowManager.addView(fakeIcon, windowParams);
            } catch (Exception e) {
            }
        }
    }
}
