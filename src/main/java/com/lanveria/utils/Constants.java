/*
 * Holds mutable process-wide login and session state alongside fixed service URLs. The session
 * strings are volatile because worker threads, such as AssertImage's, write them while other
 * threads read them. The flag and type fields are plain statics. STORAGE_ROOT is computed once,
 * when the class loads.
 */
package com.lanveria.utils;

import android.os.Environment;

/**
 * Login state, session cookies and fixed addresses shared by the whole app. The session fields
 * hold the cookie text taken from a Set-Cookie reply, and are null when there is no session.
 */
public class Constants {

	/** 门户登录会话 (portal and study-room seat requests) */
	public static volatile String SESSION_ID_LOGIN;
	/** 就业系统会话, set with the employment captcha */
	public static volatile String SESSION_ID_JY;
	/** 教务系统会话, set with the academic-system captcha */
	public static volatile String SESSION_ID_EDU;
	/** 一卡通会话, set by the card login screens with the card captcha */
	public static volatile String SESSION_ID_ECARD;

	/** 是否已登录门户 */
	public static boolean LOGINSTATE = false;
	/** 是否已登录教务系统 */
	public static boolean LOADJWSTATE = false;
	/** 教务系统身份: 0 老师, 1 学生, 2 其他 */
	public static int type = 0;
	/** 就业系统身份, same values as type */
	public static int jytype = 0;

	/**
	 * All three service URLs below are built on this base, so changing it moves them together.
	 */
	private static final String APP_SERVER = "http://m.campus.example:8088/app/";

	/** 意见反馈提交 */
	public static final String FEEDBACK_URL = APP_SERVER + "feedback/submit.htmlx";
	/** 意见反馈类型 */
	public static final String TEST_FEEDBACK_COLUMN = APP_SERVER + "feedback/column.htmlx";
	/** 统计上传 */
	public static final String SUBMIT_STATISTICS = APP_SERVER + "statistics.htmlx";

	/** 外部存储根目录，以 "/" 结尾；图片缓存等目录都在其下 */
	public static final String STORAGE_ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/";
}
