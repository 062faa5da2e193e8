/*
 * Holds sensor state shared as statics between sensor callbacks and readers. The sensor arrays are
 * guarded by lockSensing and the moving flag by lockMoving. Each accelerometer sample updates a
 * 30-sample sliding window of acceleration magnitudes, and the window's standard deviation decides
 * whether the device is moving. Readings whose magnitude is close to Earth gravity or to
 * EARTH_GEOMAGNETIC are kept as reference vectors. toEarthCoordination then builds a rotation
 * matrix from those vectors and rotates the raw acceleration into the world frame.
 */
package com.ellaza.android.ins;

import android.hardware.SensorManager;

public class SensorCalculate {

	public static Object lockSensing = new Object();
	public static float devA[] = new float[3];
	public static float devM[] = new float[3];
	public static float devO[] = new float[3];
	public static float gravity[] = new float[3];
	public static float geomagnetic[] = new float[3];
	public static float refA[] = new float[3];
	public static float refO[] = new float[3];
	public static float mR[] = new float[9];
	public static float mI[] = new float[9];
	
	public static Object lockMoving = new Object();
	public static boolean flagMoving = false;
	
	public static int wsPosition = -1;
	public static float wsAggregate = 0;
	/**
	 * Ring buffer for aggregrateMotion; wsPosition starts at -1 so the first sample lands in slot
	 * 0.
	 */
	public static float wsSequence[] = new float[30];

	private static final float MOVEMENT = 0.1f;
	private static final float EARTH_GRAVITY = SensorManager.GRAVITY_EARTH;
	private static final float THRESHOLD_GRAVITY = 1.0f;
	private static final float EARTH_GEOMAGNETIC = 47.0f;
	private static final float THRESHOLD_GEOMAGNETIC = 3.0f;
	private static final int WINDOW_SUMMATION_SIZE = 30;
		
	private static float lastValues[];
	private static long time = 0;
	private static Speed speed = new Speed(0.0, 0.0, 0.0);
	private static Distance distance = new Distance(0.0, 0.0, 0.0);

	public static void setAccelerometer(float values[]) {
		synchronized (lockSensing) {
			Util.copyArray(devA, values);
			speed = new Speed(devA);
			aggregrateMotion();
			
			float mag = Util.magnitude(devA);
			// Keeps only samples near rest, e.g. a magnitude of 9.3 is accepted and 11.0 is
			// rejected, so gravity holds the last quasi-static reading.
			if (Math.abs(mag - EARTH_GRAVITY) <= THRESHOLD_GRAVITY)
				Util.copyArray(gravity, devA);			
		}
	}
		
	public static void setMagnetic(float values[]) {
		synchronized (lockSensing) {
			Util.copyArray(devM, values);
			float mag = Util.magnitude(devM);
			// Accepts magnitudes from 44 to 50; anything else leaves the previous geomagnetic
			// vector in place.
			if (Math.abs(mag - EARTH_GEOMAGNETIC) <= THRESHOLD_GEOMAGNETIC)
				Util.copyArray(geomagnetic, devM);
		}
	}
	
	public static void setOrientation(float values[]) {
		synchronized(lockSensing) {
			Util.copyArray(devO, values);
		}
	}
	
	/**
	 * Returns false if either raw vector is zero or getRotationMatrix rejects the stored
	 * gravity/geomagnetic pair; in that case refO and refA keep their old values.
	 */
	public static boolean toEarthCoordination() {
		synchronized(lockSensing) {
			boolean ok;
			
			if (Util.magnitude(devA) > 0 && Util.magnitude(devM)> 0) {
				ok = true;
			} else {
				ok = false;
			}
			if (ok) {
				ok = SensorManager.getRotationMatrix(mR, mI, gravity, geomagnetic);
			}
			if (ok) {
				SensorManager.getOrientation(mR, refO);
				// refA = mR · devA, with mR read as a row-major 3x3 matrix.
				refA[0] = devA[0] * mR[0] + devA[1] * mR[1] + devA[2] * mR[2];
				refA[1] = devA[0] * mR[3] + devA[1] * mR[4] + devA[2] * mR[5];
				refA[2] = devA[0] * mR[6] + devA[1] * mR[7] + devA[2] * mR[8];
			}
			return ok;
		}
	}
	
	/**
	 * Returns a copy so callers can't see later updates made under the lock.
	 */
	public static float[] getRefAcceleration() {
		float arr[] = new float[3];
		synchronized(lockSensing) {
			Util.copyArray(arr, refA);
		}
		return arr;
	}
	
	/**
	 * Returns the azimuth in degrees from the orientation sensor, which addMotion converts to
	 * radians.
	 */
	public static float getHeading() {
		synchronized(lockSensing) {
			return devO[0];
		}
	}
	
	public static void enableMoving() {
		synchronized(lockMoving) {
			flagMoving = true;
		}
	}
	
	public static void disableMoving() {
		synchronized(lockMoving) {
			flagMoving = false;
		}
	}
	
	public static boolean isMoving() {
		synchronized(lockMoving) {
			return flagMoving ? true : false;
		}
	}
	
	/**
	 * Runs inside lockSensing from setAccelerometer and takes lockMoving through
	 * enable/disableMoving, always in that order.
	 */
	private static void aggregrateMotion() {
		float mag = Util.magnitude(devA);
		wsPosition++;
		if (wsPosition == WINDOW_SUMMATION_SIZE) {
			wsPosition = 0;
		}
		// Keeps a running sum by removing the value being overwritten; that value is 0 while the
		// buffer is still filling.
		wsAggregate -= wsSequence[wsPosition];
		wsAggregate += mag;
		wsSequence[wsPosition] = mag;
		
		// Until slot 29 holds a nonzero value, only the filled prefix counts. For example, after
		// 9.7, 9.9 and 9.8 the average is 9.8, the variance is 0.0067 and the stdev is 0.082,
		// which is below 0.1, so the device is not moving.
		int count = wsSequence[WINDOW_SUMMATION_SIZE - 1] == 0 ? wsPosition + 1 : WINDOW_SUMMATION_SIZE;
		float avg = wsAggregate / count;
		float variance = 0.0f;
		for (int i = 0; i < count; i++) {
			variance += (wsSequence[i] - avg) * (wsSequence[i] - avg);
		}
		variance /= count;
		float stdev = (float)Math.sqrt(variance);
		if (stdev > MOVEMENT) {
			SensorCalculate.enableMoving();
		} else {
			SensorCalculate.disableMoving();
		}
	}
	
	private static void calculateSpeed() {
		
		float values[] = devA.clone();
		long timeDifference = System.currentTimeMillis() - time;
		if (time > 0) {
			float speedX = (lastValues[0] - values[0])/timeDifference;
			float speedY = (lastValues[1] - values[1])/timeDifference;
			float speedZ = (lastValues[2] - values[2])/timeDifference;
			SensorCalculate.speed = new Speed(speedX, speedY, speedZ);
			double distanceX = SensorCalculate.distance.getXDistance() + timeDifference * speedX;
			double distanceY = SensorCalculate.distance.getYDistance() + timeDifference * speedY;
			double distanceZ = SensorCalculate.distance.getZDistance() + timeDifference * speedZ;
			SensorCalculate.distance = new Distance(distanceX, distanceY, distanceZ);
		}
		lastValues = values.clone();
		time = System.currentTimeMillis();
	}
	
	public static Speed getSpeed() {
		return SensorCalculate.speed;
	}
	
	public static Distance getDistance() {
		return SensorCalculate.distance;
	}
}
