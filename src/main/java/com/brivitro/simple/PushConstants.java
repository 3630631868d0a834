package com.brivitro.simple;

/**
 * 统计所需要的常量参数
 * */
public class PushConstants {

	public static final String DOWNLOAD = "download";    //下载次数
	public static final String START_ANDROID = "start_android";  //安卓启动次数
	public static final String ANDROID = "android";   			//安卓来源标识
	public static final String CLIENT_TYPE = "clientType";   	//标识来源参数名称
	/**
	 * Not final and null until assigned at runtime. PushMethod reads its own url field instead.
	 */
	public static String REQUEST_URL = null;   					//记录上传地址
	public static String NAME = "user_name";
	public static final String NETWORK_UNICOM = "network_unicom";         //联通
	public static final String NETWORK_TELECOM = "network_telecom";       //电信
	public static final String NETWORK_MOBILE = "network_mobile";		  //移动
	/**
	 * Tag of the logs of readFileAndSend; the rest of PushMethod logs under its own lowercase tag.
	 */
	public static final String TAG = "PushMethod";   							//日志TAG

}
