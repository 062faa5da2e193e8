/*
 * Stand-in for the Alipay client library's string helper (com.ellaza.android.alipay.client), which
 * can't be had. Called members only: the app's own download.StringUtil already has isNull, format,
 * encodeUTF8 and isPhoneNumberValid, so this one adds only isEmpty.
 */
package com.ellaza.android.alipay.client;

public class StringUtil extends com.ellaza.android.trybuynavi.download.StringUtil {
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
