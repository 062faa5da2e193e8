package com.ellaza.android.ins;

/**
 * A speed along the device's three axes.
 */
public class Speed {
	private final double x;
	private final double y;
	private final double z;

	public Speed(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** from the first three values of a sensor reading */
	public Speed(float[] values) {
		this(values[0], values[1], values[2]);
	}
}
