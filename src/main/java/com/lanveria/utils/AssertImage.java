/*
 * Fetches a captcha using the stored session of its system, then replaces that session with any
 * cookie the reply sets. This way the captcha and the login that follows share one session.
 * getSession and setSession map a category code to a Constants field. Any other code sends no
 * cookie and stores nothing.
 */
package com.lanveria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Loads captcha images. The captcha request opens the session of its system, so the cookie of
 * the reply is kept for the login that follows: "0300" 就业系统, "0400" 教务系统.
 * Call only from worker threads.
 */
public class AssertImage {
	private static final String TAG = "AssertImage";
	private static final String CATEGORY_JY = "0300";
	private static final String CATEGORY_EDU = "0400";
	private static AssertImage instance;

	public static synchronized AssertImage getInstance() {
		if (instance == null) {
			instance = new AssertImage();
		}
		return instance;
	}

	/**
	 * 获取验证码图片，并保存该系统的会话
	 *
	 * @return the image, or null on failure
	 */
	public Bitmap getCaptcha(String url, String category) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			String session = getSession(category);
			conn = HttpUtils.openGet(url, session);
			// A non-200 reply returns null before any cookie is read, so the stored session stays
			// as it was.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String cookie = HttpUtils.getSetCookie(conn);
			if (cookie != null) {
				setSession(category, cookie);
			}
			in = conn.getInputStream();
			// decodeStream gives null for data that is not an image, and that null reaches the
			// caller like any other failure.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.w(TAG, "captcha failed: " + url, e);
			return null;
		} catch (IllegalArgumentException e) {
			// a url the connection cannot use
			Log.w(TAG, "bad url: " + url, e);
			return null;
		} finally {
			// The stream and the connection are closed here on every path, including the early
			// null return.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to read
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String getSession(String category) {
		if (CATEGORY_JY.equals(category)) {
			return Constants.SESSION_ID_JY;
		} else if (CATEGORY_EDU.equals(category)) {
			return Constants.SESSION_ID_EDU;
		}
		return null;
	}

	private void setSession(String category, String cookie) {
		if (CATEGORY_JY.equals(category)) {
			Constants.SESSION_ID_JY = cookie;
		} else if (CATEGORY_EDU.equals(category)) {
			Constants.SESSION_ID_EDU = cookie;
		}
	}
}
