/*
 * Stand-in for the engine's geometry helpers (com.ellaza.mapdal.NaviCoreUtil), stubs/ only.
 * Points are degrees x 100000 (x longitude, y latitude).
 */
package com.ellaza.mapdal;

import android.graphics.Point;

import com.ellaza.stubs.PoiTable;

public final class NaviCoreUtil {
	private NaviCoreUtil() {
	}

	/** Great-circle distance in metres. */
	public static int distance(Point a, Point b) {
		return PoiTable.distance(a.x, a.y, b.x, b.y);
	}

	/**
	 * A distance as text. unit 3 (and any other) chooses metres below 1000 and kilometres above;
	 * 1 always metres, 2 always kilometres. With shortUnit the unit is "m"/"km", else 米/公里.
	 */
	public static DistanceStringInfo distance2String(int metres, int unit, boolean shortUnit) {
		DistanceStringInfo info = new DistanceStringInfo();
		boolean km = unit == 2 || (unit != 1 && metres >= 1000);
		if (km) {
			double v = metres / 1000.0;
			info.unit = shortUnit ? "km" : "公里";
			info.distanceString = (v >= 100 ? String.valueOf(Math.round(v)) : String.format(java.util.Locale.US, "%.1f", v))
					+ info.unit;
		} else {
			info.unit = shortUnit ? "m" : "米";
			info.distanceString = metres + info.unit;
		}
		return info;
	}

	/**
	 * The engine shifts a point into its map datum; the stand-in's map and its data share one
	 * datum, so the point comes back unchanged.
	 */
	public static Point encryptPoint(Point p) {
		return new Point(p);
	}
}
