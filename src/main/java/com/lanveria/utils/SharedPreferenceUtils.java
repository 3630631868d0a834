/*
 * Wraps one private preferences file with string get and save plus integer counters. Every write
 * uses commit, which saves synchronously on the calling thread.
 */
package com.lanveria.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings kept in one preferences file: saved account names and passwords, and visit
 * counters.
 */
public class SharedPreferenceUtils {
	private static final String PREFS_NAME = "lanveria_config";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 读取字符串，不存在时返回 "" */
	public static String getString(Context context, String key) {
		// A missing key gives "" rather than null, so callers can test isEmpty().
		return getPrefs(context).getString(key, "");
	}

	/** 保存字符串 */
	public static void save(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	/** 计数加一 */
	public static void addTotal(Context context, String key) {
		SharedPreferences prefs = getPrefs(context);
		// A missing key counts from 0, so the first call stores 1.
		prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
	}
}
