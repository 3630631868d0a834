package com.lanveria.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads .properties files from the class path (src/main/resources). It is used from static
 * field initialisers, so it needs no Context, never returns null and never throws.
 */
public class PropertiesUtil {
	private static final String TAG = "PropertiesUtil";
	private static PropertiesUtil instance;

	public static synchronized PropertiesUtil getInstance() {
		if (instance == null) {
			instance = new PropertiesUtil();
		}
		return instance;
	}

	/**
	 * 读取配置文件
	 *
	 * @param name resource name, e.g. "url.properties"
	 * @return the loaded properties; empty when the file is missing or unreadable
	 */
	public Properties getProperties(String name) {
		Properties properties = new Properties();
		if (name == null) {
			return properties;
		}
		InputStream in = null;
		try {
			ClassLoader loader = getClass().getClassLoader();
			if (loader != null) {
				in = loader.getResourceAsStream(name);
			}
			if (in == null) {
				Log.w(TAG, "resource not found: " + name);
			} else {
				properties.load(in);
			}
		} catch (Exception e) {
			// IOException, or IllegalArgumentException for a malformed \\u escape
			Log.w(TAG, "cannot load " + name, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// already read
				}
			}
		}
		return properties;
	}
}
