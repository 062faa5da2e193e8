/*
 * Public fields for one country: an index, two names, a default centre Point and the traffic side.
 */
package com.ellaza.android;

/** 国家数据信息. */
public class CountryInfo {
	public int mIndex;
	public String mName;
	public String mDirName;
	public Point mDefaultCtrPoint;
	public boolean isLeftHandTraffic;
}
