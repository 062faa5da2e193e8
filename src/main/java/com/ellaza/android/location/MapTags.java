/*
 * Reads the device IMEI and subscriber IMSI into two static fields, then returns a per-install tag
 * kept in private shared preferences under one key.
 */
package com.ellaza.android.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 终端标识：IMEI、IMSI，以及本机安装的标签。{@link #pop(Context)}读出IMEI和IMSI并返回标签，
 * 标签第一次取时生成并保存，以后不变。
 */
public class MapTags {
	private static final String PREF_NAME = "map_tags";
	private static final String KEY_TAG = "tag";

	/** 设备IMEI；未取到时为空串。 */
	public static String MPATAG_IMEI = "";
	/** 卡的IMSI；未取到时为空串。 */
	public static String MPATAG_IMSI = "";

	public static synchronized String pop(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String imei = tm.getDeviceId();
				String imsi = tm.getSubscriberId();
				// A null from the telephony service is stored as an empty string, so after a
				// successful read neither field is null.
				MPATAG_IMEI = imei == null ? "" : imei;
				MPATAG_IMSI = imsi == null ? "" : imsi;
			}
		} catch (SecurityException e) {
			// 没有读取手机状态的权限时保持原值
		}
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String tag = sp.getString(KEY_TAG, null);
		if (tag == null) {
			// The tag is a random UUID with its hyphens stripped, so it is 32 hex characters.
			tag = UUID.randomUUID().toString().replace("-", "");
			// commit() writes the tag before it is returned. Because pop is synchronized,
			// concurrent first calls in one process cannot each create and store a different tag.
			sp.edit().putString(KEY_TAG, tag).commit();
		}
		return tag;
	}
}
