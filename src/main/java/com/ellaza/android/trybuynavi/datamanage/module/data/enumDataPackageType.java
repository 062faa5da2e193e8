package com.ellaza.android.trybuynavi.datamanage.module.data;

/**
 * Kind of a catalogue package: a province's map/navi data, the base files, or other data (the
 * camera data).
 */
public enum enumDataPackageType {
	Map, Base, Other
}
