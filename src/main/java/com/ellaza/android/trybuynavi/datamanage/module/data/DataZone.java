package com.ellaza.android.trybuynavi.datamanage.module.data;

/**
 * A zone of the catalogue (a group of provinces sold together).
 */
public class DataZone {
	private String name;
	private DataArea mParent;

	public String getName() {
		return name;
	}

	public void setParent(final DataArea parent) {
		mParent = parent;
	}

	public DataArea getParent() {
		return mParent;
	}
}
