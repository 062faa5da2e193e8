package com.ellaza.android.gps;

import com.ellaza.android.NaviRealtimeData;

/**
 * What {@link GpsManager} tells the screen that follows the position. resultCode: 3 a GPS fix
 * (with the navigation step when a route is followed), 4 satellites seen but no fix yet, 5 a cell
 * fix, 0 the fix is lost.
 */
public interface GpsResultListener {
	public void onLocationChanged(int resultCode, NaviRealtimeData naviRealtimeData);

	public boolean isHaveRoute();

	/** true while real-time navigation is paused: fixes are then not stepped. */
	public boolean isSuspended();

	public void showRerouteAlert();

	public void showChangeCountryAlert();

	/** the GPS is switched off in the system settings. */
	public void showGpsNotice();

	public void refreshMap();
}
