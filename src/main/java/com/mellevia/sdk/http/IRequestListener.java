/*
 * Reports a request outcome: either data of type T, or a failure code and message.
 */
package com.mellevia.sdk.http;

/**
 * 请求结果回调(主线程)
 */
public interface IRequestListener<T> {
    void success(T data);

    void failed(int code, String msg);
}
