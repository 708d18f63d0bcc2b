package com.mellevia.adsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

abstract class BaseChannelAdManger {

    protected final String TAG = getClass().getSimpleName();

    public void init(Context context, FjdAdInitCallBack callBack, String[] args) {

    }


    /**
     * Reads the integer meta-data "FJD_AppID" and returns it as text. A missing key gives "0",
     * because Bundle.getInt defaults to 0, and so does a manifest with no meta-data at all.
     */
    public String getSelfAppid(Context con) {
        try {
            Bundle metaData = con.getApplicationContext().getPackageManager()
                    .getApplicationInfo(con.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
            int appId = metaData == null ? 0 : metaData.getInt("FJD_AppID");

            Log.i(TAG, "getAppid: " + appId);

            return appId + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only when the package lookup fails, so callers get an empty app id.
        return "";
    }

}
