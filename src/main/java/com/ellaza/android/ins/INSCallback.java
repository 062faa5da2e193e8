package com.ellaza.android.ins;

/**
 * Told on each sensor event while the device is moving: the speed and distance estimated from the
 * accelerometer, the heading in degrees and the event's time stamp (ns).
 */
public interface INSCallback {
	public void onMoving(Speed speed, Distance distance, float heading, long timestamp);
}
