// Stand-in for the TapTap ad SDK (com.tapsdk.tapad): only what the SDK's calls need.
package com.tapsdk.tapad;

import android.content.Context;
import android.util.Log;

public final class TapAdSdk {
    private TapAdSdk() {
    }

    /** Synchronous, no callback. */
    public static void init(Context context, TapAdConfig config) {
        Log.i("TapAdSdk", "init (stand-in)");
    }
}
