/*
 * Stand-in for one road camera ahead (com.ellaza.navi.CameraData), stubs/ only.
 */
package com.ellaza.navi;

import android.graphics.Point;

public class CameraData {
	public int type;
	public int distance;
	public int speedLimit;
	public Point position;
}
