// Stand-in for the AppLog analytics SDK (com.bytedance.applog): only what the SDK's calls need; it only logs.
package com.bytedance.applog.game;

import android.util.Log;

public final class GameReportHelper {
    private static final String TAG = "GameReportHelper";

    private GameReportHelper() {
    }

    /**
     * Both methods only log; the real helper reports these as game events.
     */
    public static void onEventUpdateLevel(int level) {
        Log.i(TAG, "update_level " + level);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel, String currency,
                                       boolean success, int amount) {
        Log.i(TAG, "purchase " + channel + " " + success + " " + amount);
    }
}
