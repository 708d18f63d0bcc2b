/*
 * Base for one-key login auth page setups. It keeps the activity, its application context and the
 * PhoneNumberAuthHelper for subclasses, which build the page in configAuthPage. updateScreenSize
 * converts the display size to dp and stores in mScreenWidthDp the width that matches the page's
 * orientation, for subclasses to lay out with.
 */
package com.mellevia.sdk.onekey;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * 一键登录授权页配置基类
 */
public abstract class BaseUIConfig {
    protected Activity mActivity;
    protected Context mContext;
    protected PhoneNumberAuthHelper mAuthHelper;
    /**
     * 授权页方向下的屏幕宽度(dp)
     */
    protected int mScreenWidthDp;

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        // Resources are read from the application context, not the activity.
        mContext = activity.getApplicationContext();
        mAuthHelper = authHelper;
    }

    public abstract void configAuthPage();

    /**
     * 按授权页方向取屏幕宽度:竖屏取短边,横屏取长边,其他取当前宽度
     */
    protected void updateScreenSize(int orientation) {
        // BEHIND follows the activity beneath, so the host activity's requested orientation is
        // used in its place.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            orientation = mActivity.getRequestedOrientation();
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Truncating division: 1080 px at density 3.0 gives 360 dp.
        int width = (int) (dm.widthPixels / dm.density);
        int height = (int) (dm.heightPixels / dm.density);
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                // Portrait takes the short side whatever way the device is turned now: a 360 x 780
                // dp display gives 360.
                mScreenWidthDp = Math.min(width, height);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                // Landscape takes the long side: 780 for the same display.
                mScreenWidthDp = Math.max(width, height);
                break;
            default:
                // Unspecified, sensor and any other value keep the current width as it stands.
                mScreenWidthDp = width;
        }
    }
}
