// Stand-in for the MMY game ad SDK (com.ss.union.game.sdk): only what the SDK's calls need.
package com.ss.union.game.sdk.v.ad.callback;

public interface IAdListener {
    void onError(int code, String message);

    void onSuccess(int adStyle);
}
