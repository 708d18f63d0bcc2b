// Stand-in for the TapTap login SDK (com.taptap.sdk): only what the SDK's calls need.
// loginWithScopes posts onSuccess(account) to the main thread; its token has kid "tapkid-<n>" and mac key
// "tapmac-<n>" (n: random digits) and it becomes the current account (null before the first login).
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;

import java.util.Random;

public final class TapTapLogin {
    private static volatile TapTapAccount current;

    private TapTapLogin() {
    }

    public static TapTapAccount getCurrentTapAccount() {
        return current;
    }

    /**
     * Ignores the activity and scopes and succeeds without any user authorization, unlike the
     * TapTap SDK.
     */
    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        String n = String.valueOf(100000 + new Random().nextInt(900000));
        TapTapAccount account = new TapTapAccount(new TapTapAccount.AccessToken("tapkid-" + n, "tapmac-" + n));
        new Handler(Looper.getMainLooper()).post(() -> {
            current = account;
            if (callback != null) callback.onSuccess(account);
        });
    }
}
