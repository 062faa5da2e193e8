/*
 * Holds a city's name and a link to its ProvinceItem; the name has no setter here.
 */
package com.ellaza.android.trybuynavi.city;

/**
 * 省下属的一个城市
 */
public class CityItem {
	private String cname;
	private ProvinceItem mParent;

	/**
	 * 获取城市名称
	 */
	public String getName() {
		return cname;
	}

	/**
	 * 设置城市所属的省
	 */
	public void setParent(ProvinceItem parent) {
		this.mParent = parent;
	}
}
