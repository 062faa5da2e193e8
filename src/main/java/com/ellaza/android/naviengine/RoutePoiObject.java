/*
 * Stores one point's display coordinates (lon, lat), its separate routing coordinates (naviLon,
 * naviLat), a favourite id, a type, a distance and text fields, all through plain setters and
 * getters. getPoint and getNaviPoint turn the coordinates into android Points, and isEmpty tests
 * whether a location was given.
 */
package com.ellaza.android.naviengine;

import android.graphics.Point;

import com.ellaza.android.MPoiObject;

/**
 * A route point (start, way point, end, or a found dealer) as the navigation controller builds it.
 */
public class RoutePoiObject extends MPoiObject {
	/**
	 * Both start at -1 and stay there until a setter runs, so -1 reads as no favourite id or type
	 * given.
	 */
	private int favID = -1, type = -1;
	private int lon, lat, naviLon, naviLat, dis;
	/**
	 * Text fields start empty, so the getters return "" until set; a setter given null stores
	 * null.
	 */
	private String name = "", address = "", phone = "", regionName = "", detail = "", link = "", typeName = "";

	public void setFavID(int favID) {
		this.favID = favID;
	}

	public int getFavID() {
		return favID;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}

	public int getLon() {
		return lon;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public int getLat() {
		return lat;
	}

	public void setNaviLon(int naviLon) {
		this.naviLon = naviLon;
	}

	public int getNaviLon() {
		return naviLon;
	}

	public void setNaviLat(int naviLat) {
		this.naviLat = naviLat;
	}

	public int getNaviLat() {
		return naviLat;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getRegionName() {
		return regionName;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Either coordinate at zero makes the point empty, so lon 0 with a real lat still counts as
	 * empty.
	 */
	public boolean isEmpty() {
		return lon == 0 || lat == 0;
	}

	public Point getPoint() {
		return new Point(lon, lat);
	}

	/** The routing point when both its coordinates are set, else the display point. */
	public Point getNaviPoint() {
		// Both routing coordinates must be positive; naviLon 11630000 with naviLat 0 falls back to
		// new Point(lon, lat).
		if (naviLon > 0 && naviLat > 0)
			return new Point(naviLon, naviLat);
		return new Point(lon, lat);
	}

	public void setDis(int n) {
		dis = n;
	}

	public int getDis() {
		return dis;
	}
}
