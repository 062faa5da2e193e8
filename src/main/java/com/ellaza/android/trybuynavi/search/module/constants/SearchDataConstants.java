package com.ellaza.android.trybuynavi.search.module.constants;

/**
 * 搜索数据常量
 */
public class SearchDataConstants {
	/**
	 * 搜索结果列表的显示类型
	 */
	public enum SCH_RESULT_LIST_TYPE {
		/** 未定 */
		init_value,
		/** POI 列表 */
		totalPoi,
		/** 带油价的加油站列表 */
		gaspricePoi,
		/** 一条公交线路 */
		oneBusLine,
		/** 一个公交站 */
		oneStation,
		/** 公交站与线路 */
		stationAndBus
	}
}
