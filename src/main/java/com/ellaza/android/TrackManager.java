/*
 * Holds all TrackInfo records in one public vector that starts empty.
 */
package com.ellaza.android;

import java.util.Vector;

/** 全部轨迹. */
public class TrackManager {
	public Vector<TrackInfo> vTrackInfos = new Vector<TrackInfo>();
}
