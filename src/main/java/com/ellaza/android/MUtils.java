/*
 * Turns a longitude, a latitude and a type into a short base-32 ID and back, and makes or checks a
 * CRC32 text for some content.
 */
package com.ellaza.android;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

/** 位置短信用的编号编码与校验. */
public class MUtils {

	private static final int RADIX = 32;

	/** 经度、纬度和类型各按32进制写出，以 'z' 分隔. */
	public static String encodeID(int lon, int lat, int type) {
		// Example: lon 33, lat 32 and type 1 give "11z10z1"; negative values keep a '-' sign,
		// which decodeID reads back.
		return Integer.toString(lon, RADIX) + "z" + Integer.toString(lat, RADIX) + "z" + Integer.toString(type, RADIX);
	}

	/** encodeID 的逆运算，返回 {经度, 纬度, 类型}；格式不对时各项为0. */
	public static int[] decodeID(String id) {
		int[] values = new int[3];
		// Parts beyond the third are ignored, and missing parts stay 0, so "11z10" gives {33, 32,
		// 0}.
		String[] parts = id.trim().split("z");
		for (int i = 0; i < parts.length && i < values.length; i++) {
			try {
				values[i] = Integer.parseInt(parts[i], RADIX);
			} catch (NumberFormatException e) {
				// One unreadable part zeroes all three values, not only that one.
				return new int[3];
			}
		}
		return values;
	}

	/** 内容（UTF-8）的CRC32，8位十六进制大写. */
	public static String getCRCCode(String content) {
		CRC32 crc = new CRC32();
		try {
			crc.update(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			crc.update(content.getBytes());
		}
		// %08X pads the result to eight hex digits, so a checksum of 0x1F prints as 0000001F.
		return String.format("%08X", crc.getValue());
	}

	public static boolean checkCRC(String content, String crc) {
		return crc != null && getCRCCode(content).equalsIgnoreCase(crc.trim());
	}
}
