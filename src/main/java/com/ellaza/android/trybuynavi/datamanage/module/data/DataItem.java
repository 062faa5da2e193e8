package com.ellaza.android.trybuynavi.datamanage.module.data;

import com.ellaza.android.trybuynavi.datamanage.util.VersionHelper;
import com.ellaza.android.trybuynavi.util.PathOperator;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;

/**
 * <ul>
 * <li>name: 文件的(引擎文件)压缩包名称(digging_model.txt等)</li>
 * <li>path: 文件的url，和baseUrl组成全路径</li>
 * <li>len: 文件的压缩包大小</li>
 * <li>local_path: 需要拷到本地的路径, 和SD卡相对根目录构成相对路径</li>
 * <li>fileName: 文件名</li>
 * <li>ver: 版本号</li>
 * <li>md5: 文件md5</li>
 * <li>right_id: 权限key</li>
 * <li>price: 文件的价格</li>
 * </ul>
 */
public class DataItem {

	/**
	 * Values of mState. FLAG_TITLE is the only negative one.
	 */
	public static final int FLAG_NONE = 0x00;
	public static final int FLAG_PAUSE = 0x01;
	public static final int FLAG_LOADING = 0x02;
	public static final int FLAG_WAITING = 0x03;
	public static final int FLAG_LOADED = 0x04;
	public static final int FLAG_UNAUTHORIZED = 0x05;
	public static final int FLAG_VERERROR = 0x06;
	public static final int FLAG_TITLE = -1;

	public enum VerifyState {
		unAuthedAndNoData, authedAndValidData, unAuthedAndValidData, authedAndInvalidData, unAuthedAndInvalidData, authedAndNoData,
	}

	private String name;// 包名称
	private String url;// 相对路径(相对于地图包的相对路径)
	private long len;
	private String local_path;// 相对路径
	private String mFileName;
	private String ver;
	private String md5;
	private String right_id;
	private double price;
	private DataPackage mParent;
	private boolean mIsAuthorize;
	private boolean mIsUpdate;
	private int mState = FLAG_NONE;
	/**
	 * Used by getVersionName and getSimpleVersion whenever ver is null or blank.
	 */
	private static final String mDefault_version = "mapbar.1.0";
	/**
	 * 本地文件大小。
	 */
	private long mLocalSize;

	/**
	 * 属性设置接口。
	 * 
	 * @param parent
	 *            对象，可为空。
	 */
	public void setParent(final DataPackage parent) {
		mParent = parent;
	}

	/**
	 * 获取父对象。
	 * 
	 * @return 父对象。
	 */
	public DataPackage getParent() {
		return mParent;
	}

	/**
	 * Maps a combined authorization and data check to a state and an authorization flag. Both
	 * unauthorized cases that have data end as FLAG_UNAUTHORIZED, whether the data is valid or
	 * not. The switch throws NullPointerException for a null state.
	 */
	public void setVerifyState(final VerifyState state) {
		switch (state) {
			case authedAndValidData:
				setState(FLAG_LOADED);
				setAuthorize(true);
				break;
			case authedAndNoData:
				setState(FLAG_NONE);
				setAuthorize(true);
				break;
			case unAuthedAndNoData:
				setState(FLAG_NONE);
				setAuthorize(false);
				break;
			case unAuthedAndValidData:
				setState(FLAG_UNAUTHORIZED);
				setAuthorize(false);
				break;
			case authedAndInvalidData:
				setState(FLAG_VERERROR);
				setAuthorize(true);
				break;
			case unAuthedAndInvalidData:
				setState(FLAG_UNAUTHORIZED);
				setAuthorize(false);
				break;
			default:
				setState(FLAG_NONE);
				setAuthorize(false);
				break;
		}
	}

	/**
	 * 设置状态。
	 * 
	 * @param state
	 *            类型。
	 */
	public void setState(final int state) {
		mState = state;
	}

	/**
	 * 获取状态。
	 * 
	 * @return 类型。
	 */
	public int getState() {
		return mState;
	}

	/**
	 * True for any positive price, or for an item named exactly "navi". This check is
	 * case-sensitive, unlike the name lookups in DataArea.
	 */
	public boolean getCanAuthorize() {
		if (getPrice() > 0 || "navi".equals(getName())) {
			return true;
		}
		return false;
	}

	/**
	 * 设置是否授权过的。
	 * 
	 * @param isAuth
	 *            授权标识。
	 */
	public void setAuthorize(final boolean isAuth) {
		mIsAuthorize = isAuth;
	}

	/**
	 * 获取是否通过授权。
	 * 
	 * @return 授权标识。
	 */
	public boolean getAuthorize() {
		return mIsAuthorize;
	}

	/**
	 * 是否已经更新过。
	 * 
	 * @param isUpdate
	 *            更新标记。
	 * 
	 */
	public void setUpdate(final boolean isUpdate) {
		mIsUpdate = isUpdate;
	}

	/**
	 * 判断此item是否已经更新。
	 * 
	 * @return 更新标记。
	 */
	public boolean getUpdate() {
		return mIsUpdate;
	}

	/**
	 * 设置包名称。
	 * 
	 * @param name
	 *            包名称。
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * 获取包名称。
	 * 
	 * @return 包名称。
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置相对根目录URL。
	 * 
	 * @param url
	 *            相对路径。
	 */
	public void setRelativeUrl(final String url) {
		this.url = url;
	}

	/**
	 * 获取相对根目录URL。
	 * 
	 * @return 相对URL。
	 */
	public String getRelativeUrl() {
		return url;
	}

	/**
	 * 获取绝对路径。
	 * 
	 * @return url。
	 */
	public String getAbsoluteUrl() {
		// Needs both the package and the area parent set. The root path and relative URL are
		// joined with no separator added.
		return getParent().getParent().getRootPath() + getRelativeUrl();
	}

	/**
	 * 设置文件大小。
	 * 
	 * @param len
	 *            大小。
	 */
	public void setFileSize(final long len) {
		this.len = len;
	}

	/**
	 * 获取文件大小。
	 * 
	 * @return 大小。
	 */
	public long getFileSize() {
		return len;
	}

	/**
	 * 设置本地文件大小。
	 * 
	 * @param len
	 *            大小。
	 */
	public void setLocalFileSize(final long len) {
		this.mLocalSize = len;
	}

	/**
	 * 得到本地文件大小。
	 * 
	 * @return 大小。
	 */
	public long getLocalFileSize() {
		return this.mLocalSize;
	}

	/**
	 * 设置本地路径。
	 * 
	 * @param localPath
	 *            路径。
	 */
	public void setLocalPath(final String localPath) {
		local_path = localPath;
	}

	/**
	 * 获取所在路径,在SD卡中的路径
	 * 
	 * @return 路径。
	 */
	public String getLocalPath() {
		// Keywords are compared after trimming. "base" gives the same folder as null. Any other
		// value is appended as-is, so "/mapbar/x/" gives "<sd>/mapbar/x/".
		if (local_path == null) { // 默认本地下载路径
			return SdcardExtendUtil.getSdcardPathNoSlash() + "/mapbar/";
		} else if (local_path.trim().equals("cn")) { // 默认cn存放的本地下载路径
			return SdcardExtendUtil.getSdcardPathNoSlash() + "/mapbar/cn/";
		} else if (local_path.trim().equals("local")) { // 默认local存放的本地下载路径
			return SdcardExtendUtil.getSdcardPathNoSlash() + "/mapbar/local/china/";
		} else if (local_path.trim().equals("base")) { // 默认base存放的本地下载路径
			return SdcardExtendUtil.getSdcardPathNoSlash() + "/mapbar/";
		} else {
			return SdcardExtendUtil.getSdcardPathNoSlash() + local_path;
		}
	}

	/**
	 * 获取版本文件路径.
	 * 
	 * @return 版本文件路径.
	 */
	public String getVersionPath() {
		// Uses the raw local_path rather than getLocalPath, so no SD card root is added. For
		// example, "/mapbarnavi/cn/" with "a.dat" gives "cn/a.dat".
		return (local_path == null ? "" : local_path.replace("/mapbarnavi/", "")) + getFileName();
	}

	/**
	 * 获取文件路径。
	 * 
	 * @return 文件路径。
	 */
	public String GetFullFileName() {
		return getLocalPath() + getFileName();
	}

	/**
	 * 获取临时文件路径。
	 * 
	 * @return 文件路径。
	 */
	public String getFullTempFileName() {
		return getLocalPath() + getTempFileName();
	}

	/**
	 * 获取文件名。
	 * 
	 * @return 文件名。
	 */
	public String getFileName() {
		// A blank override falls back to the file name that PathOperator takes from the relative
		// URL.
		return mFileName != null && !"".equals(mFileName.trim()) ? mFileName : PathOperator.getFileName(getRelativeUrl());
	}

	/**
	 * 获取目标文件名。
	 * 
	 * @return 文件名。
	 */
	public String getNetFileName() {
		return PathOperator.getFileName(getRelativeUrl());
	}

	/**
	 * 设置文件名。
	 * 
	 * @param fileName
	 *            文件名。
	 */
	public void setFileName(final String fileName) {
		mFileName = fileName;
	}

	/**
	 * 获取临时文件名。
	 * 
	 * @return 文件名。
	 */
	public String getTempFileName() {
		// Always built from the URL file name, ignoring setFileName. For example, "a.zip" with
		// version "1.2.0" gives "a.zip.1.2.0", and with no version it gives "a.zip.mapbar.1.0".
		return getNetFileName() + "." + getVersionName();
	}

	/**
	 * 设置版本名称。
	 * 
	 * @param version
	 *            版本名称。
	 */
	public void setVersionName(final String version) {
		ver = version;
	}

	/**
	 * 获取版本名称。
	 * 
	 * @return 版本名称。
	 */
	public String getVersionName() {
		return ver != null && !ver.trim().equals("") ? ver : mDefault_version;
	}

	/**
	 * 获取版本号。
	 * 
	 * @return 版本号。
	 */
	public int getVersion() {
		return VersionHelper.getVersionByVersionString(this.getVersionName());
	}

	/**
	 * 获取简版本号。
	 * 
	 * @return 版本名称。
	 */
	public String getSimpleVersion() {
		// Dots are removed, so "1.2.0" becomes "120". A blank version returns the default name
		// with its dots kept.
		return ver != null && !ver.trim().equals("") ? ver.replace(".", "") : mDefault_version;
	}

	/**
	 * 设置md5。
	 * 
	 * @param md5
	 *            文件md5
	 */
	public void setMd5(final String md5) {
		this.md5 = md5;
	}

	/**
	 * 获取Md5。
	 * 
	 * @return md5。
	 */
	public String getMd5() {
		return md5;
	}

	/**
	 * 设置权限key
	 * 
	 * @param rightId
	 *            权限key
	 */
	public void setRightId(final String rightId) {
		this.right_id = rightId;
	}

	/**
	 * 获取权限key。
	 * 
	 * @return 获取权限key。
	 */
	public String getRightId() {
		return right_id;
	}

	/**
	 * 设置价格。
	 * 
	 * @param price
	 *            价格。
	 */
	public void setPrice(final double price) {
		this.price = price;
	}

	/**
	 * 获取价格。
	 * 
	 * @return 价格。
	 */
	public double getPrice() {
		return price;
	}

}
