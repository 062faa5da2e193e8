/*
 * Holds one bus transfer plan: the origin and destination places, two text descriptions, the
 * number of transfers, a distance, a link, the places of each transfer step and nested point
 * lists. Every field is null or zero until its setter runs, and no setter checks its input.
 * cloneInfo builds a new object whose fields refer to the same values, so the original and the
 * copy share the step and point vectors.
 */
package com.ellaza.android;

import java.util.Vector;

/** 一个公交换乘方案. */
public class BusChangeInfo {
	private POIObject orig;
	private POIObject decs;
	private String transferInfo;
	private String shortInfo;
	private int transferNum;
	private double distance;
	private String link;
	private Vector<POIObject> transferStep;
	/**
	 * Each inner vector is one separate list of Points; the outer vector is stored exactly as
	 * passed to setLatlon.
	 */
	private Vector<Vector<Point>> latlon;

	/** 复制一个方案（列表和起终点仍与原方案共用）. */
	public static BusChangeInfo cloneInfo(BusChangeInfo info) {
		BusChangeInfo copy = new BusChangeInfo();
		copy.orig = info.orig;
		copy.decs = info.decs;
		copy.transferInfo = info.transferInfo;
		copy.shortInfo = info.shortInfo;
		copy.transferNum = info.transferNum;
		copy.distance = info.distance;
		copy.link = info.link;
		// Only the vector references are copied, so a step added through the copy also shows in
		// the original; build a new Vector before changing one plan on its own.
		copy.transferStep = info.transferStep;
		copy.latlon = info.latlon;
		return copy;
	}

	public POIObject getOrig() {
		return orig;
	}

	public void setOrig(POIObject orig) {
		this.orig = orig;
	}

	public POIObject getDecs() {
		return decs;
	}

	public void setDecs(POIObject decs) {
		this.decs = decs;
	}

	public String getTransferInfo() {
		return transferInfo;
	}

	public void setTransferInfo(String transferInfo) {
		this.transferInfo = transferInfo;
	}

	public String getShortInfo() {
		return shortInfo;
	}

	public void setShortInfo(String shortInfo) {
		this.shortInfo = shortInfo;
	}

	public int getTransferNum() {
		return transferNum;
	}

	public void setTransferNum(int transferNum) {
		this.transferNum = transferNum;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Vector<POIObject> getTransferStep() {
		return transferStep;
	}

	public void setTransferStep(Vector<POIObject> transferStep) {
		this.transferStep = transferStep;
	}

	public Vector<Vector<Point>> getLatlon() {
		return latlon;
	}

	public void setLatlon(Vector<Vector<Point>> latlon) {
		this.latlon = latlon;
	}
}
