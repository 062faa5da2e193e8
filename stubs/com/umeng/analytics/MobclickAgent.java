/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). Maven Central serves
 * 6.1.4, but without onError(Context), which the app calls. Called members only. It keeps the
 * events and page sessions of this run in memory and sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	private static final List<String> events = new ArrayList<String>();
	private static int resumed;
	private static boolean catchErrors;

	public static synchronized void onEvent(Context context, String eventId, String label) {
		events.add(eventId + ":" + label);
	}

	public static synchronized void onResume(Context context) {
		resumed++;
	}

	public static synchronized void onPause(Context context) {
		if (resumed > 0) {
			resumed--;
		}
	}

	/** Asks for crash reports; with nowhere to send them, it only notes the request. */
	public static synchronized void onError(Context context) {
		catchErrors = true;
	}
}
