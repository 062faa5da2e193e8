/*
 * Stand-in for the map engine's circle overlay (a radius in metres round a world point), stubs/ only.
 */
package com.ellaza.map;

import android.graphics.Point;

public class CircleOverlay extends Overlay {
	private float radius;
	int color = 0x400000ff, borderColor = 0xff0000ff, borderStyle;
	float borderWidth = 1f;

	public CircleOverlay(Point center, float radius) {
		setPosition(center);
		this.radius = radius;
	}

	public void setColor(int c) {
		color = c;
	}

	public void setBorderColor(int c) {
		borderColor = c;
	}

	public void setBorderStyle(int s) {
		borderStyle = s;
	}

	public void setBorderWidth(float w) {
		borderWidth = w;
	}

	public void setCenter(Point c) {
		setPosition(c);
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float r) {
		radius = r;
	}
}
