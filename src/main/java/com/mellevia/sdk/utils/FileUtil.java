/*
 * Reads the channel flag from manifest meta-data into a ChannelInfo and reads is_spring from the
 * cwsdk_sp preferences.
 */
package com.mellevia.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mellevia.sdk.moduel.account.ChannelInfo;

/**
 * 渠道配置读取
 */
public class FileUtil {

    /**
     * 读 meta-data FJD_CHANNEL_FLAG(位掩码,默认 0);不返回 null
     */
    public static ChannelInfo getChannelInfo(Application application) {
        int flag = 0;
        try {
            // Without GET_META_DATA the metaData bundle is not filled in.
            ApplicationInfo ai = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                flag = ai.metaData.getInt("FJD_CHANNEL_FLAG", 0);
            }
        } catch (Exception e) {
            // Any lookup error is logged and the flag stays 0.
            LogUtil.errorLog("getChannelInfo:" + e);
        }
        return new ChannelInfo(flag);
    }

    public static boolean readIsSpring(Context context) {
        // Same file as SpUtil, so SpUtil.putBoolean with key is_spring sets this; absent means
        // false.
        return context.getSharedPreferences("cwsdk_sp", Context.MODE_PRIVATE).getBoolean("is_spring", false);
    }
}
