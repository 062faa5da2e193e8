package com.unionpay.mobilepay.mpos.util;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

/**
 * Finds the plugin's resources by type and name (the plugin ships without its own R class), and
 * keeps stored values (saved mobile number, card number in memory) in a non-plain form.
 */
public class ResourceUtil {
	private static final ResourceUtil instance = new ResourceUtil();
	private static Context context;

	public static ResourceUtil getInstance() {
		return instance;
	}

	public static void initActivity(Activity activity) {
		context = activity.getApplicationContext();
	}

	public static void initContext(Context ctx) {
		context = ctx;
	}

	// Looks the name up in the app's resources; before any screen set the context, in R.
	public Integer getId(String type, String name) {
		if (context != null) {
			return context.getResources().getIdentifier(name, type, context.getPackageName());
		}
		try {
			return Class.forName("com.ellaza.android.trybuynavi.R$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public Integer getResId(String type, String name) {
		return getId(type, name);
	}

	public Integer getResourceId(String type, String name) {
		return getId(type, name);
	}

	public Integer getIdentifier(String type, String name) {
		return getId(type, name);
	}

	public static String encode(String text) {
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}

	public static String decode(String text) {
		return new String(Base64.decode(text, Base64.NO_WRAP));
	}

	public static String encrypt(String text) {
		return encode(text);
	}

	public static String decrypt(String text) {
		return decode(text);
	}
}
