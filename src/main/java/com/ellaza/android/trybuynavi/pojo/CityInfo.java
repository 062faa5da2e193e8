/*
 * Holds a city's name, code, first letter, pinyin and abbreviated names, child cities, a
 * special-admin flag and a "latitude,longitude" location string, and can be serialized.
 * getLocation fills the location lazily from the offline POI searcher using the city code, while
 * setPoint and setLocation set it directly.
 */
package com.ellaza.android.trybuynavi.pojo;

import android.graphics.Point;

import com.ellaza.android.search.offline.MPoiSearcher;
import com.ellaza.android.search.poi.PoiCityObj;

import java.io.Serializable;
import java.util.List;

public class CityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int cityCode;
	private String location;
	private String FirstLetter;//首字母
	private List<CityInfo> childCityList;
	private String pinYinName;
	private String abbname;
	private boolean bisSpecialAdmin = false;//是否是特殊的行政区(直辖，自治州)

	public CityInfo(){}
	
	
	public CityInfo(String cityName,int code,String FirstLetter){
		
		this.name = cityName;
		this.cityCode = code;
		this.FirstLetter =FirstLetter;
	}
	
	public CityInfo(String name,String location){
		
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * When no location is set, looks up the city by cityCode, formats its point as y/100000 then
	 * x/100000, and caches the result. For example, x=11639000 and y=3990000 give "39.9,116.39".
	 * If the lookup has no point, the field stays null and the lookup repeats on the next call.
	 */
	public String getLocation() {
		if (location == null) {
			PoiCityObj cityDetail = MPoiSearcher.getCityDetail(cityCode);
			if (cityDetail.getPoint() != null) {
				Point point = new Point();
				point.x = cityDetail.getPoint().x;
				point.y = cityDetail.getPoint().y;
				location = Double.toString((double) point.y / 100000) + ","
						+ Double.toString((double) point.x / 100000);// 纬度,经度
			}
		}
		return location;
	}
	
	public void setCityCode(int cityCode){
		
		this.cityCode = cityCode;
	}
	
	public int getCityCode(){
		
		return cityCode;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFirstLetter() {
		return FirstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		FirstLetter = firstLetter;
	}

	public List<CityInfo> getChildCityList() {
		return childCityList;
	}
	
	public void setChildCityList(List<CityInfo> childlist) {
	 this.childCityList = childlist;
	}
	
	public String getPinYinName() {
		return pinYinName;
	}

	public void setPinYinName(String pinYinName) {
		this.pinYinName = pinYinName;
	}

	public String getAbbname() {
		return abbname;
	}

	public void setAbbname(String abbname) {
		this.abbname = abbname;
	}


	/**
	 * Leaves out cityCode and the special-admin flag, and prints child cities through their own
	 * toString.
	 */
	@Override
	public String toString() {
		return "CityInfo [FirstLetter=" + FirstLetter + ", abbname=" + abbname
				+ ", childCityList=" + childCityList + ", location=" + location
				+ ", name=" + name + ", pinYinName=" + pinYinName + "]";
	}


	public void setSpecialAdmin(boolean isSpecialAdmin){
		
		this.bisSpecialAdmin = isSpecialAdmin;
	}
	
	public boolean getSpecialAdmin(){
		
		return bisSpecialAdmin;
	}


	/**
	 * Uses the same y-first order and 100000 scale as getLocation, so both paths give the same
	 * string for the same point.
	 */
	public void setPoint(Point point) {
		setLocation(Double.toString(point.y / 100000.0) + ","
				+ Double.toString(point.x / 100000.0));
		
	}
	
}
