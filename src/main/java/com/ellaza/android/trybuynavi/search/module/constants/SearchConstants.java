/*
 * Holds shared keys and fixed values for search: Bundle keys for a search request, column names
 * for the history and favourite lists, a history size limit, and unit suffixes for traffic
 * amounts.
 */
package com.ellaza.android.trybuynavi.search.module.constants;

/**
 * Description:       搜索的Constants类（包括搜索中所用的参数）
 */
public class SearchConstants {

	public static final String IS_FIRST = "isfirst";
	// 历史记录最大条数
	public static final int MOST_HISTORY_DATANUMBER = 30;
	// 加油的code
	public static final String GAS_STATION = "150";
	
	/**
	 * These keys are the Bundle keys that SCHConditionViewEvent.doSearch fills, along with
	 * SEARCH_TYPE; KEY and CITY carry the typed keyword and city, and the two coordinate keys
	 * carry integers.
	 */
	public static final String KEY = "key";
	public static final String CITY = "city";
	public static final String LATITUDE = "latitude";
	public static final String LONTITUDE = "lontitude";
	public static final String SEARCH_GASPOI_PRICE ="sort";

	// 历史搜索／收藏列表表格
	public static final String POI_LABEL = "poi_label";
	public static final String POI_TYPE_NAME = "poi_type_name";
	public static final String POI_TYPE_CODE = "poi_type_code";
	
	// 上一次的搜索方式
	public static final String SEARCH_TYPE = "search_type";
	
	public static final String USER_NETFLOW_UNIT_B = " b";
	public static final String USER_NETFLOW_UNIT_K = " K";
	public static final String USER_NETFLOW_UNIT_M = " MB";
	public static final String USER_NETFLOW_UNIT_G = " G";
	/**
	 * Built from the byte suffix, so it reads "0 b", because each unit carries its own leading
	 * space.
	 */
	public static final String USER_NETFLOW_INIT = "0" + USER_NETFLOW_UNIT_B;
	
	public static final String TYPE = "type";
	public static final String ROUTE_END = "route_end";

	// 需要转发到附近搜索的终点名称
	public static final String NEED_CHANGE_SEARCH_TYPE = "search_need_changetype";

	public static final String TITLE_NAME = "title_name";
}
