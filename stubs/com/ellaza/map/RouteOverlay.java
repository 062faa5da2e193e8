/*
 * Stand-in for the map engine's route overlay (a computed route drawn as a line), stubs/ only.
 */
package com.ellaza.map;

import android.graphics.Point;

import com.ellaza.navi.RouteBase;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay extends PolylineOverlay {
	final RouteBase route;
	boolean arrow, tmcColors;

	public RouteOverlay(RouteBase route) {
		super(pointsOf(route), false);
		this.route = route;
	}

	private static Point[] pointsOf(RouteBase route) {
		List<Point> all = new ArrayList<Point>();
		for (int i = 0; i < route.getSegmentNumber(); i++)
			for (Point p : route.getSegmentFinePoints(i))
				all.add(p);
		return all.toArray(new Point[all.size()]);
	}

	public void enableArrow(boolean e) {
		arrow = e;
	}

	public void enableTmcColors(boolean e) {
		tmcColors = e;
	}
}
