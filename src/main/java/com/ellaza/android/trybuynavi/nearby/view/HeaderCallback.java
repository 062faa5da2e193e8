package com.ellaza.android.trybuynavi.nearby.view;

/**
 * 周边页头部（标题栏与搜索框）的回调
 */
public interface HeaderCallback {
	/** 按输入的关键字搜索 */
	void searchKeyword(String searchKey);

	/** 更换周边搜索的中心点 */
	void centerChange();

	/** 返回 */
	void back();
}
