/*
 * Each public method is a thin wrapper that sets three choices for the private request: the
 * session cookie to send, whether to POST, and whether a returned cookie replaces
 * Constants.SESSION_ID_LOGIN. The JSON variants then pass the body through toJson. Wrappers with
 * the same arguments issue identical requests and differ only in their call sites. The login
 * session is a static field that is written here and also read by getStringResults.
 */
package com.lanveria.utils;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the app server. Every method does a GET (a login a POST of the url's query, so that
 * the account stays out of addresses and logs), sends the given session as the Cookie
 * header when it is not null, and returns null on any failure. Call only from worker threads.
 */
public class ServiceUtil {
	private static final String TAG = "ServiceUtil";
	private static ServiceUtil instance;

	public static synchronized ServiceUtil getInstance() {
		if (instance == null) {
			instance = new ServiceUtil();
		}
		return instance;
	}

	/** 请求并解析为 JSONObject */
	public JSONObject getJsonObjectResult(String url, String session) {
		return toJson(request(url, session, false, false));
	}

	/** 门户登录 (POST)：回复的 Set-Cookie 保存为 Constants.SESSION_ID_LOGIN */
	public JSONObject getJsonObjectResults(String url) {
		return toJson(request(url, null, true, true));
	}

	/** 带账号密码的请求 (登录、挂失)：POST */
	public JSONObject postJsonObjectResult(String url, String session) {
		return toJson(request(url, session, false, true));
	}

	/** 一卡通接口，带一卡通会话 */
	public JSONObject getJsonObjectResultForCard(String url, String session) {
		return toJson(request(url, session, false, false));
	}

	/** 返回未解码的原始内容 */
	public String getJsonStringResult(String url, String session) {
		return request(url, session, false, false);
	}

	/** 返回供 Gson 解析的原始 JSON */
	public String getStringForGson(String url, String session) {
		return request(url, session, false, false);
	}

	public String getStringForGson(String url) {
		return request(url, null, false, false);
	}

	/** 返回原始内容 (自习室 XML) */
	public String getStrResult(String url, String session) {
		return request(url, session, false, false);
	}

	/** 自习室登录 (POST)：带上当前门户会话，回复的 Set-Cookie 保存为 Constants.SESSION_ID_LOGIN */
	public String getStringResults(String url) {
		// Sends whatever login session is current, then overwrites it with any cookie in the
		// reply.
		return request(url, Constants.SESSION_ID_LOGIN, true, true);
	}

	/**
	 * GETs url (with post, POSTs its query to the rest) and returns the body, or null on failure.
	 * With keepLoginCookie, a cookie set by the reply becomes the login session.
	 */
	private String request(String url, String session, boolean keepLoginCookie, boolean post) {
		HttpURLConnection conn = null;
		try {
			conn = post ? HttpUtils.openPost(url, session) : HttpUtils.openGet(url, session);
			// The body is read before the header lookup. A reply without Set-Cookie leaves the
			// previous session in place.
			String body = HttpUtils.readBody(conn);
			if (keepLoginCookie) {
				String cookie = HttpUtils.getSetCookie(conn);
				if (cookie != null) {
					Constants.SESSION_ID_LOGIN = cookie;
				}
			}
			return body;
		} catch (IOException e) {
			// For a POST, only the part before '?' is logged, so the account fields in the query
			// stay out of the log.
			Log.w(TAG, "request failed: " + (post ? url.substring(0, url.indexOf('?')) : url), e);
			return null;
		} catch (IllegalArgumentException e) {
			// a url the connection cannot use
			Log.w(TAG, "bad url: " + (post ? url.substring(0, url.indexOf('?')) : url), e);
			return null;
		} finally {
			// Disconnect runs on success and on failure alike, after the body has been read or the
			// request has failed.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private JSONObject toJson(String body) {
		// A failed request stays null here instead of becoming a parse error. A body that is valid
		// JSON but not an object, such as an array, also returns null.
		if (body == null) {
			return null;
		}
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			Log.w(TAG, "not a JSON object", e);
			return null;
		}
	}
}
