/*
 * Stand-in for the engine's traffic bar of a route (com.ellaza.navi.TmcSections), stubs/ only.
 * states: 0 unknown, 1 free, 2 slow, 3 jammed; ends: where each section ends as a fraction of the
 * route; pixels: the same in pixels of the bar asked for.
 */
package com.ellaza.navi;

public class TmcSections {
	public int length;
	public int mode;
	public int[] states = new int[0];
	public float[] ends = new float[0];
	public int[] pixels = new int[0];

	/** One section of one state over the whole route. */
	static TmcSections whole(int state, int barPixels) {
		TmcSections t = new TmcSections();
		t.length = 1;
		t.states = new int[] { state };
		t.ends = new float[] { 1f };
		t.pixels = new int[] { barPixels };
		return t;
	}
}
