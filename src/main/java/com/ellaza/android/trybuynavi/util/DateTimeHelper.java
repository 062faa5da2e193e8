/*
 * Converts day counts to milliseconds in long arithmetic, so large counts such as 30 days do not
 * overflow int.
 */
package com.ellaza.android.trybuynavi.util;

/**
 * 时间换算工具。
 */
public class DateTimeHelper {

	/**
	 * 天数换算为毫秒数。
	 */
	public static long getMillisByDay(int day) {
		return day * 24L * 60 * 60 * 1000;
	}
}
