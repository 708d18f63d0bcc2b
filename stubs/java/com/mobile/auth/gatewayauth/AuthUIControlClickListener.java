// Stand-in for the one-key phone-number auth SDK (com.mobile.auth.gatewayauth): only what the SDK's calls need.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
