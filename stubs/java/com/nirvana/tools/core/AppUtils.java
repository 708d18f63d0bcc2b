// Stand-in for the auth SDK's core tools (com.nirvana.tools.core): only what the SDK's calls need.
package com.nirvana.tools.core;

import android.content.Context;

public final class AppUtils {
    private AppUtils() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
