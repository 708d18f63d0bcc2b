/*
 * Holds code, msg and data; success means code equals HttpClient.CODE_OK (200).
 */
package com.mellevia.sdk.http;

/**
 * 同步请求结果
 */
public class RequestSyncResult<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == HttpClient.CODE_OK;
    }
}
