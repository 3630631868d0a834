/*
 * Default directory path strings for the bitmap file cache.
 */
package com.lanveria.bitmapcache;

public class Constants {
	public static final String DEFAULT_FILE_CACHE = "com.lanveria.edu.bitmapcache/cache";
	public static final String DEFAULT_DIR = "/cache";
}
