package com.ellaza.android.trybuynavi.nearby.view;

import com.ellaza.android.search.poi.InfoTypeObject;

/**
 * 周边类别网格的回调
 */
public interface SearchKeyCallback {
	/** 按所选类别搜索 */
	void search(InfoTypeObject type);

	/** 显示更多类别 */
	void showMoreInfo();
}
