/*
 * Holds a vector of TermDataInfo types; the constructor replaces the default empty vector with the
 * one given, even when that is null.
 */
package com.ellaza.android;

import java.util.Vector;

/** POI分类列表. */
public class PoiTypeObject {
	private Vector<TermDataInfo> vTypes = new Vector<TermDataInfo>();

	public PoiTypeObject(Vector<TermDataInfo> types) {
		vTypes = types;
	}

	public Vector<TermDataInfo> getTypes() {
		return vTypes;
	}
}
