package com.ellaza.android.trybuynavi.datamanage.util;

/**
 * What the licence grants for the advanced camera data: whether it is granted, to which
 * version, and the data's state.
 */
public class LicenseVersionItem {
	private boolean mVertify;
	private String mVersion = "";
	private int mState;

	public boolean isVertify() {
		return mVertify;
	}

	public void setVertify(boolean vertify) {
		mVertify = vertify;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}
}
