package com.ellaza.android.trybuynavi.datamanage.module.task.download;

import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;

/**
 * One package's download as the data screens see it.
 */
public interface IDownItem {
	BaseDataPackage getPackage();

	boolean isCompleted();
}
