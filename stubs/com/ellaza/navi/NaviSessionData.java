/*
 * Stand-in for the engine's guidance snapshot (com.ellaza.navi.NaviSessionData), stubs/ only.
 * Distances in metres, times in seconds, speed in metres per second (the map's bar shows it in km/h), carOri a compass bearing in degrees.
 */
package com.ellaza.navi;

import android.graphics.Point;

public class NaviSessionData {
	public Point carPos;
	public int carOri;
	public int distanceToTurn;
	public int turnIconDistance;
	public boolean hasTurn;
	public int suggestedMapScale;
	public boolean drifting;
	public String turnDistanceStr;
	public float speed;
	public int curManeuverLength;
	public String roadName;
	public String nextRoadName;
	public int remainingTime;
	public int turnIcon;
	public int routeLength;
	public int travelledDistance;
	public int turnIconProgress;
}
