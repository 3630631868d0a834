/*
 * Creates one shared instance on first request; the synchronized getter stops two threads from
 * each building one.
 */
package com.lanveria.utils;

/**
 * Shared helper for the address book, which keeps one instance in a field. No member other than
 * the instance is in use.
 */
public class NameAlphaUtil {
	private static NameAlphaUtil instance;

	private NameAlphaUtil() {
	}

	public static synchronized NameAlphaUtil getInstance() {
		if (instance == null) {
			instance = new NameAlphaUtil();
		}
		return instance;
	}
}
