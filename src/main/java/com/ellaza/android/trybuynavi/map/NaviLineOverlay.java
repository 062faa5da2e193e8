package com.ellaza.android.trybuynavi.map;

import android.graphics.Point;

import com.ellaza.map.PolylineOverlay;

/**
 * A navigation line drawn over the map (NaviManager keeps a slot for one).
 */
public class NaviLineOverlay extends PolylineOverlay {

	public NaviLineOverlay(Point[] points) {
		super(points, false);
	}
}
