/*
 * Identifies the carrier from the MCC+MNC prefix, trying the IMSI first and then the SIM operator
 * code. Every missing or unmatched case falls through to NETWORK_UNKNOWN.
 */
package com.lanveria.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.brivitro.simple.PushConstants;

/**
 * SIM card helpers.
 */
public class SIMUtils {
	/** Used when there is no SIM or the operator is not one of the three below. */
	public static final String NETWORK_UNKNOWN = "network_unknown";

	/**
	 * 根据 IMSI 的前 5 位 (MCC+MNC) 判断运营商: 46000/46002/46007 移动, 46001 联通, 46003 电信.
	 * Without an IMSI the SIM operator code (same prefix) is used.
	 *
	 * @return one of the PushConstants.NETWORK_* values or NETWORK_UNKNOWN, never null
	 */
	public static String getMobileTypeByIMSI(Context context) {
		String code = null;
		TelephonyManager manager = context == null ? null : (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			code = manager.getSubscriberId();
			// An IMSI that is absent or too short to hold the five-digit prefix is replaced by the
			// operator code, which may itself be null.
			if (code == null || code.length() < 5) {
				code = manager.getSimOperator();
			}
		}
		if (code == null) {
			return NETWORK_UNKNOWN;
		}
		// Prefix matching covers both the full IMSI and the bare operator code; for example, an
		// operator code of 46001 returns NETWORK_UNICOM.
		if (code.startsWith("46000") || code.startsWith("46002") || code.startsWith("46007")) {
			return PushConstants.NETWORK_MOBILE;
		} else if (code.startsWith("46001")) {
			return PushConstants.NETWORK_UNICOM;
		} else if (code.startsWith("46003")) {
			return PushConstants.NETWORK_TELECOM;
		}
		return NETWORK_UNKNOWN;
	}
}
