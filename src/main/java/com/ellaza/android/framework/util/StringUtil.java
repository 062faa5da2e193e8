/*
 * Adds two comparisons to the helpers inherited from the download module's StringUtil.
 */
package com.ellaza.android.framework.util;

/**
 * 字符串工具：isNull、trim、format等与下载模块的StringUtil为同一份，这里只补充比较方法
 */
public class StringUtil extends com.ellaza.android.trybuynavi.download.StringUtil {

	/**
	 * 两个字符串是否相同，两个都为null也算相同
	 */
	public static boolean isEquals(String s1, String s2) {
		// null equals only null; otherwise String.equals applies, so case matters.
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	/**
	 * 去掉前后空格(含全角)后是否等于空串，null也算
	 */
	public static boolean isequals(String str) {
		return isNull(trim(str));
	}
}
