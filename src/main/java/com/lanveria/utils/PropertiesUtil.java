/*
 * Loads a named properties resource through the class loader into a fresh Properties object on
 * every call. Nothing is cached, so callers keep the result themselves.
 */
package com.lanveria.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads .properties files from the class path (src/main/resources). It is used from static
 * field initialisers, so it needs no Context.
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
	 * @return the loaded properties; empty when the file is unreadable
	 */
	public Properties getProperties(String name) {
		Properties properties = new Properties();
		// A ClassLoader lookup resolves the name from the class path root, with no leading slash.
		InputStream in = getClass().getClassLoader().getResourceAsStream(name);
		try {
			// Keys read before an IOException remain in the returned object.
			properties.load(in);
			in.close();
		} catch (IOException e) {
			Log.w(TAG, "cannot load " + name, e);
		}
		return properties;
	}
}
