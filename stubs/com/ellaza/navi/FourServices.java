/*
 * Stand-in for the engine's car dealer (4S shop) search (com.ellaza.navi.FourServices), stubs/ only.
 * Dealers come from a dealer table in the engine's data; the shared POI table holds none, so
 * there are no brands and every query finds nothing.
 */
package com.ellaza.navi;

import android.graphics.Point;

public class FourServices {
	private static FourServices instance;
	private boolean inited;
	private FourServicesInfo[] results = new FourServicesInfo[0];

	public static synchronized FourServices getInstance() {
		if (instance == null)
			instance = new FourServices();
		return instance;
	}

	public void init() {
		inited = true;
	}

	public boolean isInited() {
		return inited;
	}

	public void cleanup() {
		inited = false;
		results = new FourServicesInfo[0];
	}

	public String[] getAllBrands() {
		return new String[0];
	}

	public void queryByBrand(Point pos, int cityId, String brand) {
		results = new FourServicesInfo[0];
	}

	public void queryByBrand(Point pos, int cityId, String brand, int radius) {
		results = new FourServicesInfo[0];
	}

	public int getResultNumber() {
		return results.length;
	}

	public FourServicesInfo[] getResultByIndex(int index, int count) {
		int n = Math.max(0, Math.min(count, results.length - index));
		FourServicesInfo[] page = new FourServicesInfo[n];
		System.arraycopy(results, index, page, 0, n);
		return page;
	}
}
