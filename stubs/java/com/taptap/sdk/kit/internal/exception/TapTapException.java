// Stand-in for the TapTap login SDK (com.taptap.sdk): only what the SDK's calls need.
package com.taptap.sdk.kit.internal.exception;

public class TapTapException extends RuntimeException {
    public TapTapException(String message) {
        super(message);
    }
}
