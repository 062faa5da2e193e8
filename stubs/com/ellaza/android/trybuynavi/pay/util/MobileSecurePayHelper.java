/*
 * Stand-in for the phone-bill payment component check (pay.util.MobileSecurePayHelper) that comes
 * with the Huafubao plugin, which can't be had. Called members only. The stand-in plugin is built
 * into the app, so the component is always present; the payment itself still comes back unpaid.
 */
package com.ellaza.android.trybuynavi.pay.util;

import android.content.Context;

public class MobileSecurePayHelper {
	private final Context context;

	public MobileSecurePayHelper(Context context) {
		this.context = context;
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
