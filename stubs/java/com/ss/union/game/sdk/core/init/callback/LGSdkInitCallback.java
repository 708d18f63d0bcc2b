// Stand-in for the MMY game ad SDK (com.ss.union.game.sdk): only what the SDK's calls need.
package com.ss.union.game.sdk.core.init.callback;

public interface LGSdkInitCallback {
    void onInitSuccess(String deviceID, String installID, String ssID, String uuID);

    void onInitFailed(int code, String msg);
}
