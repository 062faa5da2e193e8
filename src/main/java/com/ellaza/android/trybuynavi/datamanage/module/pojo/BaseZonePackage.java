package com.ellaza.android.trybuynavi.datamanage.module.pojo;

import java.util.LinkedList;
import java.util.List;

import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.data.RightItems;

/**
 * A zone sold as one right (all of the country): the provinces it holds by name, its right id,
 * price and the rights it can be bought as.
 */
public class BaseZonePackage {
	private String mZoneName = "";
	private int mSortCode;
	private String mRightId;
	private List<RightItems> mRightItems = new LinkedList<RightItems>();
	private double mZonePrice;
	private String mVersionDescribe = "";
	private OrderItem mOrderItem;
	private List<String> mKeys = new LinkedList<String>();

	public String getZoneName() {
		return mZoneName;
	}

	public void setZoneName(String name) {
		mZoneName = name;
	}

	public void setSortCode(int code) {
		mSortCode = code;
	}

	public String getRightId() {
		return mRightId;
	}

	public void setRightId(String id) {
		mRightId = id;
	}

	public List<RightItems> getRightItems() {
		return mRightItems;
	}

	public void setRightItems(List<RightItems> items) {
		mRightItems = items == null ? new LinkedList<RightItems>() : items;
	}

	public double getZonePrice() {
		return mZonePrice;
	}

	public void setZonePrice(double price) {
		mZonePrice = price;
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

	public void addKey(String provinceName) {
		if (!mKeys.contains(provinceName)) {
			mKeys.add(provinceName);
		}
	}

	/** The provinces' names joined by commas, as DataManager.getDataPackagesByName reads them. */
	public String getProvinceString() {
		StringBuilder sb = new StringBuilder();
		for (String key : mKeys) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(key);
		}
		return sb.toString();
	}

	public List<BaseDataPackage> getProvincePackages() {
		return DataManager.getDataPackagesByName(getProvinceString());
	}

	/** Granted when every province it holds is. */
	public boolean isVerify() {
		List<BaseDataPackage> items = getProvincePackages();
		for (BaseDataPackage p : items) {
			if (!p.isVerify()) {
				return false;
			}
		}
		return !items.isEmpty();
	}
}
