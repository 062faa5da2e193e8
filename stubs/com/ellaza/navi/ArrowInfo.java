/*
 * Stand-in for the engine's turn-arrow geometry (com.ellaza.navi.ArrowInfo), stubs/ only:
 * the stretch of route before and after the next manoeuvre.
 */
package com.ellaza.navi;

import android.graphics.Point;

public class ArrowInfo {
	private final Point[] points;
	private final boolean changed;

	ArrowInfo(Point[] points, boolean changed) {
		this.points = points;
		this.changed = changed;
	}

	public boolean needUpdate() {
		return changed;
	}

	public boolean valid() {
		return points != null && points.length >= 2;
	}

	public Point[] getPoints() {
		return points == null ? new Point[0] : points.clone();
	}
}
