/*
 * Stand-in for xUtils 2's BitmapUtils, written from its callers: loads an image from an http URL
 * or a local file path in the background and sets it on a view on the main thread, with a small
 * memory cache and an optional disk cache of downloaded bytes.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images in views. A view recycled for another uri before its image arrives keeps only the
 * image of the latest uri.
 */
public class BitmapUtils {
    private static final int MIN_MEMORY_CACHE = 2 * 1024 * 1024;
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "BitmapUtils");
        t.setDaemon(true);
        return t;
    });

    private final String diskCachePath;
    private final LruCache<String, Bitmap> memoryCache;
    /** The latest uri asked for each view (main thread only). */
    private final Map<View, String> wanted = new WeakHashMap<>();
    private boolean diskCacheEnabled = true;

    public BitmapUtils(Context context) {
        this(context, null, 0, 0);
    }

    /** memoryCacheSize is in bytes (at least 2 MB is kept); diskCacheSize is not enforced. */
    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
        this.diskCachePath = diskCachePath;
        memoryCache = new LruCache<String, Bitmap>(Math.max(memoryCacheSize, MIN_MEMORY_CACHE)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
        return this;
    }

    /**
     * Shows the image at uri (http URL or file path) in container; null, "" and "null" show nothing but
     * drop a load still under way for container.
     */
    public <T extends View> void display(final T container, final String uri) {
        if (container == null) {
            return;
        }
        if (TextUtils.isEmpty(uri) || "null".equals(uri)) {
            wanted.remove(container);
            return;
        }
        wanted.put(container, uri);
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            show(container, cached);
            return;
        }
        final File diskFile = diskCacheEnabled && diskCachePath != null ? diskFile(uri) : null;
        POOL.execute(() -> {
            final Bitmap bitmap = load(uri, diskFile);
            if (bitmap == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                memoryCache.put(uri, bitmap);
                if (uri.equals(wanted.get(container))) {
                    show(container, bitmap);
                }
            });
        });
    }

    private File diskFile(String uri) {
        try {
            return new File(diskCachePath, URLEncoder.encode(uri, "UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    private static void show(View container, Bitmap bitmap) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
        }
    }

    /** Decodes a local file, the disk-cached copy, or the downloaded bytes (kept on disk when asked). */
    private static Bitmap load(String uri, File diskFile) {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return BitmapFactory.decodeFile(uri);
        }
        if (diskFile != null && diskFile.isFile()) {
            return BitmapFactory.decodeFile(diskFile.getPath());
        }
        byte[] bytes;
        try {
            HttpURLConnection conn = HttpUtils.open(uri, "GET");
            if (conn.getResponseCode() >= 300) {
                conn.disconnect();
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                HttpUtils.copy(in, out, null);
            }
            bytes = out.toByteArray();
        } catch (IOException e) {
            return null;
        }
        if (diskFile != null) {
            diskFile.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(diskFile)) {
                out.write(bytes);
            } catch (IOException e) {
                // Not cached on disk; the image is still shown.
            }
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
