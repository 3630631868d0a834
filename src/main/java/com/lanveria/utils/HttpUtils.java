package com.lanveria.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Plain HTTP GET helpers over HttpURLConnection, also used by ServiceUtil and AssertImage.
 * Must not be called on the UI thread.
 */
public class HttpUtils {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	private static final String CHARSET = "UTF-8";
	/** Set-Cookie attribute names, which are not sent back in a Cookie header. */
	private static final Set<String> COOKIE_ATTRIBUTES = new HashSet<String>(Arrays.asList(
			"path", "domain", "expires", "max-age", "samesite", "version", "comment", "priority"));

	/**
	 * GETs the url and returns the body as UTF-8 text. The seat pages sit behind the portal
	 * login, so the login session is sent when there is one.
	 *
	 * @throws IOException on a network error or a non-2xx reply
	 */
	public static String httpGet(String url) throws IOException {
		HttpURLConnection conn = openGet(url, Constants.SESSION_ID_LOGIN);
		try {
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** Opens a GET connection, sending session (stored Set-Cookie text) as the Cookie header. */
	static HttpURLConnection openGet(String url, String session) throws IOException {
		if (url == null) {
			throw new IOException("no url");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		String cookie = toCookieHeader(session);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	/** Reads the whole body as UTF-8 text. A non-2xx reply throws. */
	static String readBody(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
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
			return new String(out.toByteArray(), CHARSET);
		} finally {
			in.close();
		}
	}

	/**
	 * Returns the name=value pairs of every Set-Cookie header of the reply, joined with "; ",
	 * or null when the reply sets no cookie.
	 */
	static String getSetCookie(HttpURLConnection conn) {
		Map<String, List<String>> headers = conn.getHeaderFields();
		StringBuilder cookies = new StringBuilder();
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			if (header.getKey() == null || !"Set-Cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String value : header.getValue()) {
				String pair = value.split(";", 2)[0].trim();
				if (pair.indexOf('=') > 0) {
					if (cookies.length() > 0) {
						cookies.append("; ");
					}
					cookies.append(pair);
				}
			}
		}
		return cookies.length() == 0 ? null : cookies.toString();
	}

	/**
	 * Adds the cookies a reply set (fresh) to those that were sent (sent may be null); a fresh
	 * cookie replaces a sent one of the same name.
	 */
	static String mergeCookies(String sent, String fresh) {
		Map<String, String> cookies = new LinkedHashMap<String, String>();
		for (String text : new String[] { toCookieHeader(sent), toCookieHeader(fresh) }) {
			if (text == null) {
				continue;
			}
			for (String pair : text.split("; ")) {
				cookies.put(pair.substring(0, pair.indexOf('=')).trim(), pair);
			}
		}
		StringBuilder merged = new StringBuilder();
		for (String pair : cookies.values()) {
			if (merged.length() > 0) {
				merged.append("; ");
			}
			merged.append(pair);
		}
		return merged.length() == 0 ? null : merged.toString();
	}

	/**
	 * Turns stored cookie text into a Cookie header value. The text may be a raw Set-Cookie
	 * header (as the card login stores it), so attributes such as path and expires are dropped.
	 */
	static String toCookieHeader(String stored) {
		if (stored == null) {
			return null;
		}
		StringBuilder cookie = new StringBuilder();
		for (String part : stored.split(";")) {
			String pair = part.trim();
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				// empty, or a flag such as Secure or HttpOnly
				continue;
			}
			String name = pair.substring(0, eq).trim().toLowerCase(Locale.US);
			if (COOKIE_ATTRIBUTES.contains(name)) {
				continue;
			}
			if (cookie.length() > 0) {
				cookie.append("; ");
			}
			cookie.append(pair);
		}
		return cookie.length() == 0 ? null : cookie.toString();
	}
}
