/*
 * Loads bitmaps by URL through a memory pool, a file cache and the network. getBitmap and
 * getBitmapFromFile are synchronous lookups. reqBitmap queues a download on three worker threads;
 * the download writes the file cache, then on the UI thread pools the bitmap and calls every
 * handler waiting on that URL. One loader is shared process-wide, with its pool, cache directory
 * and pending map.
 */
package com.lanveria.bitmapcache;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Three-level image cache: the memory pool, then a file per URL under
 * <external storage>/relativeCacheDir, then a download. Downloads run on a small thread pool and
 * their results are delivered on the UI thread.
 */
public class BitmapLoader {
	private static BitmapLoader sBitmapLoader;
	private BitmapLruMemoryPool mPool;
	private String mCacheDir;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	// URL -> handlers waiting for it. Only touched on the UI thread.
	private HashMap<String, List<BitmapCacheHandler>> mPending = new HashMap<String, List<BitmapCacheHandler>>();

	private BitmapLoader(int memoryBytes, String relativeCacheDir) {
		mPool = BitmapLruMemoryPool.instance(memoryBytes);
		mCacheDir = Environment.getExternalStorageDirectory() + "/" + relativeCacheDir;
	}

	public static BitmapLoader instance(int memoryBytes, String relativeCacheDir) {
		// Only the first call's arguments count. Later calls return the same loader whatever sizes
		// or directory they pass.
		if (sBitmapLoader == null) {
			sBitmapLoader = new BitmapLoader(memoryBytes, relativeCacheDir);
		}
		return sBitmapLoader;
	}

	/** May return null: nothing creates the loader until FlSDUtil does. */
	public static BitmapLoader getInstance() {
		return sBitmapLoader;
	}

	public void recycleAll() {
		mPool.freeAll();
	}

	public Bitmap getBitmap(String url) {
		Bitmap bitmap = mPool.get(url);
		// A pooled bitmap that was recycled elsewhere counts as a miss, so callers are not handed
		// it.
		return (bitmap == null || bitmap.isRecycled()) ? null : bitmap;
	}

	public Bitmap getBitmapFromFile(String url) {
		if (TextUtils.isEmpty(url)) return null;
		File file = new File(mCacheDir, fileName(url));
		if (!file.exists()) return null;
		// A file hit is decoded and put in the pool, so the next lookup is served from memory.
		Bitmap bitmap = DecodeBitmap.instance().decodeFile(file.getAbsolutePath());
		putPool(url, bitmap);
		return bitmap;
	}

	public void reqBitmap(final String url, BitmapCacheHandler h) {
		if (TextUtils.isEmpty(url)) {
			// An empty or null URL still answers, with null, through the same handler post as a
			// real result.
			deliver(url, null, h);
			return;
		}
		// A view redraws while it waits, so a URL already being fetched is not fetched again.
		List<BitmapCacheHandler> handlers = mPending.get(url);
		// Must run on the UI thread, as the delivery below does, because mPending is a plain
		// HashMap. A handler that is already waiting is not added twice, so it gets one callback.
		if (handlers != null) {
			if (!handlers.contains(h)) handlers.add(h);
			return;
		}
		handlers = new ArrayList<BitmapCacheHandler>();
		handlers.add(h);
		mPending.put(url, handlers);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The bitmap is pooled before the callbacks, so a handler that calls
						// getBitmap finds it. A failed download delivers null to every waiting
						// handler and pools nothing, so the next request tries again.
						putPool(url, bitmap);
						for (BitmapCacheHandler handler : mPending.remove(url)) {
							handler.onLoadOver(url, bitmap);
						}
					}
				});
			}
		});
	}

	private void deliver(final String url, final Bitmap bitmap, final BitmapCacheHandler h) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				h.onLoadOver(url, bitmap);
			}
		});
	}

	/** Downloads and decodes the image and writes the file cache; null on any failure. */
	private Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is = conn.getInputStream();
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
			} finally {
				is.close();
				conn.disconnect();
			}
			byte[] data = bos.toByteArray();
			Bitmap bitmap = DecodeBitmap.instance().decodeByteArray(data, 0, data.length);
			// Only data that decodes is written to disk, so a body that is not an image never
			// becomes a cache file.
			if (bitmap != null) {
				writeFile(url, data);
			}
			return bitmap;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	private void writeFile(String url, byte[] data) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return;
		File dir = new File(mCacheDir);
		File file = new File(dir, fileName(url));
		try {
			dir.mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			// A partly written file is removed, so a later getBitmapFromFile does not decode a
			// truncated image.
			file.delete();
		}
	}

	/**
	 * The pool recycles whatever it drops, so a bitmap larger than the whole pool is not put in
	 * (it would be recycled at once), and a live pooled bitmap is not replaced.
	 */
	private void putPool(String url, Bitmap bitmap) {
		// The size is bytes per row times rows. For example, 1000 rows of 4000 bytes is 4,000,000
		// bytes, which is skipped if the pool's maximum is smaller.
		if (bitmap == null || bitmap.getRowBytes() * bitmap.getHeight() > mPool.getMaxMemorySize()
				|| getBitmap(url) != null) {
			return;
		}
		mPool.put(url, bitmap);
	}

	private static String fileName(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The hex MD5 of the URL names the file. BigInteger drops leading zeros, so a name can
			// be shorter than 32 characters, but it is the same every time for a given URL.
			return new BigInteger(1, md.digest(url.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	public interface BitmapCacheHandler {
		public void onLoadOver(String url, Bitmap bitmap);
	}
}
