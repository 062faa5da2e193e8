/*
 * Stand-in for the map engine's overlay base class (something drawn on the map at world points,
 * degrees x 100000), stubs/ only.
 */
package com.ellaza.map;

import android.graphics.Point;

public class Overlay {
	Point position = new Point();
	boolean hidden;
	boolean clickable;
	boolean selected;
	boolean calloutShown;
	String title = "";
	String subtitle = "";
	CalloutStyle calloutStyle = new CalloutStyle();

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setPosition(Point p) {
		position = new Point(p);
	}

	public Point getPosition() {
		return new Point(position);
	}

	public void showCallout(boolean show) {
		calloutShown = show;
	}

	/** Squared distance in world units from a point to this overlay, for hit tests. */
	double distanceTo(Point world) {
		double dx = world.x - position.x, dy = world.y - position.y;
		return Math.sqrt(dx * dx + dy * dy);
	}
}
