/*
 * Stand-in for the map engine's turn-arrow overlay (the arrow over the next manoeuvre), stubs/ only.
 */
package com.ellaza.map;

import com.ellaza.navi.ArrowInfo;

public class ArrowOverlay extends PolylineOverlay {
	public ArrowOverlay(ArrowInfo info) {
		super(info.getPoints(), false);
	}
}
