// Stand-in for the conversion SDK (com.bytedance.ads.convert): only what the SDK's calls need; it only logs.
package com.bytedance.ads.convert;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;

public final class BDConvert {
    private static final BDConvert INSTANCE = new BDConvert();

    private BDConvert() {
    }

    public static BDConvert getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppLog appLog) {
        // Only logs here, while the real SDK starts conversion tracking at init.
        Log.i("BDConvert", "init");
    }
}
