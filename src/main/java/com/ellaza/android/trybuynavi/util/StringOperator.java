/*
 * Holds a blank-string test that treats null as blank.
 */
package com.ellaza.android.trybuynavi.util;

/**
 * 字符串判断
 */
public class StringOperator {

	/**
	 * null、空串或只有空白时为true
	 */
	public static boolean isNullOrEmptyOrSpace(String str) {
		return str == null || str.trim().length() == 0;
	}
}
