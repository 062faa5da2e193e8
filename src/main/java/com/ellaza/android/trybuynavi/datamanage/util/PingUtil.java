/*
 * Checks in a background thread whether the host of the catalogue's download root answers within
 * 3000 ms, and keeps the answer for isReachable.
 */
package com.ellaza.android.trybuynavi.datamanage.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellaza.android.net.HttpHandler;

import java.net.InetAddress;
import java.net.URL;

/**
 * Whether the data download root (set from the catalogue) answers, checked in the background.
 */
public class PingUtil {
	public static String NAVI_ROOT_PATH;
	private static volatile boolean sReachable;

	public static void getDownUrlFromNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Without a network or a root the answer is false at once; otherwise the thread sets it
		// later, so an immediate isReachable still sees the previous value.
		final String root = NAVI_ROOT_PATH;
		if (info == null || !info.isConnected() || root == null) {
			sReachable = false;
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					sReachable = InetAddress.getByName(new URL(HttpHandler.serverUrl(root)).getHost()).isReachable(3000);
				} catch (Exception e) {
					sReachable = false;
				}
			}
		}.start();
	}

	public static boolean isReachable() {
		return sReachable;
	}
}
