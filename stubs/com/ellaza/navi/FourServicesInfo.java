/*
 * Stand-in for one car dealer found by the engine's dealer search (com.ellaza.navi.FourServicesInfo), stubs/ only.
 */
package com.ellaza.navi;

import android.graphics.Point;

public class FourServicesInfo {
	public String name = "";
	public String address = "";
	public Point pos;
	public int distance;
	public String brandDetial = "";
	public String salePhonesNumber = "";
	public String servicePhonesNumber = "";
}
