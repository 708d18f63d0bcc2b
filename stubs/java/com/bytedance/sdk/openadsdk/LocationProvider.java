// Stand-in for the CSJ ad SDK (com.bytedance.sdk.openadsdk): only what the SDK's calls need.
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {
}
