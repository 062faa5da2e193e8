package com.ellaza.android.trybuynavi.datamanage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps, on the device, every id the program has sent to the licence server (comma separated)
 * and whether the server knew this device (an old user).
 */
public class DeviceInfoUtil {
	private static final String KEY_IDS = "device_info_ids";
	private static final String KEY_OLD_USER = "device_info_old_user";
	private static boolean sOldUser = false;

	public static class DeviceInfo {
		private final String mImei;

		DeviceInfo(String imei) {
			mImei = imei;
		}

		/** The ids this device has used, comma separated. */
		public String getImei() {
			return mImei;
		}
	}

	/**
	 * Adds the id to the stored list; when saveUser is true, also stores whether the device is
	 * an old user.
	 */
	public static DeviceInfo saveDeviceInfo(Context context, String id, boolean isOldUser, boolean saveUser) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String ids = sp.getString(KEY_IDS, "");
		if (id != null && !"".equals(id.trim())) {
			boolean known = false;
			for (String s : ids.split(",")) {
				if (s.equals(id)) {
					known = true;
				}
			}
			if (!known) {
				ids = "".equals(ids) ? id : ids + "," + id;
			}
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_IDS, ids);
		if (saveUser) {
			editor.putBoolean(KEY_OLD_USER, isOldUser);
		}
		editor.commit();
		sOldUser = sp.getBoolean(KEY_OLD_USER, false);
		return new DeviceInfo(ids);
	}

	/** As last stored by saveDeviceInfo. */
	public static boolean isOldUser() {
		return sOldUser;
	}
}
