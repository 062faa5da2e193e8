/*
 * Plain holder for one downloadable file's catalogue and local values: URL, sizes, version,
 * checksum, final and temporary paths, state code and update flag. Each field has a getter and a
 * setter. Only getFileName derives a value. BaseDataPackage combines two of these, a map half and
 * a navi half, to get its size, state and update flag.
 */
package com.ellaza.android.trybuynavi.datamanage.module.pojo;

/**
 * One downloadable file of a province package (the map half). States follow DataItem's flags:
 * 0 none, 1 paused, 2 loading, 3 waiting, 4 loaded, 5 unauthorised, 6 version error.
 */
public class BaseMapDataItem {
	/**
	 * Starts as an empty string rather than null, unlike the other string fields.
	 */
	private String mProvinceName = "";
	private String mProvinceAliasName;
	private String mUrlPath;
	private long mFileSize;
	/**
	 * BaseDataPackage.getLocalFileSize adds this to the navi half's value.
	 */
	private long mLocalFileSize;
	private int mVersion;
	private String mVersionName;
	private String mMd5;
	private String mFileFullName;
	private String mFileFullTempName;
	private String mVersionPath;
	/**
	 * Stays 0 (none) until a setter or setVerifyState in the subclass assigns it.
	 */
	private int mState;
	private boolean mUpdate;

	public String getProvinceName() {
		return mProvinceName;
	}

	public void setProvinceName(String name) {
		mProvinceName = name;
	}

	public String getProvinceAliasName() {
		return mProvinceAliasName;
	}

	public void setProvinceAliasName(String name) {
		mProvinceAliasName = name;
	}

	public String getUrlPath() {
		return mUrlPath;
	}

	public void setUrlPath(String url) {
		mUrlPath = url;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long size) {
		mFileSize = size;
	}

	public long getLocalFileSize() {
		return mLocalFileSize;
	}

	public void setLocalFileSize(long size) {
		mLocalFileSize = size;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int version) {
		mVersion = version;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public void setVersionName(String name) {
		mVersionName = name;
	}

	public String getMd5() {
		return mMd5;
	}

	public void setMd5(String md5) {
		mMd5 = md5;
	}

	public String getFileFullName() {
		return mFileFullName;
	}

	public void setFileFullName(String name) {
		mFileFullName = name;
	}

	public String getFileFullTempName() {
		return mFileFullTempName;
	}

	public void setFileFullTempName(String name) {
		mFileFullTempName = name;
	}

	public String getFileName() {
		// Keeps the text after the last '/': "/sdcard/map/a.dat" gives "a.dat". A path with no '/'
		// is returned whole, because lastIndexOf gives -1 and the substring starts at 0.
		return mFileFullName == null ? null : mFileFullName.substring(mFileFullName.lastIndexOf('/') + 1);
	}

	public String getVersionPath() {
		return mVersionPath;
	}

	public void setVersionPath(String path) {
		mVersionPath = path;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}

	public boolean isUpdate() {
		return mUpdate;
	}

	public void setUpdate(boolean update) {
		mUpdate = update;
	}
}
