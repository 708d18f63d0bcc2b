// Stand-in for the AppLog analytics SDK (com.bytedance.applog): only what the SDK's calls need; it only logs.
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    /**
     * These setters store nothing here, unlike the real config.
     */
    public void setUriConfig(int config) {
    }

    public void setAutoTrackEnabled(boolean enabled) {
    }

    public void setLogger(ILogger logger) {
    }

    public void setEnablePlay(boolean enable) {
    }

    public void setImeiEnable(boolean enable) {
    }

    public void setAbEnable(boolean enable) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
