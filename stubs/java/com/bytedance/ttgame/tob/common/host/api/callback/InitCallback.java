// Stand-in for the game data-link SDK (com.bytedance.ttgame.tob): only what the SDK's calls need; it only logs.
package com.bytedance.ttgame.tob.common.host.api.callback;

public interface InitCallback {
    void onSuccess();

    void onFailed(int errorCode, String errorMessage);
}
