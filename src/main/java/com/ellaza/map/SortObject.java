package com.ellaza.map;

import com.ellaza.android.POIObject;

/**
 * A grid POI with its distance from the car, kept in distance order by GridManager.
 */
public class SortObject {
	public int mDis;
	public POIObject mPoi;

	public SortObject(int dis, POIObject poi) {
		mDis = dis;
		mPoi = poi;
	}
}
