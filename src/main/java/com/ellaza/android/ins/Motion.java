package com.ellaza.android.ins;

/**
 * One dead-reckoning step: when it was taken (ms) and the distance walked from the start, east
 * ([0]) and north ([1]) in metres.
 */
public class Motion {
	public long time;
	public float distance[] = new float[2];

	public Motion(long time) {
		this.time = time;
	}
}
