/*
 * Public fields for one recorded track: file name, name, time strings, start and end points,
 * length and a bounding Rect.
 */
package com.ellaza.android;

import android.graphics.Rect;

/** 一条轨迹记录. */
public class TrackInfo {
	public String filename;
	public String name;
	public String startTime;
	public String endTime;
	public Point startPos;
	public Point endPos;
	/** 轨迹长度（米）. */
	public int length;
	public Rect boundingBox;
}
