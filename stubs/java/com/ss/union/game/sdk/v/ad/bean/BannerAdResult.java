// Stand-in for the MMY game ad SDK (com.ss.union.game.sdk): only what the SDK's calls need.
// close() only marks the banner closed (the stand-in shows nothing).
package com.ss.union.game.sdk.v.ad.bean;

public class BannerAdResult {
    private boolean closed;

    public void close() {
        closed = true;
    }
}
