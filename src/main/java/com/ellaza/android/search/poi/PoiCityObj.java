/*
 * Describes one city as a serializable value: a numeric code, a name, a centre point, and a flag
 * for a top-level administrative city.
 */
package com.ellaza.android.search.poi;

import java.io.Serializable;

import android.graphics.Point;

/**
 * 城市（行政区）信息：编号、名称、中心点（经纬度×100000），是否直辖市一级.
 */
public class PoiCityObj implements Serializable {
	private static final long serialVersionUID = 1L;
	private int cityCode;
	private String name;
	/**
	 * Transient, so the point is not written on serialization and is null after an object is read
	 * back; callers must set it again or handle null.
	 */
	private transient Point point;
	private boolean specialAdmin;

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	public boolean isSpecialAdmin() {
		return specialAdmin;
	}

	public void setSpecialAdmin(boolean specialAdmin) {
		this.specialAdmin = specialAdmin;
	}
}
