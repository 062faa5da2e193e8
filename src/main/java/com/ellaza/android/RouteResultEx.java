/*
 * Public route state: start and end places, totals, remaining distance, turn type and a way-point
 * vector that starts empty.
 */
package com.ellaza.android;

import java.util.Vector;

/** 当前路线：起终点、距离、时间、下一转向和途经点. */
public class RouteResultEx {
	public POIObject startPos;
	public POIObject endPos;
	public int nTotalDistance;
	public int nTotalTime;
	public int distanceRemain;
	public int turnType;
	public Vector<RouteWayPoint> vWayPoints = new Vector<RouteWayPoint>();

	public static class RouteWayPoint {
		/** 从起点到该途经点的距离（米）. */
		public int distance;
	}
}
