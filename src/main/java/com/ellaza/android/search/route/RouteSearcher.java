/*
 * Declares a route searcher whose two requests return nothing directly. Route results and the
 * feedback answer reach the listener set by setOnResultListener, and cancel stops the request in
 * progress.
 */
package com.ellaza.android.search.route;

import com.ellaza.android.search.SearcherListener;

/**
 * 路线检索器：在线路线与意见反馈
 */
public interface RouteSearcher {
	void setOnResultListener(SearcherListener searcherListener);

	void searchRoute(String city, String origName, String destName, int origLat, int origLon, int destLat, int destLon, int type, int mapHeight, int mapWidth);

	/**
	 * The parameters match those of Tools.stringToJson, which puts the same fields into one JSON
	 * object.
	 */
	void searchOpinionFeedback(String type, String system, String mobel, String version, String uid, String mobleName, String softwareVersion, String dataVersion, String feedbackType, String Result, String cityCode, String address, String tel, String Comment, String location, String img, String requestType);

	/** 取消当前请求 */
	void cancel();
}
