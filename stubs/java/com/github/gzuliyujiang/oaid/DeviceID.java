// Stand-in for the OAID reader (com.github.gzuliyujiang.oaid): only what the SDK's calls need.
// A stand-in device has no OAID service: supportedOAID is false and getOAID is "".
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceID {
    private DeviceID() {
    }

    /**
     * Fixed false, unlike the library's device check.
     */
    public static boolean supportedOAID(Context context) {
        return false;
    }

    public static String getOAID() {
        return "";
    }
}
