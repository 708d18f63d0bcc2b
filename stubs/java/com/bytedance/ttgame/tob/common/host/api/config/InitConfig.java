// Stand-in for the game data-link SDK (com.bytedance.ttgame.tob): only what the SDK's calls need; it only logs.
package com.bytedance.ttgame.tob.common.host.api.config;

public class InitConfig {
    private InitConfig() {
    }

    public static class Builder {
        /**
         * The channel is dropped here.
         */
        public Builder packageChannel(String channel) {
            return this;
        }

        public InitConfig build() {
            return new InitConfig();
        }
    }
}
