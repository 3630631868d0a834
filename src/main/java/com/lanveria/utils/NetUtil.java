/*
 * Checks connectivity through the system ConnectivityManager and treats the absence of an active
 * network as unavailable.
 */
package com.lanveria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class NetUtil {

	/**
	 * 判断网络是否可用
	 *
	 * @return true when the active network is connected
	 */
	public static boolean isCheckNetAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, for example in airplane
		// mode.
		return info != null && info.isConnected();
	}
}
