package com.ellaza.android.trybuynavi.util;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.trybuynavi.pojo.POIObject;

/**
 * Turns the points of the search library and of the navigation engine into the program's
 * POIObject.
 */
public class PoiTransferUtil {

	/** A search result (or a point that already is a POIObject) as a POIObject; else null. */
	public static POIObject transferPOI(Object obj) {
		if (obj instanceof POIObject) {
			return (POIObject) obj;
		}
		if (obj instanceof com.ellaza.android.search.poi.POIObject) {
			return transferPOI((com.ellaza.android.search.poi.POIObject) obj);
		}
		if (obj instanceof MPoiObject) {
			return transferToPOI((MPoiObject) obj);
		}
		return null;
	}

	public static POIObject transferPOI(com.ellaza.android.search.poi.POIObject src) {
		if (src == null) {
			return null;
		}
		POIObject poi = new POIObject();
		poi.setName(src.getName());
		poi.setAddress(src.getAddress());
		poi.setPhone(src.getPhone());
		poi.setDetail(src.getDetail());
		poi.setRegionName(src.getRegion());
		poi.setCity(src.getRegion());
		poi.setLink(src.getLink());
		poi.setTypeName(src.getTypeName());
		// 公交站点（结果页把打头的站点当站点行：查它经过的线路）
		poi.setStation("公交站".equals(src.getTypeName()));
		poi.setLon(src.getLon());
		poi.setLat(src.getLat());
		poi.setZoom(src.getZoom());
		poi.setDis(src.getDis());
		return poi;
	}

	/** An engine point (route start, end, via) as a POIObject. */
	public static POIObject transferToPOI(MPoiObject src) {
		if (src == null) {
			return null;
		}
		if (src instanceof POIObject) {
			return (POIObject) src;
		}
		POIObject poi = new POIObject();
		poi.setFavID(src.getFavID());
		poi.setType(src.getType());
		poi.setName(src.getName());
		poi.setAddress(src.getAddress());
		poi.setPhone(src.getPhone());
		poi.setRegionName(src.getRegionName());
		poi.setDetail(src.getDetail());
		poi.setLink(src.getLink());
		poi.setTypeName(src.getTypeName());
		poi.setLon(src.getLon());
		poi.setLat(src.getLat());
		poi.setNaviLon(src.getNaviLon());
		poi.setNaviLat(src.getNaviLat());
		poi.setDis(src.getDis());
		return poi;
	}
}
