/*
 * Stand-in for xUtils 2's RequestCallBack, written from its callers: HttpUtils calls it on the
 * main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Receives the outcome of HttpUtils.send and HttpUtils.download on the main thread.
 */
public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /** Progress of a download; does nothing unless overridden. */
    public void onLoading(long total, long current, boolean isUploading) {
    }
}
