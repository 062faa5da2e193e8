/*
 * Carries a single int direction from a road-grab result.
 */
package com.ellaza.android;

/** 抓路结果：所在路段的方向. */
public class SegmentGrabInfo {
	public int intersectionDir;
}
