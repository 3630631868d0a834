/*
 * Process-wide holder that lazily creates the shared BitmapLoader. It sizes the loader's memory
 * pool from the app's memory class.
 */
package com.lanveria.bitmapcache;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class FlSDUtil {
	private static FlSDUtil mSysUtils;
	private Context mCtx;
	private BitmapLoader mBitmapLoader;
	
	private static final int MAX_MEMORY_POOL_SIZE = 12 * 1024 *1024; //byte
	private static final int MINI_MEMORY_POOL_SIZE = 6 * 1024 * 1024;
	private FlSDUtil(Context ctx) {
		mCtx = ctx;
	}
	
	/**
	 * Only the first context is kept, and later ones are ignored.
	 */
	public static FlSDUtil instance(Context ctx) {
		if (mSysUtils == null) {
			mSysUtils = new FlSDUtil(ctx);
		}
		return mSysUtils;
	}
	
	public BitmapLoader getBitmapLoader() {
		if (mBitmapLoader == null) {
			// Takes a quarter of the memory class in MB, clamped to 6–12 MB. For example, class 32
			// gives 8 MB, class 16 gives 4 raised to 6 MB, and class 256 gives 64 capped at 12 MB.
			float memorySize = Math.max((float) MINI_MEMORY_POOL_SIZE, Math.min(((ActivityManager)mCtx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() / 4.0F * 1024.0F * 1024.0F, (float) MAX_MEMORY_POOL_SIZE));
			mBitmapLoader = BitmapLoader.instance((int) memorySize,Constants.DEFAULT_FILE_CACHE);
			mBitmapLoader.recycleAll();
			Log.d("== cur pool size ==", String.valueOf(memorySize));
		}
		return mBitmapLoader;
	}

}
