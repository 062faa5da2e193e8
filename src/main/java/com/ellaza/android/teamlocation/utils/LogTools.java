package com.ellaza.android.teamlocation.utils;

import android.util.Log;

/** Debug log lines of the team-location part. */
public class LogTools {
	private static final String TAG = "teamlocation";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
