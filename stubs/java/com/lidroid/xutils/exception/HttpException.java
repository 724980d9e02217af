/*
 * Stand-in for xUtils 2's HttpException, written from its callers: the error handed to
 * RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

/**
 * A failed request: an HTTP status of 300 or more, or an I/O error.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
