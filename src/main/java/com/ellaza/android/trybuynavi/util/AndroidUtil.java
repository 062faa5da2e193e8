/*
 * Reads device identifiers from the telephony service, the WiFi connection, secure settings and
 * /proc/cpuinfo, each returning null instead of throwing when the value is missing or blank, and
 * builds preference keys for per-view tips. getIdentifyId chains the other readers, so its
 * fallback order depends on them giving null, never an empty string.
 */
package com.ellaza.android.trybuynavi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备标识（IMEI、MAC、CPU序列号）与界面提示键。
 */
public class AndroidUtil {

	/**
	 * 设备的IMEI；取不到时为null。
	 */
	public static String getIMEI() {
		// Every identifier reader depends on FrameHelper having an application context; without
		// one it gives up at once.
		Context context = FrameHelper.getAppContext();
		if (context == null) {
			return null;
		}
		// Reading the device id without phone permission throws SecurityException, which is
		// reported as no IMEI.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			// A blank device id counts as missing, so getIdentifyId moves on to the MAC.
			return imei == null || imei.trim().length() == 0 ? null : imei;
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * 设备唯一标识：IMEI，没有时用去掉分隔符的MAC，再没有时用系统的ANDROID_ID。
	 */
	public static String getIdentifyId() {
		String id = getIMEI();
		if (id == null) {
			id = getMAC();
		}
		if (id == null) {
			Context context = FrameHelper.getAppContext();
			if (context != null) {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		return id;
	}

	/**
	 * WiFi的MAC地址原样（如“00:11:22:33:44:55”）；取不到时为null。
	 */
	public static String getMACSource() {
		Context context = FrameHelper.getAppContext();
		if (context == null) {
			return null;
		}
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null || mac.trim().length() == 0 ? null : mac;
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * MAC地址去掉“:”“-”分隔符；取不到时为null。
	 */
	public static String getMAC() {
		String mac = getMACSource();
		return mac == null ? null : mac.replace(":", "").replace("-", "");
	}

	/**
	 * /proc/cpuinfo中的“Serial”一项；没有时为null。
	 */
	public static String getCPUSerial() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Serial")) {
					int index = line.indexOf(':');
					// A Serial line without a colon is skipped and the scan goes on; an empty
					// value after the colon ends the scan with null.
					if (index >= 0) {
						String serial = line.substring(index + 1).trim();
						return serial.length() == 0 ? null : serial;
					}
				}
			}
		} catch (IOException e) {
			// 无法读取时视为没有
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * 某个视图“新功能”提示的保存键：视图的资源名加上软件版本号，升级后提示会重新出现。
	 */
	public static String generateViewTipKey(View view, Context context) {
		// The name stays empty for a null view or one without an id, giving keys like
		// "view_tip__12".
		String name = "";
		if (view != null && view.getId() != View.NO_ID) {
			try {
				name = context.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				// An id with no resource entry throws; its number then stands in, so the key is
				// still distinct per view.
				name = String.valueOf(view.getId());
			}
		}
		// If the package lookup fails the version part is 0, so the key no longer changes across
		// upgrades.
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
		}
		return "view_tip_" + name + "_" + versionCode;
	}
}
