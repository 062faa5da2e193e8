/*
 * Holds a thumbnail bitmap with its source image name, creation timestamp and integer longitude
 * and latitude. Every value is set once in the constructor, and the class has only getters.
 */
package com.ellaza.android.trybuynavi;

import android.graphics.Bitmap;

/**
 * @Description: 微缩的位置图信息
 */

public class MiniImage {
	
	/** 文件名的时间戳 */
	private long _createTime;

	/** 实际文件名 */
	private String _origImageName;
	
	/** 经度 */
	private int _mLongitude;
	
	/** 纬度 */
	private int _mLatitude;
	
	/** 缩略图 */
	private Bitmap _mMiniBitmap;

	/**
	 * Keeps the given Bitmap reference without copying it, so recycling that bitmap elsewhere
	 * affects this object.
	 */
	public MiniImage(long createTime, String origImageName, int longitude,int latitude,Bitmap bitmap) {
		_createTime = createTime;
		_origImageName = origImageName;
		_mLongitude = longitude;
		_mLatitude = latitude;
		_mMiniBitmap = bitmap;
	}
	
	public long getCreateTime() {
		return _createTime;
	}
	
	public String getOrigImageName() {
		return _origImageName;
	}
	
	public int getLongitude(){
		return _mLongitude;
	}
	
	public int getLatitude(){
		return _mLatitude;
	}
	
	public Bitmap getMiniBitmap(){
		return _mMiniBitmap;
	}
}
