// Stand-in for the game data-link SDK (com.bytedance.ttgame.tob): only what the SDK's calls need; it only logs.
package com.bytedance.ttgame.tob.optional.datalink.api;

import android.util.Log;

public final class DataLinkReportService {
    private static final DataLinkReportService INSTANCE = new DataLinkReportService();

    private DataLinkReportService() {
    }

    public static DataLinkReportService getInstance() {
        return INSTANCE;
    }

    public void onGameActive() {
        Log.i("DataLinkReportService", "onGameActive");
    }
}
