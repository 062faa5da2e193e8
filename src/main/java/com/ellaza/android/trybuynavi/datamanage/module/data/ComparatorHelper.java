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
		Comparator<DataPackage> byCode = new Comparator<DataPackage>() {
			@Override
			public int compare(DataPackage o1, DataPackage o2) {
				return o1.getCodeSerial() == o2.getCodeSerial() ? 0 : o1.getCodeSerial() > o2.getCodeSerial() ? 1 : -1;
			}
		};
		// DataArea sorts its packages on every read, from the UI thread and the data module's thread
		// at once: a list already in order is left untouched, so a read never changes it under another
		for (int i = 1; i < items.size(); i++) {
			if (byCode.compare(items.get(i - 1), items.get(i)) > 0) {
				Collections.sort(items, byCode);
				return;
			}
		}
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
