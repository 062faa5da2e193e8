package com.unionpay.mobilepay.mpos.util;

import com.unionpay.mobilepay.mpos.Const.ActivityRegistry;

/** Forgets the plugin's finished screens. */
public class AppCleaner {
	public static void clearAll() {
		ActivityRegistry.activities.clear();
	}
}
