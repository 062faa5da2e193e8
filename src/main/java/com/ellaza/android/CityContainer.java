/*
 * Wraps the vector of TermDataInfo entries given at construction and returns that same vector, not
 * a copy.
 */
package com.ellaza.android;

import java.util.Vector;

/** 行政区划下的城市列表. */
public class CityContainer {
	private Vector<TermDataInfo> vContainer;

	public CityContainer(Vector<TermDataInfo> container) {
		vContainer = container;
	}

	public Vector<TermDataInfo> getContainer() {
		return vContainer;
	}
}
