/*
 * Unchecked, so it can be thrown from any method without a throws clause; the message is optional.
 */
package com.mellevia.sdk.api;

/**
 * SDK 使用错误(未检查异常)
 */
public class FjdException extends RuntimeException {

    public FjdException() {
        super();
    }

    public FjdException(String msg) {
        super(msg);
    }
}
