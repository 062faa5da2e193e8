/*
 * A public vector of cities, each with an ID, a name and an int state.
 */
package com.ellaza.android;

import java.util.Vector;

/** 提供实时路况的城市列表. */
public class TmcCityManager {
	public Vector<TmcCityInfo> vCitys = new Vector<TmcCityInfo>();

	public static class TmcCityInfo {
		public int cityID;
		public String name;
		/** 0 未开通，1 已开通. */
		public int state;
	}
}
