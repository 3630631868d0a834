/*
 * Groups text codecs and date strings. decoder and encoder wrap URLDecoder and URLEncoder with
 * UTF-8 and map null to "". The date methods shift today's Calendar before formatting. A new
 * SimpleDateFormat is made on each call, so no formatter is shared between threads.
 */
package com.lanveria.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Text and date helpers. The server sends its text fields URL-encoded in UTF-8, and the
 * feedback form sends its fields the same way.
 */
public class AppUtil {
	private static final String CHARSET = "UTF-8";
	/** Date form the date fields and java.sql.Date.valueOf expect. */
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static AppUtil instance;

	public AppUtil() {
	}

	public static synchronized AppUtil getInstance() {
		if (instance == null) {
			instance = new AppUtil();
		}
		return instance;
	}

	/**
	 * URL-decodes server text. Null gives "".
	 */
	public String decoder(String text) {
		if (text == null) {
			return "";
		}
		try {
			// '+' decodes to a space, so a value produced by encoder comes back unchanged.
			return URLDecoder.decode(text, CHARSET);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the platform, so this branch does not run in practice.
			return text;
		}
	}

	/** URL-encodes a value for a query string. Null gives "". */
	public String encoder(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, CHARSET);
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/** 日期格式化为 yyyy-MM-dd，null 返回 "" */
	public String formatDate(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
	}

	/** 一个月前的日期 (yyyy-MM-dd)，作为交易查询的默认开始日期，不超过31天 */
	public String formatFrontDate() {
		Calendar calendar = Calendar.getInstance();
		// Calendar clamps the day: one month back from March 31 is February 28, or February 29 in
		// a leap year.
		calendar.add(Calendar.MONTH, -1);
		return formatDate(calendar.getTime());
	}

	/** 今天之后第 days 天的日期 (yyyy-MM-dd)，0 为今天 */
	public String formatLastDate(int days) {
		Calendar calendar = Calendar.getInstance();
		// Days roll over months and years: 7 days from January 28 is February 4. A negative count
		// goes back.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return formatDate(calendar.getTime());
	}

	/** 当前时间，用作列表的刷新时间 */
	public static String NewTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	/** 明天的日期，如 "5月3日"，即预约日期按钮的默认文字 */
	public static String newTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		// Single M and d mean no zero padding, so single-digit months and days are written without
		// a leading zero.
		return new SimpleDateFormat("M月d日", Locale.CHINA).format(calendar.getTime());
	}
}
