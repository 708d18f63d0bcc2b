// Stand-in for the one-key phone-number auth SDK (com.mobile.auth.gatewayauth): only what the SDK's calls need.
// getLoginToken inflates the registered xml layout, calls its delegate's onViewCreated, then posts onTokenSuccess
// {"code":"600000","token":"onekey-<mobile>"} to the main thread; mobile = system property "stub.onekey.mobile",
// else "13800000000". With no auth SDK info set, or with that property empty (a device without a SIM), it posts
// onTokenFailed instead.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private TokenResultListener listener;
    private String sdkInfo;
    private AuthRegisterXmlConfig xmlConfig;
    private final Map<String, AuthRegisterViewConfig> viewConfigs = new LinkedHashMap<>();
    private boolean pageClosed = true;

    private PhoneNumberAuthHelper() {
    }

    /** Keeps the listener; never calls it here. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public Reporter getReporter() {
        return new Reporter();
    }

    public void userControlAuthPageCancel() {
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }

    public void keepAllPageHideNavigationBar() {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    /**
     * Dropped here, so no page-control click events reach it, unlike the library.
     */
    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    /**
     * Ignored in this stub; the library styles its auth page from this config.
     */
    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegistViewConfig(String name, AuthRegisterViewConfig config) {
        viewConfigs.put(name, config);
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    public void removeAuthRegisterViewConfig() {
        viewConfigs.clear();
    }

    public void removePrivacyAuthRegisterViewConfig() {
    }

    public void removePrivacyRegisterXmlConfig() {
    }

    /** Shows the page (its registered views) and hands out the token on the main thread. */
    public void getLoginToken(Context context, int timeout) {
        // timeout is never used and no page is shown; the library opens its auth activity and
        // waits up to timeout.
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(sdkInfo)) {
            main.post(() -> {
                if (listener != null) listener.onTokenFailed("{\"code\":\"600011\",\"msg\":\"no sdk info\"}");
            });
            return;
        }
        pageClosed = false;
        for (AuthRegisterViewConfig c : viewConfigs.values()) {
            if (c.view != null && c.customInterface != null) {
                c.view.setOnClickListener(v -> c.customInterface.onClick(v.getContext()));
            }
        }
        if (xmlConfig != null && xmlConfig.delegate != null) {
            View page = LayoutInflater.from(context).inflate(xmlConfig.layoutId, null);
            xmlConfig.delegate.setRootView(page);
            xmlConfig.delegate.onViewCreated(page);
        }
        String mobile = System.getProperty("stub.onekey.mobile", "13800000000");
        if (mobile.isEmpty()) {
            main.post(() -> {
                if (listener != null) listener.onTokenFailed("{\"code\":\"600007\",\"msg\":\"no SIM\"}");
            });
            return;
        }
        main.post(() -> {
            if (!pageClosed && listener != null) {
                listener.onTokenSuccess("{\"code\":\"600000\",\"token\":\"onekey-" + mobile + "\"}");
            }
        });
    }

    /** Marks the page closed. */
    public void quitLoginPage() {
        // Only the flag changes: a posted token not yet delivered is dropped, and no activity is
        // closed as in the library.
        pageClosed = true;
    }

    public static class Reporter {
        public void setLoggerEnable(boolean enable) {
            Log.i("PhoneNumberAuthHelper", "logger " + enable);
        }
    }
}
