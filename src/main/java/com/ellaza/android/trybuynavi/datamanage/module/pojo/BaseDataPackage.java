package com.ellaza.android.trybuynavi.datamanage.module.pojo;

/**
 * A province (or base/camera) package of the offline data: a map half, which needs no right,
 * and a navi half, which the licence must grant. Its state is the two halves' states taken
 * together, with DataItem's codes (0 none, 1 paused, 2 loading, 3 waiting, 4 loaded,
 * 5 unauthorised, 6 version error).
 */
public class BaseDataPackage {
	public interface OnStateChangedListener {
		void onVerifyInited(BaseDataPackage sender, boolean isVerify);

		void onVerifyChanged(BaseDataPackage sender, boolean isVerify);
	}

	private BaseMapDataItem mMapDataItem;
	private BaseNaviDataItem mNaviDataItem;
	private long mProvinceCode;
	private int mDownSerialCode;
	private int mSortCode;
	private String mVersionDescribe = "";
	private OrderItem mOrderItem;
	private OnStateChangedListener mListener;

	public BaseDataPackage() {
		setMapDataItem(new BaseMapDataItem());
		setNaviDataItem(new BaseNaviDataItem());
	}

	public BaseMapDataItem getMapDataItem() {
		return mMapDataItem;
	}

	public void setMapDataItem(BaseMapDataItem item) {
		mMapDataItem = item;
	}

	public BaseNaviDataItem getNaviDataItem() {
		return mNaviDataItem;
	}

	public void setNaviDataItem(BaseNaviDataItem item) {
		mNaviDataItem = item;
		item.mOwner = this;
	}

	public String getProvinceName() {
		return mNaviDataItem.getProvinceName();
	}

	public long getProvinceCode() {
		return mProvinceCode;
	}

	public void setProvinceCode(long code) {
		mProvinceCode = code;
	}

	public int getDownSerialCode() {
		return mDownSerialCode;
	}

	public void setDownSerialCode(int code) {
		mDownSerialCode = code;
	}

	public int getSortCode() {
		return mSortCode;
	}

	public void setSortCode(int code) {
		mSortCode = code;
	}

	public String getVersionDescribe() {
		return mVersionDescribe;
	}

	public void setVersionDescribe(String describe) {
		mVersionDescribe = describe;
	}

	public OrderItem getOrderItem() {
		return mOrderItem;
	}

	public void setOrderItem(OrderItem item) {
		mOrderItem = item;
	}

	public long getFileSize() {
		return mMapDataItem.getFileSize() + mNaviDataItem.getFileSize();
	}

	public long getLocalFileSize() {
		return mMapDataItem.getLocalFileSize() + mNaviDataItem.getLocalFileSize();
	}

	public boolean isVerify() {
		return mNaviDataItem.isVerify();
	}

	public boolean isUpdate() {
		return mMapDataItem.isUpdate() || mNaviDataItem.isUpdate();
	}

	/**
	 * A download in either half wins (loading, then waiting, then paused); both halves loaded
	 * give 4; otherwise the navi half's state, or 0 while its file is there but the map's is not.
	 */
	public int getState() {
		int map = mMapDataItem.getState();
		int navi = mNaviDataItem.getState();
		if (map == 2 || navi == 2) {
			return 2;
		}
		if (map == 3 || navi == 3) {
			return 3;
		}
		if (map == 1 || navi == 1) {
			return 1;
		}
		if (navi == 4) {
			return map == 4 ? 4 : 0;
		}
		return navi;
	}

	public void setOnStateChangedListener(OnStateChangedListener l) {
		mListener = l;
	}

	void fireVerifyInited(boolean isVerify) {
		if (mListener != null) {
			mListener.onVerifyInited(this, isVerify);
		}
	}

	void fireVerifyChanged(boolean isVerify) {
		if (mListener != null) {
			mListener.onVerifyChanged(this, isVerify);
		}
	}
}
