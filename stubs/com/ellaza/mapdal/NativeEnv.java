/*
 * Stand-in for the engine's native environment (com.ellaza.mapdal.NativeEnv), stubs/ only.
 * Remembers the data folder and screen density the engine was started with; the test-log flag
 * check finds no tester configuration and answers an empty string.
 */
package com.ellaza.mapdal;

import android.content.Context;

public final class NativeEnv {
	static String dataPath;
	static int dpi;
	static boolean inited;

	private NativeEnv() {
	}

	public static void init(Context context, String sdcardPath, String packetName, int densityDpi) {
		dataPath = sdcardPath;
		dpi = densityDpi;
		inited = true;
	}

	public static void cleanup() {
		inited = false;
	}

	/** The tester configuration registered for a date or tester name: none in the stand-in. */
	public static String checkLogFlag(byte[] key) {
		return "";
	}

	/** The engine's data folder, for the other stand-ins' files. */
	public static String getDataPath() {
		return dataPath == null ? "" : dataPath;
	}
}
