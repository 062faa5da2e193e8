package com.ellaza.android.trybuynavi.datamanage.module.data;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders catalogue packages by their serial code, or by their automatic-download serial.
 */
public class ComparatorHelper {
	public static void sortDataPackagesByCode(List<DataPackage> items) {
		if (items == null || items.size() < 2) {
			return;
		}
		Collections.sort(items, new Comparator<DataPackage>() {
			@Override
			public int compare(DataPackage o1, DataPackage o2) {
				return o1.getCodeSerial() == o2.getCodeSerial() ? 0 : o1.getCodeSerial() > o2.getCodeSerial() ? 1 : -1;
			}
		});
	}

	public static void sortDataPackagesByAutoSerial(List<DataPackage> items) {
		if (items == null || items.size() < 2) {
			return;
		}
		Collections.sort(items, new Comparator<DataPackage>() {
			@Override
			public int compare(DataPackage o1, DataPackage o2) {
				return o1.getAutoSerial() - o2.getAutoSerial();
			}
		});
	}
}
