/*
 * Wraps a given vector of CountryInfo, reports its size and finds an entry by its mIndex.
 */
package com.ellaza.android;

import java.util.Vector;

/** 已安装的国家数据列表. */
public class CountryContainer {
	private Vector<CountryInfo> vContainer;

	public CountryContainer(Vector<CountryInfo> container) {
		vContainer = container;
	}

	public Vector<CountryInfo> getContainer() {
		return vContainer;
	}

	/** 按国家序号查找，没有时返回null. */
	public CountryInfo getCountryInfo(int index) {
		// Linear scan in which the first entry with a matching mIndex wins, so later duplicates
		// are never returned.
		for (CountryInfo ci : vContainer) {
			if (ci.mIndex == index) {
				return ci;
			}
		}
		return null;
	}

	public int getTotalCount() {
		return vContainer.size();
	}
}
