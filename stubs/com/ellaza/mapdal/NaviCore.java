/*
 * Stand-in for the engine core's version query (com.ellaza.mapdal.NaviCore), stubs/ only.
 */
package com.ellaza.mapdal;

public final class NaviCore {
	private NaviCore() {
	}

	public static String getVersion() {
		return "stand-in 1.0";
	}
}
