/*
 * Stand-in for one item of the engine's highway guide (com.ellaza.navi.HighwayGuideItem), stubs/ only.
 */
package com.ellaza.navi;

public class HighwayGuideItem {
	public String name;
	public int type;
	public int distance;
	public int absDistance;
}
