// Stand-in for the TapTap login SDK (com.taptap.sdk): only what the SDK's calls need.
package com.taptap.sdk.core;

import android.content.Context;
import android.util.Log;

public final class TapTapSdk {
    private TapTapSdk() {
    }

    /** May be called again; nothing to set up. */
    public static void init(Context context, TapTapSdkOptions options) {
        Log.i("TapTapSdk", "init (stand-in)");
    }
}
