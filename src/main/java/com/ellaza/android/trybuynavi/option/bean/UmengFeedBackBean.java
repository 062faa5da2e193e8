/*
 * Holds one feedback report: its kind and, for a wrong POI, that POI's name, address, phone, city
 * and coordinate, each as a plain String.
 */
package com.ellaza.android.trybuynavi.option.bean;

/**
 * 意见反馈的内容：反馈类型和出错POI的信息
 */
public class UmengFeedBackBean {

	private String fbType;
	private String poiName;
	private String poiAddr;
	private String poiPhone;
	private String poiCity;
	/**
	 * The coordinate is kept as text, so whoever fills it picks its format. No field here is
	 * validated or trimmed.
	 */
	private String poiCoordinate;

	public String getFbType() {
		return fbType;
	}

	public void setFbType(String fbType) {
		this.fbType = fbType;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public String getPoiAddr() {
		return poiAddr;
	}

	public void setPoiAddr(String poiAddr) {
		this.poiAddr = poiAddr;
	}

	public String getPoiPhone() {
		return poiPhone;
	}

	public void setPoiPhone(String poiPhone) {
		this.poiPhone = poiPhone;
	}

	public String getPoiCity() {
		return poiCity;
	}

	public void setPoiCity(String poiCity) {
		this.poiCity = poiCity;
	}

	public String getPoiCoordinate() {
		return poiCoordinate;
	}

	public void setPoiCoordinate(String poiCoordinate) {
		this.poiCoordinate = poiCoordinate;
	}

}
