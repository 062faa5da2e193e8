/*
 * Runs at most one cached, gzip-enabled POST request at a time for the given URL and reports to
 * the caller's listener; sotpHttp cancels that request.
 */
package com.ellaza.android.trybuynavi.service;

import android.content.Context;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;

public class WebViewNetUtil {

	/**
	 * This flag is shared by both methods. While it is true, loadServiceUrl ignores new URLs, and
	 * in this class only sotpHttp sets it back to false.
	 */
	private static boolean isRunning = false;
	private static HttpHandler http;

	/**
	 * 加载地址信息
	 * 
	 * @param url
	 * @param mContext
	 * @param listener
	 */
	public static void loadServiceUrl(String url, Context mContext,
			HttpHandler.HttpHandlerListener listener) {
		if (!isRunning) {
			isRunning = true;
			http = new NaviHttpHandler(mContext);
			http.setRequest(url, HttpHandler.HttpRequestType.POST);
			http.setCache(true, HttpHandler.CacheType.ONE_HOUR);
			http.setGzip(true);
			http.setHttpHandlerListener(listener);
			http.execute();
		}
	}

	public static void sotpHttp() {
		isRunning = false;
		if (null != http) {
			http.cancel(true);
		}
	}
}
