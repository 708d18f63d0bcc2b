// Stand-in for the one-key phone-number auth SDK (com.mobile.auth.gatewayauth): only what the SDK's calls need.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {
    int layoutId;
    AbstractPnsViewDelegate delegate;

    private AuthRegisterXmlConfig() {
    }

    public static class Builder {
        private final AuthRegisterXmlConfig config = new AuthRegisterXmlConfig();

        public Builder setLayout(int layoutResId, AbstractPnsViewDelegate delegate) {
            config.layoutId = layoutResId;
            config.delegate = delegate;
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return config;
        }
    }
}
