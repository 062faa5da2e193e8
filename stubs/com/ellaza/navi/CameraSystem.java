/*
 * Stand-in for the engine's road camera warnings (com.ellaza.navi.CameraSystem), stubs/ only.
 * Camera positions come from the engine's camera data, which the stand-in does not have (and
 * the app may switch off), so no camera is ever ahead.
 */
package com.ellaza.navi;

public final class CameraSystem {
	static int filterMode;
	static boolean voice = true;

	private CameraSystem() {
	}

	public static CameraData[] getCameras() {
		return new CameraData[0];
	}

	public static void setFilterMode(int m) {
		filterMode = m;
	}

	public static void enableVoice(boolean on) {
		voice = on;
	}
}
