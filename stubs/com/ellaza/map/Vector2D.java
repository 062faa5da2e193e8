/*
 * Stand-in for the map engine's two-float vector (com.ellaza.map.Vector2D), stubs/ only.
 */
package com.ellaza.map;

public class Vector2D {
	private float x, y;

	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
