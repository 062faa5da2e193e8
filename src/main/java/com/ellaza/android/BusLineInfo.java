/*
 * Plain holder for one bus line result: a name, detail text, a link and a vector of Points, each
 * set and read through its own accessor with no checks.
 */
package com.ellaza.android;

import java.util.Vector;

/** 一条公交线路（在线查询结果）. */
public class BusLineInfo {
	private String name;
	private String detail;
	private String link;
	/**
	 * Null until setLatlons runs; the vector is stored as given, not copied.
	 */
	private Vector<Point> latlons;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public Vector<Point> getLatlons() {
		return latlons;
	}

	public void setLatlons(Vector<Point> latlons) {
		this.latlons = latlons;
	}
}
