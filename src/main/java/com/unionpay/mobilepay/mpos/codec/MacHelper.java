package com.unionpay.mobilepay.mpos.codec;

import java.security.MessageDigest;

/** Digest of an SMS code with the session's suffix, compared with the digest the back end sent. */
public class MacHelper {
	public static String hash(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : d) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
