/*
 * Stand-in for the engine's formatted distance (com.ellaza.mapdal.DistanceStringInfo), stubs/ only.
 */
package com.ellaza.mapdal;

public class DistanceStringInfo {
	public String distanceString;
	public String unit;
}
