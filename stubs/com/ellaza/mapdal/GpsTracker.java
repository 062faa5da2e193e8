/*
 * Stand-in for the engine's GPS state tracker (com.ellaza.mapdal.GpsTracker), stubs/ only.
 * The navigation session feeds it each location; it reports 0 when fixes start arriving and 1
 * when they stop for longer than the signal-lost delay.
 */
package com.ellaza.mapdal;

import android.os.Handler;
import android.os.Looper;

public class GpsTracker {
	public interface GPSEventHandler {
		void onGPSEvent(int type, Object data);
	}

	private static GpsTracker instance;
	private GPSEventHandler handler;
	private Object userData;
	private boolean connected;
	private int lostDelayMs = 45000;
	private final Handler timer = new Handler(Looper.getMainLooper());
	private final Runnable lost = new Runnable() {
		public void run() {
			connected = false;
			if (handler != null)
				handler.onGPSEvent(1, userData);
		}
	};

	public static synchronized GpsTracker getInstance() {
		if (instance == null)
			instance = new GpsTracker();
		return instance;
	}

	public void registerGpsTrackerListener(GPSEventHandler h, Object data) {
		handler = h;
		userData = data;
	}

	public void unregisterGpsTrackerListener() {
		handler = null;
		timer.removeCallbacks(lost);
	}

	/** Called by the session for each location fix. */
	public void onFix() {
		timer.removeCallbacks(lost);
		timer.postDelayed(lost, lostDelayMs);
		if (!connected) {
			connected = true;
			if (handler != null)
				handler.onGPSEvent(0, userData);
		}
	}

	public void setSignalLostDelay(int ms) {
		lostDelayMs = ms;
	}
}
