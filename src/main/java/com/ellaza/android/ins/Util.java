package com.ellaza.android.ins;

/**
 * Small vector helpers for the sensor readings.
 */
public class Util {

	/** copies src into dst, as far as the shorter of the two goes */
	public static void copyArray(float[] dst, float[] src) {
		System.arraycopy(src, 0, dst, 0, Math.min(dst.length, src.length));
	}

	/** a new copy of src */
	public static float[] copyArray(float[] src) {
		return src.clone();
	}

	/** the length of the vector */
	public static float magnitude(float[] v) {
		double sum = 0;
		for (float f : v) {
			sum += f * f;
		}
		return (float) Math.sqrt(sum);
	}
}
