/*
 * Reads the display size from the given context's resources on every call, so the values follow
 * that context's current configuration, including rotation.
 */
package com.lanveria.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class ScreenUtil {
	private static ScreenUtil instance;

	public static synchronized ScreenUtil getInstance() {
		if (instance == null) {
			instance = new ScreenUtil();
		}
		return instance;
	}

	/** 屏幕宽度 (px) */
	public int getScreenWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	/** 屏幕高度 (px) */
	public int getScreenHeight(Context context) {
		return getMetrics(context).heightPixels;
	}

	private DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
