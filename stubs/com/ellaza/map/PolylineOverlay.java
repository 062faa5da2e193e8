/*
 * Stand-in for the map engine's polyline overlay (a line through world points), stubs/ only.
 */
package com.ellaza.map;

import android.graphics.Point;

public class PolylineOverlay extends Overlay {
	Point[] points;
	final boolean closed;
	int color = 0xff3070ff, strokeStyle;
	float width = 4f;
	String styleClass;

	public PolylineOverlay(Point[] points, boolean closed) {
		this.points = points == null ? new Point[0] : points.clone();
		this.closed = closed;
		if (this.points.length > 0)
			setPosition(this.points[0]);
	}

	public void setColor(int c) {
		color = c;
	}

	public void setWidth(float w) {
		width = w;
	}

	public void setStrokeStyle(int s) {
		strokeStyle = s;
	}

	public void setStyleClass(String s) {
		styleClass = s;
	}
}
