/*
 * Holds one point of interest: map and navigation coordinates, descriptive text, favorite and type
 * ids, plus public coupon and display fields. The getters for phone, region and type name turn
 * null into an empty string, and navigation coordinates fall back to the plain ones when unset.
 * setInfoFormAddress unpacks a backslash-joined address into name, address and phone. The clonePOI
 * variants copy fields between instances, including from the search package's POI type.
 */
package com.ellaza.android;

import android.content.Context;

import com.ellaza.android.trybuynavi.R;

public class POIObject extends MPoiObject{
	private int      favID   = -1;
	private int      type    = -1;
	private int      lon     = -1;
	private int      lat     = -1;
	/**
	 * Navigation coordinates default to -1, meaning unset; the getters treat any value of zero or
	 * below as unset.
	 */
	private int      naviLon = -1;
	private int      naviLat = -1;
	
	private String   typeName="";
	private String   name   ="";
	private String   address="";
	private String   phone  ="";
	private String   regionName="";
	private String   detail = "";
	private String   link = "";
	
	//coupon poi info
	public String   couponDetail="";
	public String   validInterval="";
	public String   couponPhone="";
	public String   couponContent="";
	public String   couponTitle="";
	public String   couponStart="";
	public String   couponEnd="";
	public String   photoPath;
	public String   teamName;
	
	public boolean isShowTip = false;
	private int dis =0;
	
	public int zoom = 0;
	
	public POIObject(){}
	
	/**
	 * 构造函数
	 * @param type
	 * @param lon
	 * @param lat
	 * @param naviLon
	 * @param naviLat
	 * @param name
	 * @param address
	 * @param phone
	 * @param regionName 城市信息
	 * @param detail 详细信息
	 */
	private POIObject(int type, int lon, int lat
			, int naviLon, int naviLat, String name, String address, String phone,int favID, String regionName, String detail){
		this.type  = type;
		this.lon   = lon;
		this.lat   = lat;
		this.naviLon = naviLon;
		this.naviLat = naviLat;
		this.name  = name;
		this.address=address;
		this.phone = phone;
		this.favID = favID;
		this.regionName=regionName;
		this.detail = detail;
	}
	
	private POIObject(int type, int lon, int lat, String name, String address, String phone){
		this.type  = type;
		this.lon   = lon;
		this.lat   = lat;
		this.name  = name;
		this.address=address;
		this.phone = phone;
	}
	
	@Override
	public void setFavID(int favID){
		this.favID = favID;
	}

	@Override
	public int getFavID() {
		return favID;
	}
	@Override
	public void setType(int type){
		this.type = type;
	}

	@Override
	public int getType() {
		return type;
	}
	@Override
	public void setLon(int lon){
		this.lon = lon;
	}

	@Override
	public int getLon() {
		return lon;
	}
	
	public void setNaviLon(int naviLon){
		this.naviLon = naviLon;
	}
	
	public int getNaviLon() {
		// Checked per coordinate, unlike getNaviPoint: a naviLon of 0 returns lon even when
		// naviLat is set.
		return naviLon <= 0 ? lon : naviLon;
	}
	
	public void setNaviLat(int naviLat){
		this.naviLat = naviLat;
	}
	
	public int getNaviLat() {
		return naviLat <= 0 ? lat : naviLat;
	}

	@Override
	public void setLat(int lat){
		this.lat = lat;
	}

	@Override
	public int getLat() {
		return lat;
	}
	@Override
	public void setName(String name){
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setAddress(String address){
		this.address = address;
	}

	@Override
	public String getAddress() {
		return address;
	}
	@Override
	public void setPhone(String phone){
		this.phone = phone;
	}

	@Override
	public String getPhone() {
		// A null phone reads as an empty string, so callers can append it directly.
		return phone==null?"":phone;
	}
	
	@Override
	public void setRegionName(String regionName){
		this.regionName = regionName;
	}

	@Override
	public String getRegionName() {
		return regionName ==null?"":regionName;
	}
	
	@Override
	public String getDetail() {
		return detail;
	}

	@Override
	public void setDetail(String detail) {
		this.detail = detail;
	}

	@Override
	public String getLink() {
		return link;
	}
	
	@Override
	public void setLink(String link) {
		this.link = link;
	}
	
	/**
	 * POI类型名称
	 * @param typeName
	 */
	@Override
	public void setTypeName(String typeName){
		this.typeName = typeName;
	}

	/**
	 * POI类型名称
	 * @return
	 */
	@Override
	public String getTypeName() {
		return typeName ==null?"":typeName;
	}

	/**
	 * 将地址信息分解出来姓名与联系电话
	 * 
	 * @param context
	 */
	@Override
	public void setInfoFormAddress(Context context) {
		// The address is split on single backslashes into at most three slots. For example,
		// Tom\Main St\123 gives name Tom, address Main St and phone 123. Missing parts become
		// empty strings, and parts past the third are dropped.
		if (address != null) {
			String strs[] = new String[] { "", "", "" };
			String infos[] = address.split("\\\\");
			System.arraycopy(infos, 0, strs, 0, Math.min(infos.length, strs.length));

			this.name = strs[0];
			this.address = strs[1];
			this.phone = strs[2];
		}
		// Appends the localized extra-info label and the region to detail, and context must be
		// non-null here. Each call splits address again and appends this suffix again.
		if (regionName != null) {
			StringBuffer ex = new StringBuffer();
			ex.append(detail);
			ex.append(context.getResources().getString(R.string.loc_message_exinfo)).append(regionName);
			detail = ex.toString();
		}
	}
	@Override
	public String  getCouponDetail(Context context){
		// Builds one labeled line for each non-empty part, in the order detail, valid interval,
		// start, end, each ending in a newline. Detail counts as empty when it is only whitespace,
		// and the result is an empty string when all parts are empty.
		StringBuffer coupon = new StringBuffer();

		if (detail.trim().length() != 0){
			coupon.append(context.getResources().getString(R.string.coupon_detial_detail)+detail).append("\n");
		}
		if(validInterval.length() !=0 ){
			coupon.append(context.getResources().getString(R.string.coupon_detial_validInterval)+validInterval).append("\n");
		}
		if (couponStart.length() != 0) {
			coupon.append(context.getResources().getString(R.string.coupon_detial_couponStart) + couponStart).append("\n");
		}
		if (couponEnd.length() != 0) {
			coupon.append(context.getResources().getString(R.string.coupon_detial_couponEnd) + couponEnd).append("\n");
		}
		return coupon.toString();
	}
	@Override
	public boolean isEmpty(){
		// A coordinate of 0 or the default -1 marks the object as empty, so lon 116 with lat -1 is
		// still empty.
		return lon==0 || lat==0 || lon==-1 || lat==-1;
	}
	/**
	 * Returns a new object with the identity, location, text, photo and team fields of res. Coupon
	 * fields, isShowTip, dis and zoom keep their defaults.
	 */
	public static POIObject clonePOI(com.ellaza.android.POIObject res){
		POIObject poi = new POIObject();
		poi.name	 	= res.name;
		poi.address 	= res.address;
		poi.detail  	= res.detail;
		poi.favID   	= res.favID;
		poi.lat     	= res.lat;
		poi.lon     	= res.lon;
		poi.naviLat 	= res.naviLat;
		poi.naviLon 	= res.naviLon;
		poi.link       = res.link;
		poi.phone      = res.phone;
		poi.regionName  = res.regionName;
		poi.type        = res.type;
		poi.typeName    = res.typeName;
		poi.photoPath   = res.photoPath;
		poi.teamName    = res.teamName;
		
		return poi;
	}
	
	/**
	 * Copies the same field set as the one-argument form into the existing res2 and returns it;
	 * the other fields of res2 are left as they were.
	 */
	public static POIObject clonePOI(com.ellaza.android.POIObject res, POIObject res2){
		res2.name	 	= res.name;
		res2.address 	= res.address;
		res2.detail  	= res.detail;
		res2.favID   	= res.favID;
		res2.lat     	= res.lat;
		res2.lon     	= res.lon;
		res2.naviLat 	= res.naviLat;
		res2.naviLon 	= res.naviLon;
		res2.link       = res.link;
		res2.phone      = res.phone;
		res2.regionName  = res.regionName;
		res2.type        = res.type;
		res2.typeName    = res.typeName;
		res2.photoPath   = res.photoPath;
		res2.teamName    = res.teamName;
		
		return res2;
	}
	
	/**
	 * Copies from the search package's POI through its getters, including zoom. The favID, type,
	 * typeName, navigation coordinates, photo path and team name of res2 are left unchanged.
	 */
	public static POIObject clonePOI(com.ellaza.android.search.poi.POIObject res, POIObject res2){
		res2.name = res.getName();
		res2.address = res.getAddress();
		res2.detail = res.getDetail();
		res2.lat = res.getLat();
		res2.lon  = res.getLon();
		res2.link = res.getLink();
		res2.phone = res.getPhone();
		res2.regionName = res.getRegion();
		res2.zoom = res.getZoom();
		
		return res2;
	}
	@Override
	public Point getPoint(){
		return new Point(lon, lat);
	}
	
	public Point getNaviPoint(){
		// Uses the navigation point only when both navigation coordinates are positive; otherwise
		// it returns the plain lon/lat pair.
		if (naviLon > 0 && naviLat > 0) {
			return new Point(naviLon, naviLat);
		}
		return new Point(lon, lat);
	}

	@Override
	public void setDis(int n) {
		dis = n;
		
	}

	@Override
	public int getDis() {
		return dis;
	}

	@Override
	public void setCouponPhone(String p) {
		couponPhone = p;
		
	}

	@Override
	public void setCouponContent(String c) {
		couponContent = c;
		
	}
	
	public void setPhotoPath(String photoPath){
		this.photoPath = photoPath;
	}
	
	public String getPhotoPath(){
		return this.photoPath;
	}
	
	public void setTeamName(String teamName){
		this.teamName = teamName;
	}
	
	public String getTeamName(){
		return this.teamName;
	}
	
}
