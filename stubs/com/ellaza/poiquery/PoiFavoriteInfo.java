/*
 * Stand-in for one place found by the engine's POI search (com.ellaza.poiquery.PoiFavoriteInfo), stubs/ only.
 * Coordinates are degrees x 100000; distance is metres from the query's centre point.
 */
package com.ellaza.poiquery;

import android.graphics.Point;

public class PoiFavoriteInfo {
	public int id;
	public String name = "";
	public String address = "";
	public String phone = "";
	public String typeName = "";
	public String regionName = "";
	public Point pos;
	public Point displayPos;
	public int distance;
}
