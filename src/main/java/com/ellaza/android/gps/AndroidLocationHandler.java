package com.ellaza.android.gps;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The system's location providers: GPS fixes always, network (cell) fixes while cell location is
 * on. Each fix goes to the {@link LocationHandlerListener}; the time of the last GPS fix is kept in
 * {@link #gpstime}.
 */
public class AndroidLocationHandler {
	/** time of the last GPS fix, "yyyy-MM-dd HH:mm:ss"; empty before the first one. */
	public static String gpstime = "";

	private static final long MIN_TIME = 1000;

	private final LocationManager locationManager;
	private final LocationHandlerListener listener;
	private int satellites = 0;
	private boolean gpsStarted = false;
	private boolean cellStarted = false;

	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			gpstime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(location
					.getTime()));
			listener.onLocationChanged(location, false);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onLocationChanged(null, false);
		}
	};

	private final LocationListener cellListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			listener.onLocationChanged(location, true);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** satellite reports (the older GpsStatus listener is refused to apps built for Android 12 on) */
	private final GnssStatus.Callback statusListener = new GnssStatus.Callback() {
		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			satellites = status.getSatelliteCount();
		}
	};

	public AndroidLocationHandler(Context context, LocationHandlerListener listener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.listener = listener;
	}

	public boolean isGpsEnabled() {
		return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** satellites in the last GPS status report. */
	public int getSatellites() {
		return satellites;
	}

	public void startGps() {
		if (gpsStarted || locationManager == null) {
			return;
		}
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, 0, gpsListener,
					Looper.getMainLooper());
			locationManager.registerGnssStatusCallback(statusListener, new Handler(Looper.getMainLooper()));
			gpsStarted = true;
		} catch (SecurityException e) {
			// location permission not granted: no GPS fixes, as when the provider is disabled
			listener.onLocationChanged(null, false);
		} catch (IllegalArgumentException e) {
			// no GPS provider on this device
		}
	}

	public void startCell() {
		if (cellStarted || locationManager == null) {
			return;
		}
		try {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, 0,
					cellListener, Looper.getMainLooper());
			cellStarted = true;
		} catch (SecurityException e) {
			// location permission not granted: no cell fixes
			listener.onLocationChanged(null, true);
		} catch (IllegalArgumentException e) {
			// no network provider on this device
		}
	}

	public void stopCell() {
		if (cellStarted) {
			locationManager.removeUpdates(cellListener);
			cellStarted = false;
		}
	}

	public void stop() {
		stopCell();
		if (gpsStarted) {
			locationManager.removeUpdates(gpsListener);
			locationManager.unregisterGnssStatusCallback(statusListener);
			gpsStarted = false;
		}
	}
}
