/*
 * Stand-in for xUtils 2's HttpUtils, written from its callers: requests through
 * HttpURLConnection on a small background pool, answers delivered on the main thread. No proxy is
 * set here; runs point the JVM at the stand-in server with http.proxyHost/http.proxyPort.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests and downloads files; status below 300 goes to onSuccess, anything else and I/O
 * errors to onFailure.
 */
public class HttpUtils {
    private static final int TIMEOUT = 15 * 1000;
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });
    /** Successful GET answers: url -> {expiry time (Long), body (String)}. */
    private static final Map<String, Object[]> CACHE = new HashMap<>();

    private long cacheExpiry = 60 * 1000;

    /** How long successful GET answers of this instance are served again from memory. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        cacheExpiry = expiry;
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    /** Sends the request; params are written as the body of a POST (a GET sends no body). */
    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url,
                         final RequestParams params, final RequestCallBack<T> callBack) {
        final long expiry = cacheExpiry;
        POOL.execute(() -> {
            boolean get = method == HttpRequest.HttpMethod.GET;
            if (get) {
                synchronized (CACHE) {
                    Object[] hit = CACHE.get(url);
                    if (hit != null && (Long) hit[0] > System.currentTimeMillis()) {
                        String body = (String) hit[1];
                        post(() -> callBack.onSuccess(new ResponseInfo<>((T) body)));
                        return;
                    }
                }
            }
            try {
                HttpURLConnection conn = open(url, method.name());
                if (!get && params != null) {
                    params.writeTo(conn);
                }
                if (!succeeded(conn, callBack)) {
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    copy(in, bytes, null);
                }
                String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                if (get && expiry > 0) {
                    synchronized (CACHE) {
                        CACHE.put(url, new Object[]{System.currentTimeMillis() + expiry, body});
                    }
                }
                post(() -> callBack.onSuccess(new ResponseInfo<>((T) body)));
            } catch (IOException e) {
                fail(callBack, e);
            }
        });
    }

    /** Downloads url into targetPath with GET, reporting progress through onLoading. */
    public void download(final String url, final String targetPath, final RequestCallBack<File> callBack) {
        POOL.execute(() -> {
            try {
                HttpURLConnection conn = open(url, "GET");
                if (!succeeded(conn, callBack)) {
                    return;
                }
                final long total = conn.getContentLengthLong();
                final File file = new File(targetPath);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    copy(in, out, current -> post(() -> callBack.onLoading(total, current, false)));
                }
                post(() -> callBack.onSuccess(new ResponseInfo<>(file)));
            } catch (IOException e) {
                fail(callBack, e);
            }
        });
    }

    static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    /** Reports a status of 300 or more to onFailure and returns false. */
    private static boolean succeeded(HttpURLConnection conn, RequestCallBack<?> callBack) throws IOException {
        int code = conn.getResponseCode();
        if (code < 300) {
            return true;
        }
        final String msg = code + " " + conn.getResponseMessage();
        conn.disconnect();
        post(() -> callBack.onFailure(new HttpException(msg), msg));
        return false;
    }

    private static void fail(RequestCallBack<?> callBack, IOException e) {
        final String msg = String.valueOf(e.getMessage());
        post(() -> callBack.onFailure(new HttpException(e), msg));
    }

    /** Progress receiver of copy. */
    interface Progress {
        void at(long current);
    }

    /** Copies in to out; progress (if any) hears the byte count at most every 200 ms and at the end. */
    static void copy(InputStream in, OutputStream out, Progress progress) throws IOException {
        byte[] buffer = new byte[8192];
        long current = 0;
        long last = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            current += n;
            if (progress != null && System.currentTimeMillis() - last >= 200) {
                last = System.currentTimeMillis();
                progress.at(current);
            }
        }
        if (progress != null) {
            progress.at(current);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
