/*
 * Supplies terminal details for the service web page. The software version comes from
 * TelephonyManager, the screen size prefers values cached in ResultContainer over the live display
 * metrics, and the IMEI is whatever ResultContainer already holds.
 */
package com.ellaza.android.trybuynavi.service;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ellaza.android.trybuynavi.ResultContainer;

/**
 * 生活服务网页（MapbarJavaScript.getTelInfo）要的终端信息：软件版本、屏幕宽高、IMEI.
 */
public class NaviApplication {
	private Context mContext;

	public NaviApplication(Context context) {
		mContext = context;
	}

	/** 终端软件版本（TelephonyManager 给的），取不到时为 null. */
	public String getDevicesoftware() {
		// A SecurityException from the telephony lookup yields null, the same as a missing
		// service.
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getDeviceSoftwareVersion();
		} catch (SecurityException e) {
			return null;
		}
	}

	public int getScreenWidth() {
		// A cached width above zero wins; zero or a negative value falls back to the display
		// metrics, in pixels.
		if (ResultContainer.SCREEN_WIDTH > 0) {
			return ResultContainer.SCREEN_WIDTH;
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public int getScreenHeight() {
		// Same rule as the width: a positive cached height first, otherwise the display metrics.
		if (ResultContainer.SCREEN_HEIGHT > 0) {
			return ResultContainer.SCREEN_HEIGHT;
		}
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** 免责声明页记下的 IMEI（ResultContainer.mHTTPIMEI）. */
	public String getImei() {
		return ResultContainer.mHTTPIMEI;
	}
}
