/*
 * Process-wide LRU memory cache of bitmaps keyed by URL, with its budget counted in bytes. The
 * size passed on the first instance call fixes the budget, and later sizes are ignored. A bitmap
 * is recycled whenever it leaves the cache, so callers must not draw one after it is evicted,
 * replaced or cleared by freeAll.
 */
package com.lanveria.bitmapcache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapLruMemoryPool {
	private static BitmapLruMemoryPool sBitmapPool;
	private BitmapLruCache<String,Bitmap> mLruCache;
	
	private static final String TAG = "BitmapMemoryPool";
	private BitmapLruMemoryPool(int totalMemorySize) {
		mLruCache = new BitmapLruCache<String,Bitmap>(totalMemorySize);
	}
	
	public static BitmapLruMemoryPool instance(int totalMemorySize) {
		if (sBitmapPool == null) {
			sBitmapPool = new BitmapLruMemoryPool(totalMemorySize);
		}
		return sBitmapPool;
	}
	
	public void freeAll() {
		mLruCache.evictAll();
	}
	
	/**
	 * A null or empty URL returns null without a lookup.
	 */
	public Bitmap get(String url) {if (url == null || url.length() == 0) return null;
		return mLruCache.get(url);
	}
	
	public int getMaxMemorySize() {
		return mLruCache.maxSize();
	}
	
	public void put(String url,Bitmap bitmap) {
		if (bitmap != null) {
			mLruCache.put(url, bitmap);
		}
	}
	
	public int getSize() {
		return mLruCache.size();
	}
	
	public static class BitmapLruCache<K,V> extends LruCache<K, V> {

		public BitmapLruCache(int maxSize) {
			super(maxSize);
		}
		
		@Override
		protected void entryRemoved(boolean evicted, K key, V oldValue,
				V newValue) {
			// LruCache calls this on eviction, replacement, removal and evictAll.
			Bitmap bitmap = (Bitmap) oldValue;
			bitmap.recycle();
		}

		@Override
		protected int sizeOf(K key, V value) {
			Bitmap bitmap = (Bitmap) value;
			// Counts bytes. For example, a 100x50 ARGB_8888 bitmap has 400 row bytes, so it costs
			// 400 * 50 = 20000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
		
	}
}
