/*
 * Holds one province: its name, alias, coordinates, cities and parent country. setParent links the
 * province to its country and, when strlatlon is set, replaces lat and lon with the values parsed
 * from it. It then points every city back to this province. isAuthorized and isUsed look up data
 * packages by the province name through DataManager and check only the first match.
 */
package com.ellaza.android.trybuynavi.city;

import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.util.StringOperator;

import java.util.LinkedList;
import java.util.List;

public class ProvinceItem {
	private String cname;
	private double lat;
	private double lon;
	private String abbname;
	private List<CityItem> city;
	private String strlatlon;
	private ConutryItem mParent;

	/**
	 * 获取省名称
	 */
	public String getName() {
		return cname;
	}

	/**
	 * 获取省纬度
	 */
	public double getLat() {
		return lat;
	}

	/**
	 * 获取省经度
	 */
	public double getLon() {
		return lon;
	}

	/**
	 * 获取省的别名
	 */
	public String getAliasName() {
		return abbname;
	}

	/**
	 * 获取省下属城市列表
	 */
	public List<CityItem> getCitys() {
		// Never returns null; with no city list the result is a fresh empty list, so adding to it
		// does not change the province.
		if (this.city == null) {
			return new LinkedList<CityItem>();
		}

		return this.city;
	}

	/**
	 * 获取省所属的国家
	 */
	public ConutryItem getParent() {
		return mParent;
	}

	/**
	 * 设置省所属国家
	 * 
	 * @param parent
	 *            国家
	 */
	public void setParent(ConutryItem parent) {
		this.mParent = parent;

		// For example, "39.9, 116.4" gives lat 39.9 and lon 116.4. Text without exactly one comma
		// leaves both values unchanged.
		if (!StringOperator.isNullOrEmptyOrSpace(strlatlon)) {
			String[] items = strlatlon.split(",");
			if (items != null && items.length == 2) {
				try {
					// Latitude is parsed into a local first, so a parse failure on either part
					// leaves both lat and lon as they were.
					double newLat = Double.parseDouble(items[0].trim());
					lon = Double.parseDouble(items[1].trim());
					lat = newLat;
				} catch (Exception e) {
				}
			}
		}

		if (getCitys() != null) {
			CityItem[] items = getCitys().toArray(new CityItem[0]);
			for (CityItem tempCity : items) {
				tempCity.setParent(this);
			}
		}
	}

	/**
	 * 获取指定城市
	 * 
	 * @param cityName
	 *            城市名称
	 * @return 返回指定城市对象，不存在城市返回 null
	 */
	public CityItem getCity(String cityName) {
		CityItem retCity = null;

		// Case-sensitive exact match that returns the first hit; a city whose name is null throws
		// here.
		for (CityItem tempCity : getCitys().toArray(new CityItem[0])) {
			if (tempCity.getName().equals(cityName)) {
				retCity = tempCity;
				break;
			}
		}

		return retCity;
	}

	/**
	 * 判断是否被授权使用
	 */
	public boolean isAuthorized() {
		List<BaseDataPackage> items = DataManager.getDataPackagesByName(getName());
		// A province with no matching package counts as neither authorized nor used.
		if (items == null || items.size() == 0) {
			return false;
		}

		BaseDataPackage item = items.get(0);

		return item.isVerify();
	}

	/**
	 * 获取是否正在使用
	 * 
	 * @return {@code true}表示正在使用，{@code false}表示未使用
	 */
	public boolean isUsed() {
		List<BaseDataPackage> items = DataManager.getDataPackagesByName(getName());
		if (items == null || items.size() == 0) {
			return false;
		}

		BaseDataPackage item = items.get(0);
		// Used means the first package is verified and its navi data item's state equals 4.
		if (item.isVerify() && item.getNaviDataItem().getState() == 4) {
			return true;
		}

		return false;
	}
}
