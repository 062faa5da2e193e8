/*
 * Stand-in for the engine's traffic options (com.ellaza.navi.TmcOptions), stubs/ only.
 */
package com.ellaza.navi;

public class TmcOptions {
	public boolean rerouteOnTmc;
	/** Milliseconds. */
	public int rerouteCheckInterval;
	public int routeColorUpdateInterval;

	public TmcOptions(boolean rerouteOnTmc, int rerouteCheckInterval, int routeColorUpdateInterval) {
		this.rerouteOnTmc = rerouteOnTmc;
		this.rerouteCheckInterval = rerouteCheckInterval;
		this.routeColorUpdateInterval = routeColorUpdateInterval;
	}
}
