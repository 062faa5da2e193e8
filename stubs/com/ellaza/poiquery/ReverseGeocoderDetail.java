/*
 * Stand-in for the engine's reverse geocoding answer (com.ellaza.poiquery.ReverseGeocoderDetail), stubs/ only:
 * the region of a point and the nearest known place, its distance (metres) and direction from the point.
 */
package com.ellaza.poiquery;

import android.graphics.Point;

import com.ellaza.stubs.PoiTable;

public class ReverseGeocoderDetail {
	public String province = "";
	public String city = "";
	public String area = "";
	public String typeName = "";
	public int distance;
	public String poiDirection = "";
	public String poiArea = "";
	public String poiCity = "";
	public String poiName = "";
	public String poiAddress = "";
	public Point pos;

	/** Answers from the shared POI table: the nearest place gives region and landmark. */
	static ReverseGeocoderDetail of(Point p) {
		ReverseGeocoderDetail d = new ReverseGeocoderDetail();
		PoiTable.Poi near = PoiTable.nearest(p.x, p.y);
		d.pos = new Point(p);
		d.province = near.province;
		d.city = near.city;
		d.area = near.area;
		d.typeName = near.type;
		d.poiName = near.name;
		d.poiAddress = near.address;
		d.poiArea = near.area;
		d.poiCity = near.city;
		d.distance = PoiTable.distance(p.x, p.y, near.lon, near.lat);
		d.poiDirection = direction(p, near);
		return d;
	}

	/** Which way the place lies from the point: one of 8 compass words, "" when at the point. */
	private static String direction(Point p, PoiTable.Poi to) {
		double dx = (to.lon - p.x) * Math.cos(Math.toRadians(p.y / 100000.0)), dy = to.lat - p.y;
		if (Math.abs(dx) < 1 && Math.abs(dy) < 1)
			return "";
		String[] names = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
		double deg = (Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360;
		return names[(int) Math.round(deg / 45) % 8];
	}
}
