package com.ellaza.android.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.Point;
import com.ellaza.android.ins.InertialNavigationSystem;

/**
 * The one position source of the program. It runs the system providers through
 * {@link AndroidLocationHandler} while a {@link GpsResultListener} is set, keeps the last fix in
 * {@link #mLocation} (a cell fix when {@link #bCellLocation}), fills {@link GpsInfo}, hands the
 * fix to a listener that is also a {@link LocationListener}, and tells the listener the result:
 * 3 GPS fix (stepped along the route when there is one), 4 satellites seen without a fix, 5 cell
 * fix, 0 no fix. The old screens' map engine, when it has set {@link #mapEngine}, takes each fix
 * as its car point and steps its navigation along its route.
 */
public class GpsManager implements LocationHandlerListener {
	private static GpsManager instance = null;

	/** The old map engine's part of a fix (see MapbarGpsEngine). */
	public interface MapEngine {
		/** the fix, degrees x 100000, becomes the engine's car point. */
		void setCarPoint(int lon, int lat);

		/** one real-time navigation step at the car point; speed in km/h. */
		NaviRealtimeData step(int speed);
	}

	public static MapEngine mapEngine = null;

	public Location mLocation = null;
	public boolean bCellLocation = false;

	private final Context context;
	private final AndroidLocationHandler handler;
	private GpsResultListener listener = null;
	private InertialNavigationSystem inertial = null;

	private GpsManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.handler = new AndroidLocationHandler(this.context, this);
	}

	public static synchronized GpsManager getInstance(Context context) {
		if (instance == null) {
			instance = new GpsManager(context);
		}
		return instance;
	}

	/**
	 * Starts the GPS and sends fixes to listener from now on. With the GPS switched off the
	 * listener is asked to tell the user.
	 */
	public void setListener(GpsResultListener listener) {
		this.listener = listener;
		handler.startGps();
		if (!handler.isGpsEnabled()) {
			listener.showGpsNotice();
		}
	}

	public void removeListener() {
		this.listener = null;
	}

	public void startCellLocation() {
		handler.startCell();
	}

	public void stopCellLocation() {
		handler.stopCell();
	}

	/** Stops the dead reckoning that bridges gaps between fixes. */
	public void destroyInertial() {
		if (inertial != null) {
			inertial.disable();
			inertial = null;
		}
	}

	/** Stops every provider and forgets the listener; the next getInstance starts afresh. */
	public void destroy() {
		synchronized (GpsManager.class) {
			handler.stop();
			destroyInertial();
			listener = null;
			if (instance == this) {
				instance = null;
			}
		}
	}

	@Override
	public void onLocationChanged(Location location, boolean isCell) {
		// a cell fix never replaces a live GPS fix
		if (isCell && GpsInfo.mConnected && location != null) {
			return;
		}
		mLocation = location;
		bCellLocation = isCell;
		// GpsInfo follows every fix (the screens over the map read it); the listener, the map while in
		// front, is told when there is one
		GpsResultListener l = listener;
		if (location == null) {
			GpsInfo.mConnected = false;
			GpsInfo.bCellConnected = false;
			GpsInfo.mNumSatellite = handler.getSatellites();
			if (l != null) {
				l.onLocationChanged(GpsInfo.mNumSatellite > 0 ? 4 : 0, null);
				l.refreshMap();
			}
			return;
		}
		if (l instanceof LocationListener) {
			((LocationListener) l).onLocationChanged(location);
		}

		GpsInfo.mLongitude = (int) Math.round(location.getLongitude() * 100000);
		GpsInfo.mLatitude = (int) Math.round(location.getLatitude() * 100000);
		GpsInfo.rLongitude = GpsInfo.mLongitude;
		GpsInfo.rLatitude = GpsInfo.mLatitude;
		GpsInfo.mAccuracy = (int) location.getAccuracy();
		MapEngine engine = mapEngine;
		if (engine != null) {
			engine.setCarPoint(GpsInfo.mLongitude, GpsInfo.mLatitude);
		}

		if (isCell) {
			if (!GpsInfo.bCellConnected) {
				GpsInfo.bCellConnected = true;
				GpsInfo.bShowCellToast = true;
			}
			if (l != null) {
				l.onLocationChanged(5, null);
			}
			return;
		}

		if (!GpsInfo.mConnected) {
			GpsInfo.mConnected = true;
			GpsInfo.bFirstConnected = true;
		}
		GpsInfo.bCellConnected = false;
		GpsInfo.mNumSatellite = handler.getSatellites();
		if (l == null) {
			return;
		}
		if (!GpsInfo.bInCurrentCountry) {
			l.showChangeCountryAlert();
			return;
		}
		NaviRealtimeData data = null;
		if (l.isHaveRoute()) {
			// the user is asked once whether to go on along the route from here
			if (!GpsInfo.bRerouteAlert) {
				l.showRerouteAlert();
				if (!GpsInfo.bRerouteAlert) {
					return;
				}
			}
			if (!l.isSuspended() && engine != null) {
				int speed = location.hasSpeed() ? (int) (location.getSpeed() * 3.6f) : 0;
				data = engine.step(speed);
			}
		}
		l.onLocationChanged(3, data);
	}
}
