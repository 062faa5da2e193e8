/*
 * Converts between big-endian byte arrays and ints.
 */
package com.ellaza.android.tools;

/** 字节数组与整数的转换（高位在前）. */
public class ByteArrayUtil {

	/** 把1到4个字节按高位在前拼成整数，例如 {0x01, 0x02} 得 258. */
	public static int byte2Int(byte[] bytes) {
		int value = 0;
		for (int i = 0; i < bytes.length; i++) {
			// The 0xFF mask keeps a negative byte from spreading sign bits; with more than four
			// bytes, the earliest ones are shifted out of the int.
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	/**
	 * The unsigned shift keeps the top byte exact for negative values; for example, -1 gives four
	 * 0xFF bytes.
	 */
	public static byte[] to4bytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
