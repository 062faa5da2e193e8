/*
 * Holds one route request while the route page edits it and the route tasks read it. It has a
 * travel mode, a start, an end, up to three via points in fixed slots, and candidate lists for the
 * start and end.
 */
package com.ellaza.android.trybuynavi.route.bean;

import com.ellaza.android.trybuynavi.pojo.POIObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一次路线规划的条件：方式，起点、终点、至多三个途经点，起终点的候选列表
 */
public class RouteBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 出行方式 */
	public enum WayType {
		CAR, BUS, WALK
	}

	/**
	 * A new bean plans a drive until the mode is changed.
	 */
	private WayType wayType = WayType.CAR;
	private POIObject startPoi;
	private POIObject endPoi;
	private POIObject midPoi1;
	private POIObject midPoi2;
	private POIObject midPoi3;
	private List<com.ellaza.android.search.poi.POIObject> startPoiList;
	private List<com.ellaza.android.search.poi.POIObject> endPoiList;

	/**
	 * 路线的点：[0] 起点，[1] 终点，其后依次为已设的途经点
	 */
	public POIObject[] getPoiArray() {
		// Start and end are always added, even when null, so indexes 0 and 1 keep their meaning.
		// Unset via points are skipped, so with only midPoi2 set the result is [start, end, mid2].
		List<POIObject> list = new ArrayList<POIObject>();
		list.add(startPoi);
		list.add(endPoi);
		for (POIObject mid : new POIObject[] { midPoi1, midPoi2, midPoi3 }) {
			if (mid != null) {
				list.add(mid);
			}
		}
		return list.toArray(new POIObject[list.size()]);
	}

	public WayType getWayType() {
		return wayType;
	}

	public void setWayType(WayType wayType) {
		this.wayType = wayType;
	}

	public POIObject getStartPoi() {
		return startPoi;
	}

	public void setStartPoi(POIObject startPoi) {
		this.startPoi = startPoi;
	}

	public POIObject getEndPoi() {
		return endPoi;
	}

	public void setEndPoi(POIObject endPoi) {
		this.endPoi = endPoi;
	}

	public POIObject getMidPoi1() {
		return midPoi1;
	}

	public void setMidPoi1(POIObject midPoi1) {
		this.midPoi1 = midPoi1;
	}

	public POIObject getMidPoi2() {
		return midPoi2;
	}

	public void setMidPoi2(POIObject midPoi2) {
		this.midPoi2 = midPoi2;
	}

	public POIObject getMidPoi3() {
		return midPoi3;
	}

	public void setMidPoi3(POIObject midPoi3) {
		this.midPoi3 = midPoi3;
	}

	public List<com.ellaza.android.search.poi.POIObject> getStartPoiList() {
		return startPoiList;
	}

	public void setStartPoiList(List<com.ellaza.android.search.poi.POIObject> startPoiList) {
		this.startPoiList = startPoiList;
	}

	public List<com.ellaza.android.search.poi.POIObject> getEndPoiList() {
		return endPoiList;
	}

	public void setEndPoiList(List<com.ellaza.android.search.poi.POIObject> endPoiList) {
		this.endPoiList = endPoiList;
	}
}
