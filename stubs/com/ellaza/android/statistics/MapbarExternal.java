/*
 * Stand-in for the vendor's analytics SDK (com.ellaza.android.statistics), which can't be had here.
 * Called members only. It keeps the events of this run in memory and sends nothing anywhere.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class MapbarExternal {
	private static final List<String> events = new ArrayList<String>();

	public static synchronized void onEvent(Context context, String eventId) {
		events.add(eventId);
	}

	public static synchronized void onEvent(Context context, String eventId, String label) {
		events.add(eventId + ":" + label);
	}

	public static void onResume(Context context) {
	}

	public static void onResume(Context context, String page) {
	}

	public static void onPause(Context context) {
	}

	public static void onPause(Context context, String page) {
	}

	public static void onError(Context context) {
	}

	public static void onEnd(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
