/*
 * Declares the bus searches a caller can start, each answering through the listener set with
 * setOnResultListener. Station search by keyword has two forms, one of them paged with a page
 * number, a page size and a showPoi value.
 */
package com.ellaza.android.search.bus;

import com.ellaza.android.search.SearcherListener;

/**
 * 公交检索器：换乘、线路、站点
 */
public interface BusSearcher {
	void setOnResultListener(SearcherListener searcherListener);

	/**
	 * Start and end each come as a separate latitude and longitude, latitude first.
	 */
	void searchTransfer(String city, int slatitude, int slongitude, int elatitude, int elongitude, int tag);

	void searchLineDetailByLine(String linename, String city, int mapHieght, int mapWidth);

	void searchLineByKeyword(String city, String keyword);

	void searchTransferDetail(String link, String origname, String destname, int mapHieght, int mapWidth);

	void searchStationByKeyword(String city, String keyword, int pageNumber, int pageSize, int showPoi);

	void searchLineByStation(String city, String keyword);

	void searchStationByLine(String city, String keyword);

	void searchStationByKeyword(String city, String keyword);

	/** 取消当前请求 */
	void cancel();
}
