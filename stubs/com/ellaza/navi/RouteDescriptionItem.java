/*
 * Stand-in for one manoeuvre of the engine's route description (com.ellaza.navi.RouteDescriptionItem), stubs/ only.
 */
package com.ellaza.navi;

import android.graphics.Point;

public class RouteDescriptionItem {
	public String title;
	/** Length of the stretch that ends in this manoeuvre, in metres. */
	public int distance;
	public Point position;
	/** Turn code: see RouteBase. */
	public int iconId;
}
