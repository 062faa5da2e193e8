/*
 * Dead-reckons a 2-D walking displacement from phone sensors. Accelerometer, magnetic and
 * orientation events are passed into SensorCalculate's shared static state. Each accelerometer
 * event appends a Motion: while SensorCalculate reports movement, the position advances by
 * DEFAULT_SPEED times the elapsed time along the orientation heading. Every event that arrives
 * while moving is also reported to the callback. setInsCallback must be called before enable, and
 * the history is capped at MAX_SIZE entries.
 */
package com.ellaza.android.ins;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.LinkedList;

public class InertialNavigationSystem implements SensorEventListener {
	private Context context;
	private SensorManager mSensorManager;
	private Sensor asensor, msensor, osensor;
	
	private INSCallback insCallback;
	
	public static final int MAX_SIZE = 1000;
	public static final float DEFAULT_SPEED = 5.0f * 1000 / 3600; // 5KM/h -> 5000/3600 m/s
	
	/**
	 * Never empty after construction and reset, because addMotion and displacement read getLast.
	 */
	private LinkedList<Motion> motions;

	/**
	 * Seeds the history with a zero Motion so the first addMotion has a predecessor.
	 */
	public InertialNavigationSystem(Context context) {
		this.context = context;
		this.motions = new LinkedList<Motion>();
		
		mSensorManager = (SensorManager)this.context.getSystemService(Context.SENSOR_SERVICE);
	}

	public boolean enable() {
		boolean result;
		// Without a callback nothing is registered, which keeps onSensorChanged from using a null
		// insCallback.
		if (insCallback != null) {
			try {
				asensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				osensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
				
				mSensorManager.registerListener(this, asensor, SensorManager.SENSOR_DELAY_UI);
				mSensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_UI);
				mSensorManager.registerListener(this, osensor, SensorManager.SENSOR_DELAY_UI);
				
				reset();
				result = true;
			} catch (Exception e) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
	
	public boolean disable() {
		boolean result;
		try {
			mSensorManager.unregisterListener(this, asensor);
			mSensorManager.unregisterListener(this, msensor);
			mSensorManager.unregisterListener(this, osensor);
			reset();
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	public void setInsCallback(INSCallback callback) {
		insCallback = callback;
	}
	
	/**
	 * Leaves one Motion stamped now, so the next dt is measured from enable or disable.
	 */
	public void reset() {
		if (!motions.isEmpty())
			motions.clear();
		long time = System.currentTimeMillis();
		motions.add(new Motion(time));
	}
	
	public void addMotion() {
		try {
			// Drops the oldest entry once the list is full, keeping at most MAX_SIZE Motions.
			if (motions.size() == MAX_SIZE)
				motions.removeFirst();
			long time = System.currentTimeMillis();
			float dt = (float)(time - motions.getLast().time) / 1000; // ms -> s
			float d[] = Util.copyArray(motions.getLast().distance);
			
			Motion current = new Motion(time);

			if (SensorCalculate.isMoving()) {
				// Heading is an azimuth in degrees, and sin/cos give the x and y parts. For
				// example, with dt = 0.2 s the step is about 0.278 m; at 90 degrees x grows by
				// 0.278 and y stays the same.
				float distance = DEFAULT_SPEED * dt;
				float heading = (float)Math.toRadians((double)SensorCalculate.getHeading());
				current.distance[0] = d[0] + (float)Math.sin(heading) * distance;
				current.distance[1] = d[1] + (float)Math.cos(heading) * distance;
			} else {
				current.distance[0] = d[0];
				current.distance[1] = d[1];
			}
			motions.addLast(current);
		} catch (Exception ex) {}
	}
	
	public float[] displacement() {
		float d[] = Util.copyArray(motions.getLast().distance);
		return d;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {		
		int type = event.sensor.getType();
		// Cloned because the platform may reuse the event's values array.
		float values[] = event.values.clone();

		if (type == Sensor.TYPE_ACCELEROMETER) {
			
			SensorCalculate.setAccelerometer(values);
			addMotion();
		} else if (type == Sensor.TYPE_MAGNETIC_FIELD) {

			SensorCalculate.setMagnetic(values);
			// Recomputed only on magnetic events, using the latest accepted gravity.
			SensorCalculate.toEarthCoordination();
		} else if (type == Sensor.TYPE_ORIENTATION) {

			SensorCalculate.setOrientation(values);
		}
		if (SensorCalculate.isMoving()) {
			insCallback.onMoving(SensorCalculate.getSpeed(), SensorCalculate.getDistance() , SensorCalculate.getHeading(), event.timestamp);
		}
	}
}
