/*
 * Stand-in for the engine's traffic announcer switch (com.ellaza.navi.TmcReporter), stubs/ only.
 */
package com.ellaza.navi;

public final class TmcReporter {
	static int mode;

	private TmcReporter() {
	}

	public static void setMode(int m) {
		mode = m;
	}
}
