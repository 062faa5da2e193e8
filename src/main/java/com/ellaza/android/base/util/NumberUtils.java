package com.ellaza.android.base.util;

public class NumberUtils {
	/**
	 * The grade of value on the scale min, min+step, ... max: the nearest step (halves go up),
	 * values below min give min and values above max give max.
	 */
	public static int grade(int value, int min, int max, int step) {
		if (value <= min) {
			return min;
		}
		if (value >= max) {
			return max;
		}
		return min + (value - min + step / 2) / step * step;
	}
}
