package com.ellaza.android.maps.util;

import android.content.Context;
import android.os.Build;

/**
 * Device settings the map reads: the icon scale for the screen density, the Android version,
 * and the compass offset for the screen's rotation.
 */
public class Configs {
	/** Icons and line widths are drawn at this multiple of their mdpi size. */
	public static float DPI_SCALE = 1f;
	public static int SDK_INT = Build.VERSION.SDK_INT;
	/** Degrees added to the compass azimuth for the current screen rotation. */
	public static int azimuthOffset = 0;
	/** Last roll angle from the orientation sensor, in degrees. */
	public static float rollAngle = 0f;

	/** Sets the icon scale from the screen density once the map knows its size. */
	public static void setHighResolution(Context context, int mapWidth, int mapHeight) {
		DPI_SCALE = context.getResources().getDisplayMetrics().density;
	}
}
