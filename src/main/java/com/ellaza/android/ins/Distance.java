/*
 * Holds an immutable distance as three doubles, one for each device axis, which are set once in
 * the constructor and only read afterwards.
 */
package com.ellaza.android.ins;

/**
 * A distance along the device's three axes.
 */
public class Distance {
	private final double x;
	private final double y;
	private final double z;

	public Distance(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getXDistance() {
		return x;
	}

	public double getYDistance() {
		return y;
	}

	public double getZDistance() {
		return z;
	}
}
