package com.ellaza.android.trybuynavi.util;

import android.util.Log;

/**
 * Debug trace of the payment requests.
 */
public class DebugWrite {
	public static void writeLog(String text) {
		Log.d("DebugWrite", text);
	}
}
