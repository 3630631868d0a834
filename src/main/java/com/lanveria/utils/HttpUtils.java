/*
 * Builds GET and POST connections with fixed 10 s connect and 20 s read timeouts, an optional
 * session cookie and no caching. Callers open a connection with openGet or openPost, read it with
 * readBody, and keep the session from getSetCookie. httpGet chains openGet and readBody for a text
 * request without a cookie.
 */
package com.lanveria.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET and form POST helpers over HttpURLConnection, also used by ServiceUtil and AssertImage.
 * Must not be called on the UI thread.
 */
public class HttpUtils {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	private static final String CHARSET = "UTF-8";

	/**
	 * GETs the url, with no session, and returns the body as UTF-8 text.
	 *
	 * @throws IOException on a network error or a non-2xx reply
	 */
	public static String httpGet(String url) throws IOException {
		HttpURLConnection conn = openGet(url, null);
		try {
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** Opens a GET connection, sending session (stored Set-Cookie text) as the Cookie header. */
	static HttpURLConnection openGet(String url, String session) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		// Caching is off, so each call reaches the server.
		conn.setUseCaches(false);
		if (session != null) {
			conn.setRequestProperty("Cookie", session);
		}
		return conn;
	}

	/**
	 * Opens a POST connection to url without its query, and sends the query as the form body, so
	 * that account fields stay out of the address.
	 */
	static HttpURLConnection openPost(String url, String session) throws IOException {
		int q = url.indexOf('?');
		// Expects url to contain '?'. For example, "a/login?u=x&p=y" posts "u=x&p=y" to "a/login".
		// The method is switched to POST before getOutputStream, which connects.
		HttpURLConnection conn = openGet(url.substring(0, q), session);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		try {
			// The query is sent as it stands, so its values must already be URL-encoded.
			out.write(url.substring(q + 1).getBytes(CHARSET));
		} finally {
			out.close();
		}
		return conn;
	}

	/** Reads the whole body as UTF-8 text. A non-2xx reply throws. */
	static String readBody(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Only codes 200 to 299 pass; 404 or 500 throw, with the status and URL in the message.
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code + " for " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The whole body is buffered before decoding, so a UTF-8 character split across two
			// reads is not broken.
			return new String(out.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	/** The reply's Set-Cookie header as it came, or null; it is sent back as the Cookie header. */
	static String getSetCookie(HttpURLConnection conn) {
		return conn.getHeaderField("Set-Cookie");
	}
}
