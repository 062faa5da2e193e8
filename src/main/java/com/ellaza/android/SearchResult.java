/*
 * Wraps a list of POIObject search hits together with a count. getTotalCount reports the list size
 * whenever a list is present, so the stored totalCount is returned only when a constructor was
 * given a null list.
 */
package com.ellaza.android;

import com.ellaza.android.trybuynavi.Utils;

import java.util.Vector;

public class SearchResult {
	/**
	 * Starts as an empty list, so the no-argument constructor counts items from it.
	 */
	private Vector<POIObject> vPois   = new Vector<POIObject>();
	private int       totalCount;

	public SearchResult() {
		
	}
	
	private SearchResult(int totalCount) {
		this.totalCount = totalCount;
	}
	public SearchResult(int totalCount, Vector<POIObject> vPois) {
		this.totalCount = totalCount;
		this.vPois = vPois;
	}
	
	public SearchResult( Vector<POIObject> vPois) {
		this.vPois = vPois;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalCount() {
		return vPois != null ? vPois.size() : totalCount;
	}

	
	public Vector<POIObject> getPOIs() {
		return vPois;
	}

	private void addItem(int type, int lon, int lat
			, int naviLon, int naviLat, String name, String address, String phone, int favID, String regionName
			, String typeName, String detai, String teamName, String photoPath) {
		// Entries with a zero coordinate or no name are skipped. The text fields pass through
		// Utils.formatStr before they are stored.
		if (lon == 0 || lat == 0 || name == null)
			return;
		POIObject poiObj = new POIObject();
		poiObj.setType(type);
		poiObj.setLon(lon);
		poiObj.setLat(lat);
		poiObj.setNaviLon(naviLon);
		poiObj.setNaviLat(naviLat);
		poiObj.setName(name);
		poiObj.setAddress(Utils.formatStr(address));
		poiObj.setPhone(Utils.formatStr(phone));
		poiObj.setFavID(favID);		
		poiObj.setRegionName(Utils.formatStr(regionName));
		poiObj.setTypeName(Utils.formatStr(typeName));
		poiObj.setDetail(Utils.formatStr(detai));
		poiObj.setTeamName(Utils.formatStr(teamName));
		poiObj.setPhotoPath(Utils.formatStr(photoPath));

		this.vPois.addElement(poiObj);
	}

}
