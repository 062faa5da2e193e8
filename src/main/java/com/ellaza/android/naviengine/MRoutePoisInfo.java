package com.ellaza.android.naviengine;

import com.ellaza.android.MPoiObject;

import java.util.Vector;

/**
 * The points a route was planned through: start, way points in order, end.
 */
public class MRoutePoisInfo {
	private MPoiObject mStartPoi;
	private MPoiObject mEndPoi;
	public Vector<MPoiObject> mViaPois;

	public MPoiObject getStartPoi() {
		return mStartPoi;
	}

	public void setStartPoi(MPoiObject startPoi) {
		mStartPoi = startPoi;
	}

	public MPoiObject getEndPoi() {
		return mEndPoi;
	}

	public void setEndPoi(MPoiObject endPoi) {
		mEndPoi = endPoi;
	}

	public Vector<MPoiObject> getViaPois() {
		return mViaPois;
	}
}
