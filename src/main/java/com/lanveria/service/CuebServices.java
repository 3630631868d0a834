/*
 * Builds request URLs for the campus server's endpoints and hands them to ServiceUtil, AssertImage
 * or PushMethod, returning parsed JSON, raw strings, Gson entities or captcha bitmaps. Most base
 * addresses come from url.properties, which is loaded once when the class initializes; others are
 * fixed strings or Constants values. Each request carries the Constants session id of its
 * subsystem (login portal, JY, EDU, ECARD), or null for public data. The shared singleton writes
 * every built address into its url field before the call, so that field only ever holds the latest
 * request.
 */
package com.lanveria.service;

import android.graphics.Bitmap;

import com.lanveria.model.NewsDetailEntity;
import com.lanveria.model.NewsListEntity;
import com.lanveria.utils.AppUtil;
import com.lanveria.utils.AssertImage;
import com.lanveria.utils.Constants;
import com.lanveria.utils.PropertiesUtil;
import com.lanveria.utils.ServiceUtil;
import com.google.gson.Gson;
import com.brivitro.simple.PushMethod;

import java.util.Properties;

import org.json.JSONObject;

public class CuebServices {
	/**
	 * Loaded once during class initialization. A key missing from the file yields null, and string
	 * concatenation then puts the text "null" at the start of the URL.
	 */
	private static Properties properties = PropertiesUtil.getInstance()
			.getProperties("url.properties");
	private static CuebServices instance = null;
	private String url;

	private AppUtil appUtil = AppUtil.getInstance();

	/**
	 * Lazily creates the single instance on the first call; later calls return the same object and
	 * so share its url field.
	 */
	public static CuebServices getInstance() {
		if (instance == null) {
			instance = new CuebServices();
		}
		return instance;
	}

	/**
	 * 上传实时记录
	 * 
	 * @param keys
	 */
	public void SubmitRealTimePush(final String key) {
		// Each call starts a new background thread and returns at once; the push result and any
		// exception stay on that thread and never reach the caller.
		new Thread() {

			@Override
			public void run() {
				PushMethod.getInstance().pushSubmitRealTimeRecord(key);
			}

		}.start();
	}

	/**
	 * 上传批量数据
	 * 
	 * @param keys
	 */
	public void SubmitBatchPush(final String... keys) {
		new Thread() {

			@Override
			public void run() {
				PushMethod.getInstance().pushBatchRecord(keys);
			}

		}.start();

	}

	public JSONObject getBanner() {
		url = properties.getProperty("url_banner");
		return ServiceUtil.getInstance().getJsonObjectResult(url, null);
	}

	public JSONObject getBannerDetails(String picLink) {
		url = properties.getProperty("url_bannerDetails") + "?url=" + picLink;

		return ServiceUtil.getInstance().getJsonObjectResult(url, null);
	}

	public NewsListEntity getNewsList(String category, int page) {
		url = "http://m.campus.example:8088/app/newsList.htmlx" + "?category=" + category + "&page="
				+ page;
		String str;
		// The session is chosen from the category. "0701" exactly, or any code ending in "0702",
		// uses SESSION_ID_LOGIN; "0400" uses SESSION_ID_EDU; everything else is sent without a
		// session. For example, "0300" is fetched here with no session, while getNewsDetail sends
		// it with SESSION_ID_JY. A null category throws NullPointerException.
		if (category.equals("0701") || category.endsWith("0702")) {
			str = ServiceUtil.getInstance().getStringForGson(url,
					Constants.SESSION_ID_LOGIN);
		} else if (category.equals("0400")) {

			str = ServiceUtil.getInstance().getStringForGson(url,
					Constants.SESSION_ID_EDU);
		} else {
			str = ServiceUtil.getInstance().getStringForGson(url);
		}
		System.out.println("-----result----" + str);
		// A null response yields null rather than an entity; otherwise Gson maps the JSON string
		// onto NewsListEntity.
		if (str != null) {
			Gson gson = new Gson();
			return gson.fromJson(str, NewsListEntity.class);
		}
		return null;
	}

	public NewsDetailEntity getNewsDetail(String category, String listUrl) {

		url = "http://m.campus.example:8088/app/newsDetail.htmlx" + "?category=" + category;
		// The url parameter is added only when listUrl is non-null, so a null listUrl requests
		// just the category.
		if (listUrl != null) {
			url += "&url=" + listUrl;
		}
		String str;
		System.out.println("========listUrl===" + url);
		if (category.equals("0701") || category.endsWith("0702")) {
			str = ServiceUtil.getInstance().getStringForGson(url,
					Constants.SESSION_ID_LOGIN);
		} else if (category.endsWith("0300")) {
			str = ServiceUtil.getInstance().getStringForGson(url,
					Constants.SESSION_ID_JY);
		} else if (category.equals("0400")) {

			str = ServiceUtil.getInstance().getStringForGson(url,
					Constants.SESSION_ID_EDU);
		} else {
			str = ServiceUtil.getInstance().getStringForGson(url);
		}
		if (str != null) {
			Gson gson = new Gson();
			return gson.fromJson(str, NewsDetailEntity.class);
		}
		return null;
	}

	public String getStringResult(String category) {

		url = "http://m.campus.example:8088/app/newsDetail.htmlx" + "?category=" + category;
		return ServiceUtil.getInstance().getJsonStringResult(url, null);
	}

	public JSONObject getAdmissionDetail(String category, String sessionId) {

		url = "http://m.campus.example:8088/app/newsDetail.htmlx" + "?category=" + category;

		return ServiceUtil.getInstance().getJsonObjectResult(url, null);
	}

	public JSONObject getSchoolHistory() {
		url = properties.getProperty("url_schoolHistory");
		return ServiceUtil.getInstance().getJsonObjectResult(url, null);
	}

	public JSONObject getVersionInfo() {
		url = properties.getProperty("url_versioninfo");
		return ServiceUtil.getInstance().getJsonObjectResult(url, null);
	}

	// 验证用户名和密码是否正确
	public JSONObject getLoginPortal(final String name, final String password) {
		// Name and password pass through appUtil.encoder before they go into the query; the result
		// comes from getJsonObjectResults rather than the getJsonObjectResult used elsewhere.
		url = properties.getProperty("url_login_portal") + "?name=" + appUtil.encoder(name)
				+ "&password=" + appUtil.encoder(password);

		return ServiceUtil.getInstance().getJsonObjectResults(url);
	}

	public JSONObject getZhsw(int page) {
		url = properties.getProperty("url_zhsw") + "?page=" + page;

		return ServiceUtil.getInstance().getJsonObjectResult(url,
				Constants.SESSION_ID_LOGIN);
	}

	public JSONObject getKygg(int page) {
		url = properties.getProperty("url_kygg") + "?page=" + page;

		return ServiceUtil.getInstance().getJsonObjectResult(url,
				Constants.SESSION_ID_LOGIN);
	}

	/**
	 * The address is built in a local variable because the parameter named url shadows the field;
	 * this method leaves the shared url field unchanged.
	 */
	public JSONObject getcontent(String url) {
		String contentUrl = properties.getProperty("url_contenturl") + "?url=" + url;
		return ServiceUtil.getInstance().getJsonObjectResult(contentUrl,
				Constants.SESSION_ID_LOGIN);
	}

	public JSONObject getJyList(int page) {
		url = properties.getProperty("url_jylist") + "?page=" + page;

		return ServiceUtil.getInstance().getJsonObjectResult(url,
				Constants.SESSION_ID_JY);
	}

	public JSONObject getJyDetail(String listUrl) {
		url = properties.getProperty("url_jyDetail") + "?url=" + listUrl;
		return ServiceUtil.getInstance().getJsonObjectResult(url,
				Constants.SESSION_ID_JY);
	}

	/**
	 * Fetches the captcha under tag "0300", the same code that getNewsDetail sends with
	 * SESSION_ID_JY. Call this before getInfoLogin, whose captcha argument is the text shown in
	 * this image.
	 */
	public Bitmap getJyCaptcha() {

		url = "http://m.campus.example:8088/app/jyzx/loadImg.htmlx";

		return AssertImage.getInstance().getCaptcha(url, "0300");
	}

	public JSONObject getInfoLogin(String userName, String pwd,
			String captcha, int sort) {

		url = properties.getProperty("url_jyload") + "?name=" + appUtil.encoder(userName)
				+ "&pwd=" + appUtil.encoder(pwd) + "&chkcode=" + captcha + "&sort=" + sort;

		System.out.println("-------url---" + properties.getProperty("url_jyload"));
		return ServiceUtil.getInstance().postJsonObjectResult(url,
				Constants.SESSION_ID_JY);
	}

	/**
	 * Same captcha flow as getJyCaptcha but under tag "0400", which pairs with getJwLogin's
	 * SESSION_ID_EDU; getSchedulInfo and getScoreInfo send that same session id.
	 */
	public Bitmap getJwCaptcha() {
		url = "http://m.campus.example:8088/app/jwxt/loginjwimg.htmlx";
		return AssertImage.getInstance().getCaptcha(url, "0400");
	}

	public JSONObject getJwLogin(String userName, String pwd, String captcha,
			int type) {

		url = "http://m.campus.example:8088/app/jwxt/loginjwxt.htmlx" + "?name=" + appUtil.encoder(userName) + "&password="
				+ appUtil.encoder(pwd) + "&checkCode=" + captcha + "&jwtype=" + type;
		return ServiceUtil.getInstance().postJsonObjectResult(url,
				Constants.SESSION_ID_EDU);
	}

	public JSONObject getSchedulInfo(String year, int term) {
		url = "http://m.campus.example:8088/app/jwxt/classTable.htmlx" + "?year=" + year + "&term=" + term;
		return ServiceUtil.getInstance().getJsonObjectResult(url,
				Constants.SESSION_ID_EDU);
	}

	public JSONObject getScoreInfo(String year, int term) {
		url = "http://m.campus.example:8088/app/jwxt/xsresult.htmlx" + "?year=" + year + "&term=" + term;
		System.out.println("----url----" + url);
		return ServiceUtil.getInstance().getJsonObjectResult(url,
				Constants.SESSION_ID_EDU);
	}

	/**
	 * Posts the e-card login under SESSION_ID_ECARD; getECardBaseInfo, getBalanceEnquiry and
	 * postUserLoss send the same session id.
	 */
	public JSONObject getECardLogin(final String name, final String password,
			final String code) {
		url = properties.getProperty("ecard_login") + "?name=" + appUtil.encoder(name)
				+ "&password=" + appUtil.encoder(password) + "&checkCode=" + code;
		return ServiceUtil.getInstance().postJsonObjectResult(url,
				Constants.SESSION_ID_ECARD);

	}

	public JSONObject getECardBaseInfo() {
		url = properties.getProperty("ecard_base_info");
		return ServiceUtil.getInstance().getJsonObjectResultForCard(url,
				Constants.SESSION_ID_ECARD);
	}

	public JSONObject getFeedBackColumnResult() {
		url = Constants.TEST_FEEDBACK_COLUMN;
		return ServiceUtil.getInstance().getJsonObjectResult(url, null);
	}

	/**
	 * params must hold at least six entries, in the order title, name, content, typeId, email,
	 * mobile; a shorter array throws ArrayIndexOutOfBoundsException. clientType is always android.
	 */
	public JSONObject getFeedBackResult(String[] params) {
		url = Constants.FEEDBACK_URL + "?title=" + params[0] + "&name="
				+ params[1] + "&content=" + params[2] + "&typeId=" + params[3]
				+ "&email=" + params[4] + "&mobile=" + params[5]
				+ "&clientType=android";

		return ServiceUtil.getInstance().getJsonObjectResult(url, null);
	}

	// 查询交易明细
	public String getBalanceEnquiry(String findType, String startTime,
			String endTime, String page) {
		url = properties.getProperty("ecard_balance_enquiry") + "?startTime="
				+ startTime + "&endTime=" + endTime + "&page=" + page
				+ "&findType=" + findType;
		return ServiceUtil.getInstance().getJsonStringResult(url,
				Constants.SESSION_ID_ECARD);
	}

	// 卡挂失
	public JSONObject postUserLoss(final String username, final String pwd) {
		url = properties.getProperty("ecard_reported") + "?name=" + appUtil.encoder(username)
				+ "&password=" + appUtil.encoder(pwd);
		return ServiceUtil.getInstance().postJsonObjectResult(url,
				Constants.SESSION_ID_ECARD);
	}

	// 通讯录
	public JSONObject getAddressBookResult(String page) {
		return ServiceUtil.getInstance().getJsonObjectResult(
				properties.getProperty("address_book") + "?page=" + page, null);
	}

	// 周会
	public JSONObject getWeekMeetingResult() {
		return ServiceUtil.getInstance().getJsonObjectResult(
				properties.getProperty("week_meeting"), null);
	}
}
