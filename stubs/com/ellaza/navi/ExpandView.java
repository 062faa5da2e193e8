/*
 * Stand-in for the engine's junction close-up view (com.ellaza.navi.ExpandView), stubs/ only.
 * Close-ups come from junction images in the engine's data; straight-leg routes have no
 * junctions drawn, so there is never one to display and nothing is rendered.
 */
package com.ellaza.navi;

import android.graphics.Bitmap;

public final class ExpandView {
	static int width, height, iconSize, arrowSize, option;
	static boolean optionOn;

	private ExpandView() {
	}

	public static void setSizeConfig(int icon, int arrow) {
		iconSize = icon;
		arrowSize = arrow;
	}

	public static void setOtherConfig(int which, boolean on) {
		option = which;
		optionOn = on;
	}

	public static void setColorConfig(int which, boolean night, int color) {
	}

	public static void resizeScreen(int w, int h) {
		width = w;
		height = h;
	}

	public static boolean shouldDisplay() {
		return false;
	}

	public static void render(Bitmap bitmap) {
	}
}
