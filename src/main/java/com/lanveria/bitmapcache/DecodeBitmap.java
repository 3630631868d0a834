/*
 * Wraps BitmapFactory decoding with one retry after an OutOfMemoryError. On failure it asks the
 * shared BitmapLoader to recycle all its bitmaps and then decodes again. A second OutOfMemoryError
 * propagates to the caller. A single shared instance is created lazily by instance().
 */
package com.lanveria.bitmapcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

public class DecodeBitmap {
	private static DecodeBitmap sDecodeBitmap;

	/**
	 * Frees the loader's bitmaps, then decodes the file at inSampleSize 2, which halves both width
	 * and height. For example, a 2000x1000 image comes back as 1000x500.
	 */
	private Bitmap freeMemory(String path) {
		BitmapLoader bitmapLoader = BitmapLoader.getInstance();
		if (bitmapLoader != null) {
			bitmapLoader.recycleAll();
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 2;
		return BitmapFactory.decodeFile(path, opt);
	}
	
	/**
	 * Only frees memory. The returned null is ignored by every caller here.
	 */
	private Bitmap freeMemory() {
		BitmapLoader bitmapLoader = BitmapLoader.getInstance();
		if (bitmapLoader != null) {
			bitmapLoader.recycleAll();
		}
		return null;
	}
	
	public static DecodeBitmap instance() {
		if (sDecodeBitmap == null) {
			sDecodeBitmap = new DecodeBitmap();
		}
		return sDecodeBitmap;
	}
	
	public Bitmap decodeByteArray(byte[] data, int offset, int length) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		} catch (OutOfMemoryError e) {
			// The path-taking overload is used only for its freeing step, and its decode result is
			// discarded.
			freeMemory(null);
			bitmap = BitmapFactory.decodeByteArray(data, offset, length);
		}
		return bitmap;
	}
	
	public Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(data, offset, length, opts);
		} catch (OutOfMemoryError e) {
			freeMemory();
			bitmap = BitmapFactory.decodeByteArray(data, offset, length, opts);
		}
		return bitmap;
	}

	public Bitmap decodeFile(String pathName) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(pathName);
		} catch (OutOfMemoryError e) {
			// Unlike the other overloads, this retry returns a half-resolution bitmap, so the
			// caller may get a smaller image than on success.
			bitmap = freeMemory(pathName);
		}
		return bitmap;
	}
	
	public Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(pathName, opts);
		} catch (OutOfMemoryError e) {
			freeMemory();
			bitmap = BitmapFactory.decodeFile(pathName, opts);
		}
		return bitmap;
	}
	
	public Bitmap decodeResource(Resources res, int id) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeResource(res, id);
		} catch (OutOfMemoryError e) {
			freeMemory();
			bitmap = BitmapFactory.decodeResource(res, id);
		}
		return bitmap;
	}
	
	public Bitmap decodeStream(InputStream is) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} catch (OutOfMemoryError e) {
			freeMemory();
			bitmap = BitmapFactory.decodeStream(is);
		}
		return bitmap;
	}
	
	public Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(is, outPadding, opts);
		} catch (OutOfMemoryError e) {
			freeMemory();
			bitmap = BitmapFactory.decodeStream(is, outPadding, opts);
		}
		return bitmap;
	}
}
