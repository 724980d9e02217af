/*
 * Stand-in for xUtils 2's ResponseInfo, written from its callers: they read only the public
 * field result.
 */
package com.lidroid.xutils.http;

/**
 * A successful answer: the body as a UTF-8 String, or the downloaded File.
 */
public class ResponseInfo<T> {
    public T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
