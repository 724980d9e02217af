/*
 * Stand-in for xUtils 2's HttpRequest, written from its callers: only the nested HttpMethod enum
 * is used.
 */
package com.lidroid.xutils.http.client;

/**
 * Holder of the request methods the app uses.
 */
public class HttpRequest {

    /** The request methods the app sends. */
    public enum HttpMethod {
        GET, POST
    }
}
