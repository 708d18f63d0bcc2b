// Stand-in for the one-key phone-number auth SDK (com.mobile.auth.gatewayauth): only what the SDK's calls need.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String json);

    void onTokenFailed(String json);
}
