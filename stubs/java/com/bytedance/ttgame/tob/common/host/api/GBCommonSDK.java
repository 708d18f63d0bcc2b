// Stand-in for the game data-link SDK (com.bytedance.ttgame.tob): only what the SDK's calls need; it only logs.
// init answers onSuccess() on the main thread; getService(IDataLinkService.class) gives a logging service.
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;

public final class GBCommonSDK {
    private static final String TAG = "GBCommonSDK";
    private static final IDataLinkService DATA_LINK = (userId, roleId, tradeId, amount, productId, productName, productDesc) ->
            Log.i(TAG, "onPay " + userId + " " + tradeId + " " + amount);

    private GBCommonSDK() {
    }

    public static void onCreate(Application application) {
        Log.i(TAG, "onCreate");
    }

    public static void init(Activity activity, InitCallback callback, InitConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Never calls onFailed and ignores the config, unlike the real SDK.
            if (callback != null) callback.onSuccess();
        });
    }

    public static void setGameActivity(Activity activity) {
    }

    public static <T> T getService(Class<T> service) {
        if (service == IDataLinkService.class) {
            return service.cast(DATA_LINK);
        }
        // Every other service class gives null here.
        Log.w(TAG, "no service " + service);
        return null;
    }
}
