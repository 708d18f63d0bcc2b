// Stand-in for the TapTap login SDK (com.taptap.sdk): only what the SDK's calls need.
package com.taptap.sdk.core;

public class TapTapSdkOptions {
    /**
     * Keeps none of its arguments.
     */
    public TapTapSdkOptions(String clientId, String clientToken, int region, String channel, String gameVersion,
                            boolean enableLog) {
    }
}
