/*
 * Navigation output for each step: the car's position and orientation, distances, the road name, a
 * suggested speed, the next-turn details in TurnInfo and a list of highway guide entries. The
 * nested objects start non-null, so callers can fill them without creating them.
 */
package com.ellaza.android;

import java.util.Vector;

/** 导航时每步返回的数据. */
public class NaviRealtimeData {
	public Point carPos;
	public int carOri;
	/** 已行驶距离（米）. */
	public int distance;
	public int totalDistance;
	public String roadName;
	public int suggestedSpeed;
	public boolean isShowExpandView;
	public TurnInfo turnInfos = new TurnInfo();
	public Vector<NaviHighwayGuideInfo> vHighwayGuideInfo = new Vector<NaviHighwayGuideInfo>();

	public static class TurnInfo {
		public int distanceRemain;
		public int idExit;
		public String nextRoadName;
		public int turnType;
		public Point monitorPos;
		public int cameraIconId;
		public int cameraDistance;
	}

	public static class NaviHighwayGuideInfo {
		public String name;
		public int type;
		public int distance;
	}
}
