/*
 * Route totals plus a vector of segment items, each holding an action code, a text and a Point.
 */
package com.ellaza.android;

import java.util.Vector;

/** 一条路线的总距离、总时间和分段说明. */
public class RouteInfo {
	public int nTotalDistance;
	public int nTotalTime;
	public Vector<InfoItem> vRouteInfos = new Vector<InfoItem>();

	public static class InfoItem {
		public int action;
		public String segInfo;
		public Point point;
	}
}
