// Stand-in for the TapTap ad SDK (com.tapsdk.tapad): only what the SDK's calls need.
package com.tapsdk.tapad;

public class TapAdConfig {
    private TapAdConfig() {
    }

    public static class Builder {
        public Builder withMediaId(long mediaId) {
            return this;
        }

        public Builder withMediaName(String name) {
            return this;
        }

        public Builder withMediaKey(String key) {
            return this;
        }

        public Builder withMediaVersion(String version) {
            return this;
        }

        public Builder withTapClientId(String clientId) {
            return this;
        }

        public Builder enableDebug(boolean debug) {
            return this;
        }

        public Builder withGameChannel(String channel) {
            return this;
        }

        public Builder withCustomController(TapAdCustomController controller) {
            return this;
        }

        /**
         * Keeps none of the builder's values, so the custom controller is never consulted.
         */
        public TapAdConfig build() {
            return new TapAdConfig();
        }
    }
}
