/*
 * Stand-in for the engine's highway guide (exits and service areas ahead), stubs/ only.
 * The stand-in's routes carry no highway facilities, so the lists are empty.
 */
package com.ellaza.navi;

public final class HighwayGuide {
	static int mode;

	private HighwayGuide() {
	}

	public static void setMode(int m) {
		mode = m;
	}

	public static HighwayGuideItem[] getItems() {
		return new HighwayGuideItem[0];
	}

	public static HighwayGuideItem getNextServiceArea() {
		return null;
	}
}
