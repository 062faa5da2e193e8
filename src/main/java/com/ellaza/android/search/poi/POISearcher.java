/*
 * Declares the operations of a POI searcher. Every search method returns void, so results can
 * reach the caller only through the listener registered with setOnResultListener, and that
 * listener must be set before a search is started.
 */
package com.ellaza.android.search.poi;

import android.graphics.Point;

import com.ellaza.android.search.SearcherListener;

/**
 * POI检索器：关键字、周边、逆地址编码、城市与类别列表
 */
public interface POISearcher {
	void setOnResultListener(SearcherListener searcherListener);

	void searchPoiById(String nid, String city);

	void searchPoiByLabel(String poiName, String type, int lat, int lon, boolean must);

	void searcherPoiCommonKeyword();

	void searchPoiByKeyword(String key, String city, int lat, int lon, String sort, String ver, boolean must);

	void searchNearPoiByKeyword(String key, String city, int lat, int lon, String sort, String ver, boolean must);

	void searchNearPoiByType(String code, String city, int lat, int lon, String sort, String ver, boolean must);

	void getInverseGeocoding(Point point, boolean must);

	/**
	 * Neither paging method takes a query, so each one pages through the last keyword search made
	 * on the same searcher.
	 */
	void searchPoiByKeywordPreviousPage(boolean offline);

	void searchPoiByKeywordNextPage(boolean offline);

	void searchCityList();

	void searchAlphabetCityList();

	void searchNearTypeList();

	void searchCityID(String abc);

	void setParams(int type, int value);

	String searchGetUrl();

	void searchSetUrl(String url);

	/** 取消当前请求 */
	void cancel();
}
