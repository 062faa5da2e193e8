package com.ellaza.android.trybuynavi.datamanage.module.pojo;

import java.util.LinkedList;
import java.util.List;

import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.data.DataPackage;

/**
 * The packages the catalogue marks for automatic download, seen as one package: its state is
 * the busiest of theirs.
 */
public class AutoDownPackage extends BaseDataPackage {

	private List<BaseDataPackage> getAutoPackages() {
		List<BaseDataPackage> items = new LinkedList<BaseDataPackage>();
		if (DataManager.getDataJsonEntity() == null) {
			return items;
		}
		List<DataPackage> auto = DataManager.getDataJsonEntity().getDefaultArea().getAutoLoadDatas();
		for (DataPackage dp : auto) {
			items.addAll(DataManager.getDataPackagesByName(dp.getName()));
		}
		return items;
	}

	public List<BaseDataPackage> getLoadingPackages() {
		List<BaseDataPackage> items = new LinkedList<BaseDataPackage>();
		for (BaseDataPackage p : getAutoPackages()) {
			int state = p.getState();
			if (state == 1 || state == 2 || state == 3) {
				items.add(p);
			}
		}
		return items;
	}

	@Override
	public int getState() {
		List<BaseDataPackage> items = getAutoPackages();
		if (items.isEmpty()) {
			return 0;
		}
		int[] order = { 2, 3, 1 };
		for (int s : order) {
			for (BaseDataPackage p : items) {
				if (p.getState() == s) {
					return s;
				}
			}
		}
		for (BaseDataPackage p : items) {
			if (p.getState() != 4) {
				return 0;
			}
		}
		return 4;
	}

	@Override
	public boolean isUpdate() {
		for (BaseDataPackage p : getAutoPackages()) {
			if (p.isUpdate()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isVerify() {
		List<BaseDataPackage> items = getAutoPackages();
		for (BaseDataPackage p : items) {
			if (!p.isVerify()) {
				return false;
			}
		}
		return !items.isEmpty();
	}
}
