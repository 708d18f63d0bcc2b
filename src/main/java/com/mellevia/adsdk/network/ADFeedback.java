/*
 * Starts background requests to an ad service, each on a new thread. active runs InitRnnable and
 * queryAd runs FeedbackRnnable2, and both pass a MAC address that is looked up once and then
 * cached in a static field. The NetworkCallback is invoked on that worker thread, not the main
 * thread.
 */
package com.mellevia.adsdk.network;

import android.content.Context;
import android.text.TextUtils;

public class ADFeedback {
    private static boolean mHasActivated = false;
    private static String macaddr;
    /**
     * Returns at once; the callback fires later with JSON text or an empty string.
     */
    public static void active(final Context context, String appid,NetworkCallback callback) {
        InitRnnable rnnable = new InitRnnable(context,appid,getMac(context),callback);
        new Thread(rnnable).start();
    }

    /**
     * Tries four DeviceUtil lookups in order and stores the first non-empty one in macaddr, so
     * later calls skip the lookups. If all four are empty it returns null and caches nothing, so
     * the next call tries again.
     */
    private static   String getMac(Context con){
        if (!TextUtils.isEmpty(macaddr)) {
            return macaddr;
        } else {
            String mac1 = DeviceUtil.getMac1(con);
            if (!TextUtils.isEmpty(mac1)) {
                macaddr = mac1;
                return mac1;
            } else {
                String mac2 = DeviceUtil.getMac2();
                if (!TextUtils.isEmpty(mac2)) {
                    macaddr = mac2;
                    return mac2;
                } else {
                    String mac3 = DeviceUtil.getMac3();
                    if (!TextUtils.isEmpty(mac3)) {
                        macaddr = mac3;
                        return mac3;
                    } else {
                        String mac4 = DeviceUtil.getMac4();
                        if (!TextUtils.isEmpty(mac4)) {
                            macaddr = mac4;
                            return mac4;
                        } else {
                            return null;
                        }
                    }
                }
            }
        }
    }


    public static void queryAd(final Context context, String appid,NetworkCallback callback) {
        FeedbackRnnable2 rnnable = new FeedbackRnnable2(context,appid,getMac(context),callback);
        new Thread(rnnable).start();
    }

}
