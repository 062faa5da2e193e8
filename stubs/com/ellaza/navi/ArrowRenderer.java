/*
 * Stand-in for the engine's turn-arrow source (com.ellaza.navi.ArrowRenderer), stubs/ only.
 * The arrow covers up to 50 m before and after the next way point of the route being followed.
 */
package com.ellaza.navi;

import android.graphics.Point;

public final class ArrowRenderer {
	private static int lastTurn = -1;

	private ArrowRenderer() {
	}

	public static synchronized ArrowInfo getArrowInfo() {
		NaviSession s = NaviSession.getInstance();
		RouteBase r = s.getRoute();
		int k = r == null ? -1 : s.nextTurnPoint();
		boolean changed = k != lastTurn;
		lastTurn = k;
		if (k <= 0 || k >= r.points.length - 1)
			return new ArrowInfo(null, changed);
		Point turn = r.points[k];
		return new ArrowInfo(new Point[] { toward(turn, r.points[k - 1], r.legLength[k - 1]), new Point(turn),
				toward(turn, r.points[k + 1], r.legLength[k]) }, changed);
	}

	private static Point toward(Point from, Point to, int legMetres) {
		double f = legMetres <= 50 ? 1 : 50.0 / legMetres;
		return new Point((int) (from.x + (to.x - from.x) * f), (int) (from.y + (to.y - from.y) * f));
	}
}
