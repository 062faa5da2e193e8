package com.ellaza.android.trybuynavi.datamanage.module.data;

import java.util.LinkedList;
import java.util.List;

/**
 * One package of the catalogue (a province, the base files or the camera data) with its files.
 * Of its files, the one that can be authorised (priced, or the navi file) is the navi half;
 * the other is the map half.
 */
public class DataPackage {
	private String name;// 包名称
	private String alias_name;
	private String code;// 行政编码
	private long code_serial;// 排序
	private enumDataPackageType type;
	private boolean auto_down;
	private int auto_serial;
	private String data_desc;
	private List<DataItem> items = new LinkedList<DataItem>();
	private DataArea mParent;

	public void setParent(final DataArea parent) {
		mParent = parent;
		for (int i = 0, n = getDataItems().size(); i < n; i++) {
			getDataItems().get(i).setParent(this);
		}
	}

	public DataArea getParent() {
		return mParent;
	}

	public String getName() {
		return name;
	}

	public String getAliasName() {
		return alias_name;
	}

	public String getCode() {
		return code;
	}

	public long getCodeSerial() {
		return code_serial;
	}

	public enumDataPackageType getType() {
		return type;
	}

	public boolean getAutoDown() {
		return auto_down;
	}

	public int getAutoSerial() {
		return auto_serial;
	}

	public String getVersionDescribe() {
		return data_desc != null ? data_desc : "";
	}

	public List<DataItem> getDataItems() {
		if (items == null) {
			items = new LinkedList<DataItem>();
		}
		return items;
	}

	public DataItem getDefaultCanAuthorizeItems() {
		for (DataItem item : getDataItems()) {
			if (item.getCanAuthorize()) {
				return item;
			}
		}
		return null;
	}

	public DataItem getDefaultCannotAuthorizeItems() {
		for (DataItem item : getDataItems()) {
			if (!item.getCanAuthorize()) {
				return item;
			}
		}
		return null;
	}

	public boolean isCompeleted() {
		for (DataItem item : getDataItems()) {
			if (item.getState() != DataItem.FLAG_LOADED) {
				return false;
			}
		}
		return true;
	}

	public List<String> getAllBasePath() {
		List<String> paths = new LinkedList<String>();
		for (DataItem item : getDataItems()) {
			String path = item.getLocalPath();
			if (!paths.contains(path)) {
				paths.add(path);
			}
		}
		return paths;
	}
}
