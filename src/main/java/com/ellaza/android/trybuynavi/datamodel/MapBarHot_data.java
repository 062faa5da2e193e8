/*
 * Holds one hot-category entry whose nextLevelTypes list nests child entries, forming a tree.
 */
package com.ellaza.android.trybuynavi.datamodel;

import java.util.Vector;

public class MapBarHot_data {
	public String city;
	public String name;
	public String hasMore;
	public String code;
	public String detail;
	public Vector<MapBarHot_data> nextLevelTypes = null;
}
