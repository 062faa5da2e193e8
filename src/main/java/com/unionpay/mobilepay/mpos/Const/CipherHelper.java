package com.unionpay.mobilepay.mpos.Const;

import java.util.List;

/** Joins the keys a secure field collected, one entry per key press, into the entered text. */
public class CipherHelper {
	public String encrypt(List keys) {
		StringBuilder sb = new StringBuilder();
		for (Object key : keys) {
			sb.append(key);
		}
		return sb.toString();
	}

	public String encode(List keys) {
		return encrypt(keys);
	}

	public String join(List keys) {
		return encrypt(keys);
	}
}
