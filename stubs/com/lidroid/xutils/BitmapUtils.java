/* Stands in for xUtils 2 (com.lidroid.xutils); not the original library. Written from the app's callers. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the image at a URL off the main thread and shows it through the callback on the main thread. Bitmaps are
 * kept in a memory cache, and in files under the disk cache path when one is given. A null or empty URL, or one that
 * fails, gives onLoadFailed with the configured load-failed image.
 */
public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "BitmapUtils");
        thread.setDaemon(true);
        return thread;
    });
    private static final LruCache<String, Bitmap> MEMORY_CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /** The uri each container waits for: a recycled view shows only its latest request. */
    private static final Map<View, String> PENDING = Collections.synchronizedMap(new WeakHashMap<View, String>());

    private final Context context;
    private final File diskCacheDir;
    private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;
    private Bitmap.Config bitmapConfig;

    public BitmapUtils(Context context) {
        this(context, null);
    }

    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context;
        // An empty disk cache path leaves this stub with no disk cache at all; xUtils instead
        // falls back to a cache folder of its own under the app's cache directory.
        this.diskCacheDir = TextUtils.isEmpty(diskCachePath) ? null : new File(diskCachePath);
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingDrawable = context.getResources().getDrawable(resId);
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedDrawable = context.getResources().getDrawable(resId);
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, new DefaultBitmapLoadCallBack<T>());
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (container == null) { // as in xUtils: no view, nothing to show
            return;
        }
        if (TextUtils.isEmpty(uri)) {
            PENDING.remove(container);
            callBack.onLoadFailed(container, uri, loadFailedDrawable);
            return;
        }
        Bitmap cached = MEMORY_CACHE.get(uri);
        if (cached != null) {
            PENDING.remove(container);
            callBack.onLoadCompleted(container, uri, cached, displayConfig, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        PENDING.put(container, uri);
        if (loadingDrawable != null) {
            callBack.setDrawable(container, loadingDrawable);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            BitmapLoadFrom from = BitmapLoadFrom.URI;
            try {
                File file = diskCacheDir == null ? null : new File(diskCacheDir, md5(uri));
                byte[] data;
                if (file != null && file.isFile()) {
                    data = read(new FileInputStream(file));
                    from = BitmapLoadFrom.DISK_CACHE;
                } else {
                    data = download(uri);
                    // Files are written here with no size limit and are never evicted, unlike the
                    // size-bounded LRU disk cache that xUtils keeps.
                    if (file != null && (diskCacheDir.isDirectory() || diskCacheDir.mkdirs())) {
                        OutputStream out = new FileOutputStream(file);
                        try {
                            out.write(data);
                        } finally {
                            out.close();
                        }
                    }
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (bitmapConfig != null) {
                    options.inPreferredConfig = bitmapConfig;
                }
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (IOException | RuntimeException e) {
                LogUtils.e("load " + uri + ": " + e);
            }
            final Bitmap result = bitmap;
            final BitmapLoadFrom loadFrom = from;
            main.post(() -> {
                if (result != null) {
                    MEMORY_CACHE.put(uri, result);
                }
                if (!uri.equals(PENDING.get(container))) {
                    return;
                }
                PENDING.remove(container);
                if (result == null) {
                    callBack.onLoadFailed(container, uri, loadFailedDrawable);
                } else {
                    callBack.onLoadCompleted(container, uri, result, displayConfig, loadFrom);
                }
            });
        });
    }

    private static byte[] download(String uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(15 * 1000);
        connection.setReadTimeout(15 * 1000);
        try {
            int status = connection.getResponseCode();
            if (status >= 300) {
                throw new IOException("HTTP " + status);
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
