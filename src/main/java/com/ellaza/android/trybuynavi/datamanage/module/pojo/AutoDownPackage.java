/*
 * Presents the catalogue's auto-download entries as one BaseDataPackage whose values are
 * recomputed on every call. getAutoPackages maps each entry to real packages from DataManager: a
 * Base entry to the base resource and base data, any other entry to the packages found by its
 * name. Sizes are summed, update is true if any member's is, and verify needs every member. The
 * state is the most active member state.
 */
package com.ellaza.android.trybuynavi.datamanage.module.pojo;

import java.util.LinkedList;
import java.util.List;

import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.data.DataPackage;
import com.ellaza.android.trybuynavi.datamanage.module.data.enumDataPackageType;

/**
 * The packages the catalogue marks for automatic download, seen as one package: its state is
 * the busiest of theirs.
 */
public class AutoDownPackage extends BaseDataPackage {

	private List<BaseDataPackage> getAutoPackages() {
		List<BaseDataPackage> items = new LinkedList<BaseDataPackage>();
		// Before the catalogue is read, every getter sees an empty list: state 0, sizes 0, update
		// and verify false.
		if (DataManager.getDataJsonEntity() == null) {
			return items;
		}
		List<DataPackage> auto = DataManager.getDataJsonEntity().getDefaultArea().getAutoLoadDatas();
		for (DataPackage dp : auto) {
			if (dp.getType() == enumDataPackageType.Base) {
				// the base files: the resource package and the map and navi base (what 2001 downloads)
				items.add(DataManager.getBaseResource());
				items.add(DataManager.getBaseData());
			} else {
				items.addAll(DataManager.getDataPackagesByName(dp.getName()));
			}
		}
		return items;
	}

	/** The catalogue's names of the packages it stands for */
	@Override
	public String getProvinceName() {
		String names = "";
		if (DataManager.getDataJsonEntity() != null) {
			for (DataPackage dp : DataManager.getDataJsonEntity().getDefaultArea().getAutoLoadDatas()) {
				// Entries named A and B give "A,B"; no entries give an empty string.
				names += (names.length() > 0 ? "," : "") + dp.getName();
			}
		}
		return names;
	}

	@Override
	public long getFileSize() {
		long size = 0;
		for (BaseDataPackage p : getAutoPackages()) {
			size += p.getFileSize();
		}
		return size;
	}

	@Override
	public long getLocalFileSize() {
		long size = 0;
		for (BaseDataPackage p : getAutoPackages()) {
			size += p.getLocalFileSize();
		}
		return size;
	}

	public List<BaseDataPackage> getLoadingPackages() {
		List<BaseDataPackage> items = new LinkedList<BaseDataPackage>();
		for (BaseDataPackage p : getAutoPackages()) {
			int state = p.getState();
			// Paused members (1) are counted as loading here, together with loading (2) and
			// waiting (3) ones.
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
		// The order is loading, then waiting, then paused. With one member loading and another
		// paused, the result is 2.
		int[] order = { 2, 3, 1 };
		for (int s : order) {
			for (BaseDataPackage p : items) {
				if (p.getState() == s) {
					return s;
				}
			}
		}
		// With nothing in progress, the result is 4 only when every member is loaded. Any other
		// mix, such as loaded plus unauthorised (5), gives 0.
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
		// An empty member list counts as not verified, even though the loop found nothing
		// unverified.
		return !items.isEmpty();
	}
}
