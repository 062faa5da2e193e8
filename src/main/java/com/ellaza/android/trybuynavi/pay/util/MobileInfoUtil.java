/*
 * Reads the SIM's operator code from TelephonyManager and compares it with fixed lists for each of
 * three carriers. Returns UNKNOWN when there is no telephony service, no code, or a code not in
 * any list.
 */
package com.ellaza.android.trybuynavi.pay.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The carrier of the SIM card, from its operator code (MCC+MNC), for phone-bill payment.
 */
public class MobileInfoUtil {
	public enum OPERATOR {
		MOBILE, UNICOM, TELECOM, UNKNOWN
	}

	public static OPERATOR getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager leaves op null, which gives UNKNOWN.
		String op = tm == null ? null : tm.getSimOperator();
		if (op == null) {
			return OPERATOR.UNKNOWN;
		}
		if (op.equals("46000") || op.equals("46002") || op.equals("46007")) {
			return OPERATOR.MOBILE;
		}
		if (op.equals("46001") || op.equals("46006")) {
			return OPERATOR.UNICOM;
		}
		if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
			return OPERATOR.TELECOM;
		}
		return OPERATOR.UNKNOWN;
	}
}
