/*
 * displayImage looks in the memory cache first. On a miss it downloads on a pool of three threads,
 * caches the bitmap and posts it to the main thread. The view's tag holds the last URL asked for,
 * so a recycled view only shows the image it currently wants. One cache and one pool are shared
 * through the singleton.
 */
package com.jalnerio.dginfinite.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Memory cache of downloaded bitmaps by URL, and a loader that shows a URL's image in a view.
 */
public class ImageLoader {

	private static ImageLoader instance;
	/**
	 * Capacity is counted in bytes because sizeOf returns each bitmap's byte count: an eighth of
	 * the heap limit, so a 256 MB limit gives a 32 MB cache.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored for a key is kept, and a later one for the same key is dropped.
		if (key != null && bitmap != null && cache.get(key) == null) {
			cache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return key == null ? null : cache.get(key);
	}

	/** Shows the cached image at once, or loads it off the main thread and then shows it. */
	public void displayImage(final String url, final ImageView view) {
		// The tag is set before any early return, so a late download for an older URL fails the
		// tag check when it arrives.
		view.setTag(url);
		Bitmap cached = getBitmapFromMemoryCache(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// A null or empty URL that missed the cache leaves the view's current image unchanged.
		if (url == null || url.length() == 0) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				addBitmapToMemoryCache(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Returns null on any failure, including a body BitmapFactory cannot decode, and displayImage
	 * treats null as no image. The 10 s limits apply to connecting and to each read.
	 */
	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
