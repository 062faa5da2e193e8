package com.ellaza.android.trybuynavi.map.view.tmc;

/**
 * The route a traffic request is made for: its start and end points (android.graphics.Point, in
 * the engine's coordinates) and the navigation type it was planned with.
 */
public class RouteCaluInfo {
	public Object start;
	public Object end;
	public int style;
}
