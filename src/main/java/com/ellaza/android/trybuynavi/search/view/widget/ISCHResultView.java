package com.ellaza.android.trybuynavi.search.view.widget;

import com.ellaza.android.trybuynavi.pojo.POIObject;

/**
 * 搜索结果页面
 */
public interface ISCHResultView {

	/**
	 * 搜索结果页面的操作
	 */
	interface OnActionListener {
		void onBack();

		/** 点了列表中的第 index 项 */
		void onClickFeature(POIObject[] list, int index);

		/** 在地图上浏览这些结果 */
		void onBrowserInMap(POIObject[] list);

		/** 切到离线结果 */
		void onChangedToOffline();

		/** 切到在线结果 */
		void onChangedToOnline();

		/** 在地图上显示第 position 项 */
		void onItemToMap(POIObject[] object, int position);

		/** 查看该项详情 */
		void onChangToDetail(POIObject object, int position);

		/** 加油站按距离排序 */
		void onSearchByDistance();

		/** 加油站按价格排序 */
		void onSearchByGasPrice();

		/** 去购买离线数据 */
		void onGoTOBuyData();

		/** 导航到该项 */
		void onNavi(POIObject object, int positon);
	}

	void setOnActionListener(OnActionListener listener);
}
