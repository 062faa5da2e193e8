/*
 * Cuts path-like strings at the last separator, either a literal slash or a regular expression.
 */
package com.ellaza.android.trybuynavi.util;

/**
 * 路径字符串的处理
 */
public class PathOperator {

	/**
	 * 路径最后一个“/”之后的文件名，没有“/”时为整个路径
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		int index = path.lastIndexOf('/');
		return index < 0 ? path : path.substring(index + 1);
	}

	/**
	 * 按正则tag切开str，取最后一个tag之后的部分；withTag为true时前面带上最后一个tag本身
	 */
	public static String getAfterLastTagString(String str, String tag, boolean withTag) {
		if (str == null) {
			return null;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(tag).matcher(str);
		int start = -1;
		int end = -1;
		// Only the last match is kept; e.g. "a.b.c" with tag "\\." gives "c", or ".c" with the tag
		// kept.
		while (m.find()) {
			start = m.start();
			end = m.end();
		}
		if (start < 0) {
			return str;
		}
		return withTag ? str.substring(start) : str.substring(end);
	}
}
