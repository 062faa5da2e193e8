/*
 * Bean for one result of a channel POI search, with getters and setters only and no checks. Fields
 * start as null, 0 and false until set, so a reader must cope with a missing name, image or area.
 */
package com.ellaza.android.trybuynavi.option.bean;

/**
 * 频道POI检索的一条结果，坐标为度数乘100000
 */
public class EDriveItemInfo {

	private String id;
	private String name;
	/**
	 * Stored as an int, so 39.9 degrees is held as 3990000. Divide by 100000.0 to get degrees
	 * back; the longitude works the same way.
	 */
	private int lat;
	private int lng;
	private String image;
	private String mapViewImage;
	private String snippet;
	private String area;
	private String eattype;
	private int rating;
	private int distance;
	/**
	 * A bare flag with no default beyond false; this class gives it no rule of its own.
	 */
	private boolean correct;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLat() {
		return lat;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public int getLng() {
		return lng;
	}

	public void setLng(int lng) {
		this.lng = lng;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getMapViewImage() {
		return mapViewImage;
	}

	public void setMapViewImage(String mapViewImage) {
		this.mapViewImage = mapViewImage;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getEattype() {
		return eattype;
	}

	public void setEattype(String eattype) {
		this.eattype = eattype;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect(boolean correct) {
		this.correct = correct;
	}

}
