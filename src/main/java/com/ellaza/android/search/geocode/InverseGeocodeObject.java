/*
 * Holds one reverse-geocode answer behind plain getters and setters. String fields start empty,
 * and distance, lon and lat start at 0. The class implements Serializable with a fixed
 * serialVersionUID.
 */
package com.ellaza.android.search.geocode;

import java.io.Serializable;

/**
 * 逆地址编码结果：所在省市区，最近的 POI 及其方位、距离（米），坐标（×100000）
 */
public class InverseGeocodeObject implements Serializable {
	/**
	 * A fixed id lets Java serialization read saved instances as long as the fields stay
	 * compatible; an incompatible field change calls for a new value.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Starting every string empty means a field missing from an answer reads as "", not null,
	 * unless a setter is given null.
	 */
	private String country = "";
	private String province = "";
	private String city = "";
	private String area = "";
	private String type = "";
	private String roadName = "";
	/**
	 * 0 covers both a distance of zero and one never set, and the two cannot be told apart.
	 */
	private int distance;
	private String poiDirection = "";
	private String poiArea = "";
	private String poiCity = "";
	private String poiName = "";
	private String poiAddress = "";
	/**
	 * The setters take lon and lat separately, and nothing checks their range or stops them being
	 * swapped.
	 */
	private int lon;
	private int lat;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getPoiDirection() {
		return poiDirection;
	}

	public void setPoiDirection(String poiDirection) {
		this.poiDirection = poiDirection;
	}

	public String getPoiArea() {
		return poiArea;
	}

	public void setPoiArea(String poiArea) {
		this.poiArea = poiArea;
	}

	public String getPoiCity() {
		return poiCity;
	}

	public void setPoiCity(String poiCity) {
		this.poiCity = poiCity;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public String getPoiAddress() {
		return poiAddress;
	}

	public void setPoiAddress(String poiAddress) {
		this.poiAddress = poiAddress;
	}

	public int getLon() {
		return lon;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}

	public int getLat() {
		return lat;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}
}
