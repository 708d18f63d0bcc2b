// Stand-in for the OAID reader (com.github.gzuliyujiang.oaid): only what the SDK's calls need.
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public final class DeviceIdentifier {
    private DeviceIdentifier() {
    }

    /**
     * Empty here; the library starts fetching device ids.
     */
    public static void register(Application application) {
    }
}
