/*
 * Maps the search library's accessor names onto the base POI type: getTelephone and the region
 * methods use the inherited phone and region-name fields, and the zoom methods read and write the
 * inherited zoom.
 */
package com.ellaza.android.search.poi;

/**
 * 在线搜索或外部调用得到的一个POI（经纬度×100000）: 就是 com.ellaza.android.POIObject（名称、地址、电话、
 * 详情、区域即 regionName、链接、坐标、zoom）, 以搜索库的取值名称（getRegion、getTelephone）读写.
 */
public class POIObject extends com.ellaza.android.POIObject {
	private static final long serialVersionUID = 1L;

	public POIObject() {
		// 搜索结果未给坐标时为 0
		setLon(0);
		setLat(0);
	}

	/** 同 getPhone. */
	public String getTelephone() {
		return getPhone();
	}

	public String getRegion() {
		return getRegionName();
	}

	public void setRegion(String region) {
		setRegionName(region);
	}

	public int getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
}
