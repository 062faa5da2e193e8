package com.ellaza.android.gps;

import android.content.Context;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.Point;
import com.ellaza.android.trybuynavi.ResultContainer;

/**
 * The old screens' engine (MapbarJNI) behind {@link GpsManager}: a fix becomes
 * ResultContainer.mCarPoint in the engine's map coordinates, and along a route each fix steps the
 * engine's real-time navigation from there.
 */
public class MapbarGpsEngine implements GpsManager.MapEngine {
	private final Context context;

	public MapbarGpsEngine(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	@Override
	public void setCarPoint(int lon, int lat) {
		Point p = MapbarJNI.getInstance(context).gpsToMapPoint(lon, lat);
		ResultContainer.mCarPoint = p != null ? p : new Point(lon, lat);
	}

	@Override
	public NaviRealtimeData step(int speed) {
		Point carPoint = ResultContainer.mCarPoint;
		return MapbarJNI.getInstance(context).stepRealTimeNavi(0, 1, carPoint.x, carPoint.y, speed);
	}
}
