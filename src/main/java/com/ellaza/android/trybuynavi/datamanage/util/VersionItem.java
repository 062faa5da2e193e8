package com.ellaza.android.trybuynavi.datamanage.util;

/**
 * The version read from an installed data file's metadata.
 */
public class VersionItem {
	private String mCompilerDate;
	private String mDataVersion;
	private String mDataVersionDecode;
	private String mMapbarVersion;
	private int mVersion;

	public String getCompilerDate() {
		return mCompilerDate;
	}

	public void setCompilerDate(String date) {
		mCompilerDate = date;
	}

	public String getDataVersion() {
		return mDataVersion;
	}

	public void setDataVersion(String version) {
		mDataVersion = version;
	}

	public String getDataVersionDecode() {
		return mDataVersionDecode;
	}

	public void setDataVersionDecode(String version) {
		mDataVersionDecode = version;
	}

	public String getMapbarVersion() {
		return mMapbarVersion;
	}

	public void setMapbarVersion(String version) {
		mMapbarVersion = version;
	}

	/** The data build the file belongs to: its data version, as the catalogue's guid names it. */
	public String getGuid() {
		return mDataVersion;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int version) {
		mVersion = version;
	}
}
