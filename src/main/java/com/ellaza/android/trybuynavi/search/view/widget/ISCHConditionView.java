/*
 * Contract between the search input page and its view event. The event registers an
 * OnActionListener to receive back, search, navigate, show-on-map and nearby requests. It drives
 * the page through setters for city, mode and back-key handling, plus two refresh calls.
 */
package com.ellaza.android.trybuynavi.search.view.widget;

import android.view.View;
import android.widget.EditText;

import com.ellaza.android.trybuynavi.pojo.POIObject;

/**
 * 搜索输入页面
 */
public interface ISCHConditionView {

	/**
	 * 搜索输入页面的操作
	 */
	interface OnActionListener {
		void onBack();

		/** 在城市 city 中搜索关键字 key */
		void onSearch(String city, String key);

		/** 导航到该点 */
		void startNavi(POIObject obj);

		/** 在地图上显示该点 */
		void onItemToMap(POIObject obj);

		/** 转到周边搜索 */
		void goTONearby();
	}

	void setOnActionListener(OnActionListener listener);

	/** 当前的输入框 */
	EditText getCurrentEditText();

	/** 输入提示的区域 */
	View getSuggestLay();

	/** 返回键是否直接离开页面 */
	boolean getGOBackDirect();

	void setGOBackDirect(boolean direct);

	/** 显示搜索的城市名 */
	void setCity(String city);

	/** true：搜索模块的输入页；false：从别处进入直接输入 */
	void setCurrentView(boolean isSearchModule);

	/** 刷新页面（历史记录等） */
	void refresh();

	/** 刷新当前显示的部分 */
	void refreshCurrentView();
}
