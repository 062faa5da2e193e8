/*
 * Robolectric shadow standing in for the UnionPay plugin's security library ("cashier") behind
 * com.unionpay.mobilepay.mpos.plugin.Activity.SecInfo, which can't be had. The library holds the
 * vendor's keys; without them no signature is verified (verifySign refuses: null) and there is no
 * key material or replacement character to give (null).
 */
package com.ellaza.android.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.unionpay.mobilepay.mpos.plugin.Activity.SecInfo")
public class ShadowSecInfo {
	@Implementation
	public static String verifySign(String xData) {
		return null;
	}

	@Implementation
	public static String getGM1() {
		return null;
	}

	@Implementation
	public static String getGP1() {
		return null;
	}

	@Implementation
	public static String getReplaceCharacter1() {
		return null;
	}

	@Implementation
	public static String getReplaceCharacter2() {
		return null;
	}
}
