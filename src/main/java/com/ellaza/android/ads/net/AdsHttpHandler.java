/*
 * Sets up the shared HTTP handler for ad requests under the AdsTask tag and supplies fixed
 * platform, product and version strings plus device identifiers from MapTags. The user agent is
 * built once and cached in a static field, so every instance after the first reuses it.
 */
package com.ellaza.android.ads.net;

import android.content.Context;
import android.os.Build;

import com.ellaza.android.location.MapTags;
import com.ellaza.android.net.HttpHandler;

public class AdsHttpHandler extends HttpHandler {
	
	private static final String TASK_TAG = "AdsTask";
	/**
	 * Static cache shared by all instances; it keeps the package name, IMEI and IMSI seen at the
	 * first build.
	 */
	private static volatile StringBuffer sbUserAgent = null;
	private Context mContext;

	public AdsHttpHandler(Context context) {
		super(TASK_TAG, context);
		this.mContext = context;

	}

	public AdsHttpHandler(Context context, int requestType,
			int requestMethod) {
		super(TASK_TAG, context, requestType, requestMethod, false, true);
		this.mContext = context;

	}

	public String getIMEI() {
		return MapTags.MPATAG_IMEI;
	}

	public String getIMSI() {
		return MapTags.MPATAG_IMSI;
	}

	public String getMapTag() {
		return MapTags.pop(mContext);
	}

	/**
	 * 返回的固定为“Android”
	 */
	public String getPlatform() {
		return "Android";
	}

	/**
	 * 返回的固定为“Ads”
	 */
	public String getProduct() {
		return "Ads";
	}

	/**
	 * 返回的固定为“V1.0.6”
	 */
	public String getSoftVersion() {
		return "V1.0.6";
	}

	@Override
	protected String getUserAgentString() {
		String ret = "";

		try {
			if (sbUserAgent == null) {
				StringBuffer sb = new StringBuffer();
				// The format is Android_Ads_V1.0.6.<package>;<IMEI>;<IMSI>;<brand>;<model>;<SDK
				// level>.
				sb
						.append(getPlatform())
						.append("_")
						.append(getProduct())
						.append("_")
						.append(getSoftVersion())
						.append(".")
						.append(mContext.getPackageName())
						.append(";")
						.append(MapTags.MPATAG_IMEI)
						.append(";")
						.append(MapTags.MPATAG_IMSI)
						.append(";")
						.append(Build.BRAND)
						.append(";")
						.append(Build.MODEL)
						.append(";")
						.append(Build.VERSION.SDK);
				sbUserAgent = sb;
			}
			ret = sbUserAgent.toString();
		} catch (Exception e) {
			e.printStackTrace();
			ret = "";
		}

		return ret;
	}
}
