/*
 * DataArea holds one area's metadata together with its data packages and zones, and offers lookups
 * over those packages. Every read of the packages goes through getPackages, which first sorts the
 * shared list in place by code, so each lookup scans in code order. setParent records the owning
 * DataJson and points every current package and zone back at this area. It then sets a file name
 * on the first Other-type package. getAllBasePath builds its result once and caches it.
 */
package com.ellaza.android.trybuynavi.datamanage.module.data;

import java.util.LinkedList;
import java.util.List;

/**
 * <ul>
 * <li>name: 省份名称</li>
 * <li>data_desc: 版本描述</li>
 * <li>right_id: 权限key</li>
 * <li>price: 省份的价格</li>
 * <li>right_items: 权限项</li>
 * <li>packages: 此省份下的数据包</li>
 * <li>zone: 区域</li>
 * </ul>
 */
public class DataArea {
	
	private String name;// 省份名
	private String data_desc;// 版本描述
	private String right_id;// 权限id
	/**
	 * The lists start empty, so the getters return null only if a setter was given null.
	 */
	private List<RightItems> right_items = new LinkedList<RightItems>();// 权限id的描述
	private java.util.List<DataPackage> packages = new LinkedList<DataPackage>();// 包
	private List<DataZone> zone = new LinkedList<DataZone>();
	private DataJson mParent;
	/**
	 * Stays null until the first getAllBasePath call. setPackages does not clear it, so the cached
	 * list reflects the packages present at that first call.
	 */
	private List<String> mAllBasePaths;
	private String root_path;
	private double price;
	
	public static final String MAP_NAME = "map";
	public static final String NAVI_NAME = "navi";
	
	public static final String RESOURCE_BASE_NAME = "base_zip";// 资源文件
	public static final String MAP_BASE_NAME = "map";//地图文件
	public static final String NAVI_BASE_NAME = "navi";//引擎文件
	public static final String CMR_BASE_NAME = "cmr";



	/**
	 * Both a null and an empty description come back as "", so callers never get null.
	 */
	public String getVersionDescribe() {
		if (null != data_desc && !"".equals(data_desc)) {
			return data_desc;
		} else {
			return "";
		}
	}

	public void setVersionDescribe(final String des) {
		data_desc = des;
	}

	/**
	 * Merges each package's base paths in code order and drops repeats. For example, packages with
	 * paths [a, b] and [b, c] give [a, b, c]. Null packages are skipped.
	 */
	public List<String> getAllBasePath() {
		if (null != mAllBasePaths) {
			return mAllBasePaths;
		}

		final java.util.List<DataPackage> items = this.getPackages();
		final List<String> pathList = new LinkedList<String>();
		for (int i = 0, n = items.size(); i < n; i++) {
			final DataPackage item = items.get(i);
			if (item != null) {
				final List<String> pathes = item.getAllBasePath();
				for (int j = 0, size = pathes.size(); j < size; j++) {
					final String path = pathes.get(j);
					if (!pathList.contains(path)) {
						pathList.add(path);
					}
				}
			}
		}
		
		mAllBasePaths = pathList;
		return mAllBasePaths;
	}

	public void setParent(final DataJson parent) {
		mParent = parent;
		// Back-links only the packages and zones present now. Lists set later through setPackages
		// or setZones need another setParent call.
		final java.util.List<DataPackage> dataItems = this.getPackages();
		for (int i = 0, n = dataItems.size(); i < n; i++) {
			dataItems.get(i).setParent(this);
		}
		final List<DataZone> zoneItems = this.getZones();
		for (int i = 0, n = zoneItems.size(); i < n; i++) {
			zoneItems.get(i).setParent(this);
		}
		
		// Only the first Other-type package in code order is touched. If no package has that type,
		// nothing is renamed.
		final DataPackage cameraPackage = this.getCameraDataPackage();
		if (cameraPackage != null) {
			cameraPackage.getDefaultCanAuthorizeItems().setFileName("base.ca2");
		}
	}

	public DataJson getParent() {
		return mParent;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setRootPath(String root_path) {
		this.root_path = root_path;
	}

	public String getRootPath() {
		return root_path;
	}

	public void setRightId(final String id) {
		this.right_id = id;
	}

	public String getRightId() {
		return right_id;
	}

	public void setPrice(final double price) {
		this.price = price;
	}

	public double getPrice() {
		return price;
	}

	public void setRightItems(final List<RightItems> items) {
		right_items = items;
	}

	public List<RightItems> getrRightItems() {
		return right_items;
	}

	public void setPackages(final List<DataPackage> items) {
		packages = items;
	}

	/**
	 * The sort runs on every call and changes the stored list's order. The list itself is
	 * returned, so a caller's edits change this area.
	 */
	public java.util.List<DataPackage> getPackages() {
		ComparatorHelper.sortDataPackagesByCode(packages);
		return packages;
	}

	/**
	 * Builds a new list each call, keeping the code order of the Map-type packages.
	 */
	public java.util.List<DataPackage> getMapPackages() {
		final java.util.List<DataPackage> items = this.getPackages();
		final java.util.List<DataPackage> retList = new LinkedList<DataPackage>();

		for (int i = 0, m = items.size(); i < m; i++) {
			final DataPackage item = items.get(i);
			if (item.getType() == enumDataPackageType.Map) {
				retList.add(item);
			}
		}

		return retList;
	}
	/**
	 * Same filter as getMapPackages, for the Other type.
	 */
	public java.util.List<DataPackage> getOtherPackages() {
		final java.util.List<DataPackage> items = this.getPackages();
		final java.util.List<DataPackage> retList = new LinkedList<DataPackage>();

		for (int i = 0, m = items.size(); i < m; i++) {
			final DataPackage item = items.get(i);
			if (item.getType() == enumDataPackageType.Other) {
				retList.add(item);
			}
		}

		return retList;
	}
	

	
	
	/**
	 * Same filter, for the Base type.
	 */
	public java.util.List<DataPackage> getBasePackages() {// 获取引擎包
		final java.util.List<DataPackage> items = this.getPackages();
		final java.util.List<DataPackage> retList = new LinkedList<DataPackage>();

		for (int i = 0, m = items.size(); i < m; i++) {
			final DataPackage item = items.get(i);
			if (item.getType() == enumDataPackageType.Base) {
				retList.add(item);
			}
		}

		return retList;
	}

	public DataItem getResourceBaseDataItem() {
		return this.getBaseDataItemByName(DataArea.RESOURCE_BASE_NAME);
	}

	public DataItem getMapBaseDataItem() {
		return this.getBaseDataItemByName(DataArea.MAP_BASE_NAME);
	}
	
	public DataItem getNaviBaseDataItem() {
		return this.getBaseDataItemByName(DataArea.NAVI_BASE_NAME);
	}
	public DataItem getCmrBaseDataItem() {//camera
		return this.getBaseDataItemByName(DataArea.CMR_BASE_NAME);
	}

	/**
	 * Only items inside Base-type packages are searched. Both names are trimmed and lowercased, so
	 * an item named " NAVI" matches NAVI_BASE_NAME. The first match in code order wins, and items
	 * with null names are skipped. Returns null when there is no Base package or no match.
	 */
	private DataItem getBaseDataItemByName(final String name) {
		final java.util.List<DataPackage> items = this.getBasePackages();
		if (items == null) {
			return null;
		}

		if (items.size() == 0) {
			return null;
		}

		for (int i = 0, n = items.size(); i < n; i++) {
			final DataPackage basePackage = items.get(i);
			for (int j = 0, m = basePackage.getDataItems().size(); j < m; j++) {
				final DataItem item = basePackage.getDataItems().get(j);
				if (item.getName() != null) {
					if (name.toLowerCase().trim().equals(item.getName().trim().toLowerCase())) {
						return item;
					}
				}
			}
		}

		return null;
	}

	/**
	 * A null argument gives null. Otherwise the first package whose trimmed, lowercased alias
	 * equals the argument is returned.
	 */
	public DataPackage getPackageByAliasName(final String aliasName) {
		if (aliasName == null) {
			return null;
		}

		DataPackage dp = null;

		final java.util.List<DataPackage> items = this.getPackages();
		for (int i = 0, n = items.size(); i < n; i++) {
			final DataPackage subItem = items.get(i);
			if (subItem != null) {
				if (subItem.getAliasName() != null) {
					if (subItem.getAliasName().trim().toLowerCase().equals(aliasName.trim().toLowerCase())) {
						return subItem;
					}
				}
			}
		}

		return dp;
	}

	/**
	 * Matches in the same way as getPackageByAliasName, using the package name.
	 */
	public DataPackage getPackageByName(final String name) {
		if (name == null) {
			return null;
		}

		DataPackage dp = null;

		final List<DataPackage> items = this.getPackages();
		for (int i = 0, n = items.size(); i < n; i++) {
			final DataPackage subItem = items.get(i);
			if (subItem != null) {
				if (subItem.getName() != null) {
					if (subItem.getName().trim().toLowerCase().equals(name.trim().toLowerCase())) {
						return subItem;
					}
				}
			}
		}

		return dp;
	}

	/**
	 * 获取自动加载的数据列表。
	 * 
	 * @return 数据列表。
	 */
	public List<DataPackage> getAutoLoadDatas() {
		List<DataPackage> dataItems = this.getPackages();
		final List<DataPackage> retItems = new LinkedList<DataPackage>();
		for (int i = 0, n = dataItems.size(); i < n; i++) {
			final DataPackage data = dataItems.get(i);
			if (data.getAutoDown()) {
				retItems.add(data);
			}
		}

		// Re-sorting by auto serial means the result's order can differ from the code order of
		// getPackages.
		ComparatorHelper.sortDataPackagesByAutoSerial(retItems);
		return retItems;
	}

	/**
	 * 获取没有加载完成的自动加载数据列表。
	 * 
	 * @return 数据列表。
	 */
	public List<DataPackage> getAutoLoadDatasByUnCompeleted() {
		List<DataPackage> dataItems = this.getPackages();
		final List<DataPackage> retItems = new LinkedList<DataPackage>();
		for (int i = 0, n = dataItems.size(); i < n; i++) {
			final DataPackage data = dataItems.get(i);
			// A package must be marked for automatic download and also not yet completed to be
			// listed.
			if (data.getAutoDown() && !data.isCompeleted()) {
				retItems.add(data);
			}
		}

		ComparatorHelper.sortDataPackagesByAutoSerial(retItems);
		return retItems;
	}

	/**
	 * 摄像头包
	 * 
	 * @return 第一个Other类型的包，没有时为null。
	 */
	public DataPackage getCameraDataPackage() {
		// getPackages is called again on each pass and re-sorts the list. The first Other-type
		// package in code order is returned.
		for (int i = 0, size = this.getPackages().size(); i < size; ++i) {
			DataPackage item = this.getPackages().get(i);
			if (item.getType() == enumDataPackageType.Other) {
				return item;
			}
		}
		return null;
	}
	
	
	
	/**
	 * Matches codes trimmed and case-insensitively, and returns the first hit. A null code, or no
	 * hit, gives null.
	 */
	public DataPackage getPackageByCode(final String code) {
		if (code == null) {
			return null;
		}

		DataPackage dp = null;
		final List<DataPackage> items = this.getPackages();
		for (int i = 0, n = items.size(); i < n; i++) {
			final DataPackage subItem = items.get(i);
			if (subItem != null) {
				if (subItem.getCode() != null) {
					if (subItem.getCode().trim().toLowerCase().equals(code.trim().toLowerCase())) {
						return subItem;
					}
				}
			}
		}

		return dp;
	}

	/**
	 * Replaces the list as given. New zones get this area as parent only when setParent runs
	 * afterwards.
	 */
	public void setZones(final List<DataZone> items) {
		zone = items;
	}

	public List<DataZone> getZones() {
		return zone;
	}

}
