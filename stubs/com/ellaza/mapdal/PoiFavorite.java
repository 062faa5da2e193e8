/*
 * Stand-in for the engine's route point / favourite record (com.ellaza.mapdal.PoiFavorite), stubs/ only.
 */
package com.ellaza.mapdal;

import android.graphics.Point;

public class PoiFavorite {
	public String name = "";
	public String address = "";
	public String regionName = "";
	/** The point routed to. */
	public Point pos;
	/** The point shown on the map. */
	public Point displayPos;

	public PoiFavorite(Point pos) {
		this.pos = new Point(pos);
		this.displayPos = new Point(pos);
	}
}
