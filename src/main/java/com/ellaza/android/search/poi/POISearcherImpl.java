/*
 * Runs POI searches, reverse geocoding and city and category lookups, and hands results to one
 * SearcherListener as (object, result type, state). ID, label and common-keyword searches go over
 * HTTP through HttpGetResult. Keyword and nearby searches go through the PoiQuery singleton, which
 * calls onPoiQuery back with this instance as user data. Reverse geocoding uses a ReverseGeocoder
 * whose handler is built inside getGeocoding. The fields keep the last request's parameters so
 * that a failed first attempt can be re-run once with mode 0 when must is set. The static LISTENER
 * records which PoiQuery search is pending, and the paging methods continue that search, so they
 * need a search to have run first.
 */
package com.ellaza.android.search.poi;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.android.search.CancelListener;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGeocodeObject;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.offline.MPoiSearcher;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;
import com.ellaza.mapdal.WmrObject;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.poiquery.PoiFavoriteInfo;
import com.ellaza.poiquery.PoiQuery;
import com.ellaza.poiquery.ReverseGeocoder;
import com.ellaza.poiquery.ReverseGeocoderDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * poi搜索器实现类
 */
public class POISearcherImpl implements POISearcher,
		com.ellaza.poiquery.PoiQuery.EventHandler {
	/** 设置结果回调 */
	protected SearcherListener searcherListener;
	private Context context;
	/**
	 * Holds only the cancel action of the most recent request. setCancel replaces it on each new
	 * HTTP or PoiQuery request, so cancel() stops only the latest one.
	 */
	private CancelListener cancelListener;
	// 根据关键字参
	private String myKeyWord;
	private String myCity;
	private String mySort;
	private String myVer;
	private boolean myMust;
	/**
	 * Region id used for PoiQuery. A value of -1 or below, set for "全国" or when no city matches,
	 * leaves the region unset or set to nationwide, depending on the query kind.
	 */
	private int myCityCode = -1;
	/**
	 * Saved with myLon so that the fallback branches of onPoiQuery can re-run the same query with
	 * the original position.
	 */
	private int myLat;
	private int myLon;
	// 根据类型码参数
	private String myTypeCode;
	// 是否在线
	private boolean inOnline = false;
	// 获取逆地址编码参数
	private Point myPoint;
	// 判断是否没有数据
	private boolean noData = false;
	public static POISearcherImpl fisrt;
	public static List<InfoTypeObject> typeList;
	/**
	 * Static, so it is shared by every instance. Set to 1 for keyword, 2 for nearby-by-type-code
	 * and 4 for nearby-by-keyword before each PoiQuery request. onPoiQuery and onResult use it as
	 * the result type, so overlapping searches would report under the latest kind.
	 */
	private static int LISTENER;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public POISearcherImpl(Context context) {
		// The context is passed to each HttpGetResult and reused by setParams to build the
		// callback instance.
		this.context = context;
	}

	/**
	 * HttpGetResult receives the listener value when it is constructed, so a listener set later
	 * does not reach an HTTP request already started. PoiQuery callbacks read
	 * main.searcherListener when the event arrives.
	 */
	public void setOnResultListener(SearcherListener searcherListener) {
		this.searcherListener = searcherListener;
	}

	/**
	 * 根据ID号检索POI
	 * 
	 * @param nid
	 *            id号
	 * @param city
	 *            城市名
	 */
	@Override
	public void searchPoiById(String nid, String city) {
		searchPoiById(nid, city, false);
	}

/**
 * 根据ID号检索POI
 * 
 * @param nid
 *            id号
 * @param city
 *            城市名
 * @param isBr
 *             是否查询子节点id
 */
	public void searchPoiById(String nid, String city, boolean isBr) {
		// Any exception while building or sending the request is printed and swallowed, and the
		// listener receives nothing.
		try {
			StringBuilder url = new StringBuilder(
					Configs.SERVER_ADDRESS);
			url.append("search/?");
			// nid is appended as given, while the city is UTF-8 encoded. The query ends with
			// br=true or br=false from isBr.
			url.append("q=").append(nid).append("&");
			url.append("ct=").append(Tools.encodeUTF8(city)).append("&");
			url.append("ch=utf-8&fd=4&tp=3&ver=1");
			url.append("&br=").append(isBr);
			if (Configs.isPrintLog) {
				Log.i("searchPoiById", url.toString());
			}
			HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
			// Result type 0 tags this reply for the listener. The null arguments are passed to
			// getDataFromNet unchanged.
			httpGet.getDataFromNet(url.toString(), 0, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据标注信息查询附近poi
	 * 
	 * @param poiName
	 *            标注信息
	 * @param type
	 *            类型
	 * @param lat
	 *            当前位置纬度
	 * @param lon
	 *            当前位置经度
	 * @param must
	 *            是否都支持离线
	 */
	@Override
	public void searchPoiByLabel(String poiName, String type, final int lat,
			final int lon, boolean must) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(Configs.SERVER_ADDRESS)
					.append("search/?gb=02").append("&");
			sb.append("q=").append(Tools.encodeUTF8(poiName)).append("&");
			// The centre point is written longitude first and latitude second, with each value
			// passed through Tools.getEncryptNum.
			sb.append("cq=").append(Tools.getEncryptNum(lon))
					.append(",").append(Tools.getEncryptNum(lat)).append("&");
			sb.append("ch=utf-8&fd=3&tp=2_3&ver=1");
			if (Configs.isPrintLog) {
				Log.i("searchPoiByLabel", sb.toString());
			}
			HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
			// The request starts before its cancel action is registered below. A cancel() call
			// made in between would reach the previous request's action.
			httpGet.getDataFromNet(sb.toString(), 3, null, null);
			// httpGet is captured by the anonymous class, so cancel() stops this specific HTTP
			// request.
			CancelListener cancel = new CancelListener() {
				@Override
				public void cancel() {
					httpGet.cancel();
				}
			};
			setCancel(cancel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拼音联想词
	 * 
	 * @param pinyin
	 *            拼音串
	 * @param city
	 *            城市名
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @param pageNumber
	 *            页码 最大值100
	 * @param pageSize
	 *            一页显示多少条 最大值20
	 */
	public void searchPoiByPinYin(String pinyin, String city, int lat, int lon,
			int pageNumber, int pageSize) {
		
	}

	/**
	 * POI分享 常用搜索关键字
	 * 
	 */
	@Override
	public void searcherPoiCommonKeyword() {
		StringBuilder sb = new StringBuilder();
		sb.append(Configs.SERVER_ADDRESS).append("search/?gb=02");
		sb.append("&ch=utf-8&tp=1_10");
		if (Configs.isPrintLog) {
			Log.i("searcherPoiCommonKeyword", sb.toString());
		}
		HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
		// Result type 205 marks the common-keyword reply. Unlike the other HTTP searches, this
		// method has no try/catch around the request.
		httpGet.getDataFromNet(sb.toString(), 205, null, null);
		CancelListener cancel = new CancelListener() {
			@Override
			public void cancel() {
				httpGet.cancel();
			}
		};
		setCancel(cancel);
	}

	/**
	 * poi检索
	 * 
	 * @param key
	 *            关键字
	 * @param city
	 *            城市名 全国 北京 上海
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @param sort
	 *            排序方式
	 * @param ver
	 *            查询类别
	 * @param must
	 *            是否都支持离线
	 */
	@Override
	public void searchPoiByKeyword(String key, String city, final int lat,
			final int lon, String sort, String ver, boolean must) {
		// These fields are what the fallback in onPoiQuery and the paging debug output read.
		// Overwriting them while an earlier search is pending changes what a retry would use.
		myKeyWord = key;
		myCity = city;
		// "全国" (nationwide) yields -1, which makes poiBykeyword call setWmrNationWide instead of
		// setWmrId.
		if("全国".equals(city)){
			myCityCode = -1;
		}else{
			// The city name is first looked up in the offline city map. If it is absent, the
			// region is found from the position instead, with lon as x and lat as y.
			HashMap<String, Integer> cityMap = MPoiSearcher.getCityMap();
			if (cityMap.containsKey(city)) {
				myCityCode = cityMap.get(city);
			} else {
				WorldManager wmr = WorldManager.getInstance();
				Point point = new Point(lon, lat);
				myCityCode = wmr.getIdByPosition(point);
			}
		}
		myLat = lat;
		myLon = lon;
		mySort = sort;
		myVer = ver;
		myMust = must;
		// SearchManager.OFFLINE is passed as the offline argument, so the first attempt runs in
		// mode 1 when offline is enabled.
		boolean isonline = SearchManager.OFFLINE;
		// Marks the first attempt. The fallback in onPoiQuery clears this flag before retrying, so
		// a failed search is re-run at most once.
		inOnline = true;
		if (Configs.isPrintLog) {
			System.out.println("====key:" + myKeyWord + "==city:" + myCity
					+ "==lat:" + myLat + "==lon:" + myLon + "==sort:" + mySort
					+ "==ver:" + myVer + "==must:" + myMust);
		}
		poiBykeyword(this, key, myCityCode, lat, lon, sort, ver, isonline);
	}

	private void poiBykeyword(POISearcherImpl obj, String key, int cityCode,
			int lat, int lon, String sort, String ver, boolean offline) {
		PoiQuery pq = PoiQuery.getInstance();
		Point mPoint = new Point(lon, lat);
		// Mode 1 is used for offline and mode 0 for online, and the same mapping appears in every
		// query method here.
		if (offline) {
			pq.setMode(1);
		} else {
			pq.setMode(0);
		}
		if (Configs.isPrintLog) {
			if (offline) {
				System.out.println("====离线");
			} else {
				System.out.println("====在线");
			}
		}
		// A nationwide search forces mode 0 even when offline was requested. For example,
		// searchPoiByKeyword with "全国" and OFFLINE true first sets mode 1, then sets it back to 0
		// here.
		if (cityCode > 0) {
			pq.setWmrId(cityCode);
		} else {
			// 设置全国
			pq.setWmrNationWide();
			pq.setMode(0);
		}
		// ver and sort must be numeric strings. Integer.parseInt throws NumberFormatException for
		// other values, and nothing in this call path catches it.
		if (!TextUtils.isEmpty(ver)) {
			// 设置查询类别
			pq.setQueryParams(10,
					Integer.parseInt(ver));
		}
		if (!TextUtils.isEmpty(sort)) {
			// 设置排序方式
			pq.setQueryParams(12,
					Integer.parseInt(sort));
		}
		// LISTENER is set before the query is started, so the callback can route results that
		// arrive for this search.
		LISTENER = 1;
		// Results arrive asynchronously in onPoiQuery, with this instance as the user data.
		pq.queryByKeyword(key, mPoint, obj);
		// The cancel action goes through the PoiQuery singleton rather than a captured object, so
		// it cancels whatever query the singleton is running.
		CancelListener cancel = new CancelListener() {
			@Override
			public void cancel() {
				Log.d("searchPoiByKeyword", "Cancelled");
				PoiQuery pq = PoiQuery.getInstance();
				pq.cancel();
			}
		};
		setCancel(cancel);
	}

	/**
	 * 关键字查询附近的poi
	 * 
	 * @param key
	 *            关键字
	 * @param city
	 *            城市名
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @param sort
	 *            排序方式
	 * @param ver
	 *            查询类别
	 * @param must
	 *            是否都支持离线
	 */
	@Override
	public void searchNearPoiByKeyword(String key, String city, final int lat,
			final int lon, String sort, String ver, boolean must) {
		myKeyWord = key;
		HashMap<String, Integer> cityMap = MPoiSearcher.getCityMap();
		if (cityMap.containsKey(city)) {
			myCityCode = cityMap.get(city);
		} else {
			WorldManager wmr = WorldManager.getInstance();
			Point point = new Point(lon, lat);
			myCityCode = wmr.getIdByPosition(point);
		}
		myLat = lat;
		myLon = lon;
		mySort = sort;
		myVer = ver;
		myMust = must;
		boolean isonline = SearchManager.OFFLINE;
		inOnline = true;
		if (Configs.isPrintLog) {
			System.out.println("====key:" + myKeyWord + "==city:" + myCity
					+ "==lat:" + myLat + "==lon:" + myLon + "==sort:" + mySort
					+ "==ver:" + myVer + "==must:" + myMust);
		}
		poiNearByKeyword(this, key, myCityCode, lat, lon, sort, ver, isonline);
	}

	private void poiNearByKeyword(POISearcherImpl obj, String key, int cityID,
			int lat, int lon, String sort, String ver, boolean offline) {
		PoiQuery pq = PoiQuery.getInstance();
		Point mPoint = new Point(lon, lat);
		if (offline) {
			pq.setMode(1);
		} else {
			pq.setMode(0);
		}
		if (Configs.isPrintLog) {
			if (offline) {
				System.out.println("====离线");
			} else {
				System.out.println("====在线");
			}
		}
		// Unlike poiBykeyword, there is no nationwide branch. When cityID is not positive, no
		// region and no mode override are applied here.
		if (cityID > 0) {
			pq.setWmrId(cityID);
		}

		if (!TextUtils.isEmpty(ver)) {
			// 设置查询类别
			pq.setQueryParams(10,
					Integer.parseInt(ver));
		}
		if (!TextUtils.isEmpty(sort)) {
			// 设置排序方式
			pq.setQueryParams(12,
					Integer.parseInt(sort));
		}
		// Kind 4 makes onPoiQuery re-run this method on fallback and report the result as type 4.
		LISTENER = 4;
		pq.queryNearbyKeyword(key, mPoint, obj);
		CancelListener cancel = new CancelListener() {
			@Override
			public void cancel() {
				Log.d("poiNearByKeyword", "Cancelled");
				PoiQuery pq = PoiQuery.getInstance();
				pq.cancel();
			}
		};
		setCancel(cancel);
	}

	/**
	 * 类型码检索附近的poi
	 * 
	 * @param code
	 *            类型码
	 * @param city
	 *            城市名
	 * @param lat
	 *            纬度
	 * @param lon
	 *            经度
	 * @param sort
	 *            排序方式
	 * @param ver
	 *            查询类别
	 * @param must
	 *            是否都支持离线
	 */
	@Override
	public void searchNearPoiByType(String code, String city, final int lat,
			final int lon, String sort, String ver, boolean must) {
		myTypeCode = code;
		HashMap<String, Integer> cityMap = MPoiSearcher.getCityMap();
		if (cityMap.containsKey(city)) {
			myCityCode = cityMap.get(city);
		} else {
			WorldManager wmr = WorldManager.getInstance();
			Point point = new Point(lon, lat);
			myCityCode = wmr.getIdByPosition(point);
		}
		myLat = lat;
		myLon = lon;
		mySort = sort;
		myVer = ver;
		myMust = must;
		boolean isonline = SearchManager.OFFLINE;
		inOnline = true;
		if (Configs.isPrintLog) {
			System.out.println("====key:" + myKeyWord + "==city:" + myCity
					+ "==lat:" + myLat + "==lon:" + myLon + "==sort:" + mySort
					+ "==ver:" + myVer + "==must:" + myMust);
		}
		poiNearByTypeCode(this, code, myCityCode, lat, lon, sort, ver, isonline);
	}

	private void poiNearByTypeCode(POISearcherImpl obj, String code,
			int cityID, int lat, int lon, String sort, String ver,
			boolean offline) {
		PoiQuery pq = PoiQuery.getInstance();
		Point mPoint = new Point(lon, lat);
		if (offline) {
			pq.setMode(1);
		} else {
			pq.setMode(0);
		}
		if (Configs.isPrintLog) {
			if (offline) {
				System.out.println("====离线");
			} else {
				System.out.println("====在线");
			}
		}
		if (cityID > 0) {
			pq.setWmrId(cityID);
		}
		if (!TextUtils.isEmpty(ver)) {
			// 设置查询类别
			pq.setQueryParams(10,
					Integer.parseInt(ver));
		}
		if (!TextUtils.isEmpty(sort)) {
			// 设置排序方式
			pq.setQueryParams(12,
					Integer.parseInt(sort));
		}
		LISTENER = 2;
		// The type code is parsed as an int. A non-numeric code throws NumberFormatException here,
		// after the mode and region have already been set on the singleton.
		int typeCode = Integer.parseInt(code);
		pq.queryNearby(mPoint, typeCode, obj);
		CancelListener cancel = new CancelListener() {
			@Override
			public void cancel() {
				Log.d("poiNearByTypeCode", "Cancelled");
				PoiQuery pq = PoiQuery.getInstance();
				pq.cancel();
			}
		};
		setCancel(cancel);
	}

	/**
	 * 获取逆地址编码
	 * 
	 * @param point
	 *            地理坐标点
	 * @param must
	 *            是否都支持离线
	 */
	@Override
	public void getInverseGeocoding(Point point, boolean must) {
		// The point and must flag are kept so that a failed or empty reverse geocode can be
		// retried with the same point.
		myPoint = point;
		myMust = must;
		boolean isonline = SearchManager.OFFLINE;
		inOnline = true;
		getGeocoding(this, point, isonline);
	}

	/**
	 * 逆地址编码
	 * 
	 * @param obj
	 * @param point
	 *            地理坐标点
	 * @param offline
	 *            是否离线
	 */
	private void getGeocoding(POISearcherImpl obj, Point point, boolean offline) {
		if (Configs.isPrintLog) {
			if (offline) {
				System.out.println("====离线");
			} else {
				System.out.println("====在线");
			}
		}
		ReverseGeocoder geocoder = new ReverseGeocoder(
				new ReverseGeocoder.EventHandler() {
					public void onReverseGeoRequest(ReverseGeocoder geocoder,
							int event, int errCode, Object data) {
						// Event 2 delivers a result and event 3 reports a failure. Other events
						// are ignored.
						switch (event) {
						case 2: {
							SearcherListener onResultListener = null;
							// data is the POISearcherImpl passed as the last constructor argument
							// below. Its listener is read at callback time.
							if (data != null && !data.equals("")) {
								POISearcherImpl main = (POISearcherImpl) data;
								onResultListener = main.searcherListener;
							}
							ReverseGeocoderDetail reverseGeocoder = geocoder
									.getResult();
							InverseGeocodeObject igobj = new InverseGeocodeObject();
							// Country is always set to empty. The other fields are copied one to
							// one from the geocoder detail.
							igobj.setCountry("");
							igobj.setProvince(reverseGeocoder.province);
							igobj.setCity(reverseGeocoder.city);
							igobj.setArea(reverseGeocoder.area);
							igobj.setType(reverseGeocoder.typeName);
							igobj.setDistance(reverseGeocoder.distance);
							igobj.setPoiDirection(reverseGeocoder.poiDirection);
							igobj.setPoiArea(reverseGeocoder.poiArea);
							igobj.setPoiCity(reverseGeocoder.poiCity);
							igobj.setPoiName(reverseGeocoder.poiName);
							igobj.setPoiAddress(reverseGeocoder.poiAddress);
							// The result position stores longitude in x and latitude in y,
							// matching the Point(lon, lat) convention used for queries.
							Point point = reverseGeocoder.pos;
							igobj.setLon(point.x);
							igobj.setLat(point.y);
							if (Configs.isPrintLog) {
								System.out.println("====省:"
										+ reverseGeocoder.province + "==城市:"
										+ reverseGeocoder.city
										+ "==地区:"
										+ reverseGeocoder.area
										+ " POI名称:" + reverseGeocoder.poiName
										+ " 经纬度:" + reverseGeocoder.pos);
							}
							if (onResultListener != null) {
								// Result type 201 marks a reverse-geocode reply, and state 200
								// marks success.
								onResultListener.onResult(igobj, 201, 200);
							}
							break;
						}
							// 开发者可定制处理异常
						case 3:
							System.out.println("==========errCode====3");
							System.out.println("==========errCode====" + errCode);
							int errResult = 3;
							SearcherListener onResultListener = null;
							POISearcherImpl main = null;
							if (data != null && !data.equals("")) {
								main = (POISearcherImpl) data;
								onResultListener = main.searcherListener;
							}
							if (main != null) {
								InverseGeocodeObject igobj = null;
								// On the first failure with offline enabled, the flag is cleared.
								// When must is set, the lookup is retried with offline=false (mode
								// 0), and no failure is reported for the first attempt.
								if (SearchManager.OFFLINE && main.inOnline) {
									main.inOnline = false;
									if (main.myMust) {
										getGeocoding(main, main.myPoint,
												main.inOnline);
										break;
									}

								}
								// errResult is fixed at 3 here, so a failure that is not retried
								// is reported with state 500 and a null object.
								int state = 200;
								if (errResult == 3) {
									state = 500;
								}
								if (onResultListener != null) {
									onResultListener.onResult(igobj, 201,
											state);
								}
							}
							break;
						default:
							break;
						}
					}
				}, obj);
		// The mode must be set before start, because start launches the lookup.
		if (offline) {
			geocoder.setMode(1);
		} else {
			geocoder.setMode(0);
		}
		geocoder.start(point);
	}

	/**
	 * poi检索上一页(必须在获取过检索结果之后调用)
	 */
	@Override
	public void searchPoiByKeywordPreviousPage(boolean offline) {
		PoiQuery pq = PoiQuery.getInstance();
		if (offline) {
			pq.setMode(1);
		} else {
			pq.setMode(0);
		}
		if (Configs.isPrintLog) {
			if (offline) {
				System.out.println("====离线");
			} else {
				System.out.println("====在线");
			}
			System.out.println("====key:" + myKeyWord + "==city:" + myCity
					+ "==lat:" + myLat + "==lon:" + myLon + "==sort:" + mySort
					+ "==ver:" + myVer + "==must:" + myMust);
		}
		// Continues the current PoiQuery search. The page arrives as an event 4 in onPoiQuery and
		// is reported under the current LISTENER kind.
		pq.loadPreviousPage(this);
	}

	/**
	 * poi检索下一页(必须在获取过检索结果之后调用)
	 */
	@Override
	public void searchPoiByKeywordNextPage(boolean offline) {
		PoiQuery pq = PoiQuery.getInstance();
		if (offline) {
			pq.setMode(1);
		} else {
			pq.setMode(0);
		}
		if (Configs.isPrintLog) {
			if (offline) {
				System.out.println("====离线");
			} else {
				System.out.println("====在线");
			}
			System.out.println("====key:" + myKeyWord + "==city:" + myCity
					+ "==lat:" + myLat + "==lon:" + myLon + "==sort:" + mySort
					+ "==ver:" + myVer + "==must:" + myMust);
		}
		// The first and last indexes are inclusive. For example, first 10 and last 19 read ten
		// results.
		int first = pq.getCurrentPageFirstResultIndex();
	    int last = pq.getCurrentPageLastResultIndex();
	    // 加载下一页前读取当前页的结果
	    for (int i = first; i <= last; ++i) {
	    	pq.getResultAsPoiFavoriteInfo(i);
	    }
		pq.loadNextPage(this);
	}

	@Override
	public void onPoiQuery(int event, int err, Object userdata) {
		// Event 2 is a search failure, 4 means results are ready, 6 is a reverse-geocode result
		// from PoiQuery, 7 is a reverse-geocode failure and 8 is another search failure path.
		// Other events are ignored.
		switch (event) {
		case 2: {
			int errResult = err;
			SearcherListener onResultListener = null;
			POISearcherImpl main = null;
			if (userdata != null && !userdata.equals("")) {
				main = (POISearcherImpl) userdata;
				onResultListener = main.searcherListener;
			}
			if (main != null) {
				// Error codes 2 and 3 take the fallback path. Code 3 also sets noData, which the
				// next event 4 on this instance copies into its result and then clears.
				if (errResult == 2
						|| errResult == 3) {
					if(errResult == 3){
						noData = true;
					}
					switch (LISTENER) {
					case 1:
						POISearchResult poiResult = new POISearchResult();
						// On the first failure with offline enabled, the flag is cleared. When
						// must is set, the same keyword search is re-run with offline=false (mode
						// 0), and the first failure is not reported.
						if (SearchManager.OFFLINE && main.inOnline) {
							main.inOnline = false;
							if (main.myMust) {
								poiBykeyword(main, main.myKeyWord,
										main.myCityCode, main.myLat, main.myLon,
										main.mySort, main.myVer,
										main.inOnline);
								break;
							}

						}
						// In this branch errResult is 2 or 3, so the empty result is reported with
						// state 200.
						int state = 200;
						if (errResult == 5) {
							state = 500;
						}
						if (onResultListener != null) {
							onResultListener.onResult(poiResult,
									1, state);
						}
						break;
					case 2:
						poiResult = new POISearchResult();
						if (SearchManager.OFFLINE && main.inOnline) {
							main.inOnline = false;
							if (main.myMust) {
								poiNearByTypeCode(main, main.myTypeCode,
										main.myCityCode, main.myLat, main.myLon,
										main.mySort, main.myVer,
										main.inOnline);
								break;
							}

						}
						state = 200;
						if (errResult == 5) {
							state = 500;
						}
						if (onResultListener != null) {
							onResultListener.onResult(poiResult,
									2, state);
						}
						break;
					case 4:
						poiResult = new POISearchResult();
						if (SearchManager.OFFLINE && main.inOnline) {
							main.inOnline = false;
							if (main.myMust) {
								poiNearByKeyword(main, main.myKeyWord,
										main.myCityCode, main.myLat, main.myLon,
										main.mySort, main.myVer,
										main.inOnline);
								break;
							}
						}
						state = 200;
						if (errResult == 5) {
							state = 500;
						}
						if (onResultListener != null) {
							onResultListener.onResult(poiResult,
									4, state);
						}
						break;
					default:
						break;
					}
				}else{
					// Any other error code reports an empty result under the current LISTENER
					// kind, with state 500 only for code 5.
					int state = 200;
					if (errResult == 5) {
						state = 500;
					}
					POISearchResult poiResult = new POISearchResult();
					if (onResultListener != null) {
						onResultListener.onResult(poiResult,
								LISTENER, state);
					}
					break;
				}
			}

			break;
		}

		case 4: {
			SearcherListener onResultListener = null;
			POISearcherImpl main = null;
			if (userdata != null && !userdata.equals("")) {
				main = (POISearcherImpl) userdata;
				onResultListener = main.searcherListener;
			}
			if (main != null) {
				PoiQuery pq = PoiQuery.getInstance();
				POISearchResult poiResult = new POISearchResult();
				int pageSize = MPoiSearcher.pageSize;
				// When the query has no results, nothing is reported for this event.
				if (pq.getResultNumber() != 0) {
					int num = 1;
					int first = pq.getCurrentPageFirstResultIndex();
					int last = pq.getCurrentPageLastResultIndex();
					int resunum = pq.getTotalResultNumber();
					int pageCount;
					int pageNum = pq.getCurrentPageIndex();
					// The page count is rounded up. For example, 45 results with pageSize 10 give
					// 4 + 1 = 5 pages, and 40 results give exactly 4.
					if (resunum % pageSize == 0) {
						pageCount = resunum / pageSize;
					} else {
						pageCount = resunum / pageSize + 1;
					}
					// num becomes the inclusive item count of the page. For example, first 0 and
					// last 9 give 1 + 9 - 0 = 10.
					num = num + last - first;
					poiResult.setHasNextPage(pq.hasNextPage());
					poiResult.setTotalCount(resunum);
					poiResult.setPageCount(pageCount);
					// getCurrentPageIndex is zero-based, while the result reports pages starting
					// at 1.
					poiResult.setCurrentPage(pageNum + 1);
					poiResult.setNoData(noData);
					noData = false;
					if (Configs.isPrintLog) {
						System.out.println("====返回总数:" + resunum + " 返回数据:"
								+ first + "-" + last + "条  当前是:" + (pageNum + 1)
								+ "页");
					}
					// A mode above 0 means the results came from an offline query.
					if (pq.getMode() > 0) {
						poiResult.setOffline(true);
					} else {
						poiResult.setOffline(false);
					}
					// Only on the first page, an online special result is placed ahead of the
					// regular results when one exists, and num is raised by one to count it.
					if (first == 0) {
						PoiFavoriteInfo poiFavo = pq
								.getOnlineSpecialResult();
						if (poiFavo != null) {
							POIObject poiobj = new POIObject();
							poiobj = Tools.dataToPOIObject(poiFavo);
							poiResult.addObject(poiobj);
							num++;
						}
					}
					poiResult.setPageSize(num);
					for (int i = first; i <= last; ++i) {
						POIObject poiobj = new POIObject();
						PoiFavoriteInfo pfi = pq.getResultAsPoiFavoriteInfo(i);
						poiobj = Tools.dataToPOIObject(pfi);
						poiResult.addObject(poiobj);
					}

					// Success is routed by LISTENER kind with state 200.
					onResult(onResultListener, LISTENER, poiResult);
				}

			}
			break;
		}

		case 6: {
			SearcherListener onResultListener = null;
			POISearcherImpl main = null;
			if (userdata != null && !userdata.equals("")) {
				main = (POISearcherImpl) userdata;
				onResultListener = main.searcherListener;
			}
			if (main != null) {
				PoiQuery pq = PoiQuery.getInstance();
				ReverseGeocoderDetail reverseGeocoder = pq
						.getReverseGeocoderDetail();
				// An empty city from an offline lookup counts as a miss. On the first attempt with
				// must set, it is retried online. Otherwise the empty result is reported as it is.
				if (SearchManager.OFFLINE) {
					if (reverseGeocoder.city == null
							|| reverseGeocoder.city.length() == 0) {
						if (main.inOnline) {
							main.inOnline = false;
							if (main.myMust) {
								getGeocoding(main, main.myPoint, main.inOnline);
								break;
							}
						}
					}
				}
				InverseGeocodeObject igobj = new InverseGeocodeObject();
				igobj.setCountry("");
				igobj.setProvince(reverseGeocoder.province);
				igobj.setCity(reverseGeocoder.city);
				igobj.setArea(reverseGeocoder.area);
				igobj.setType(reverseGeocoder.typeName);
				igobj.setDistance(reverseGeocoder.distance);
				igobj.setPoiDirection(reverseGeocoder.poiDirection);
				igobj.setPoiArea(reverseGeocoder.poiArea);
				igobj.setPoiCity(reverseGeocoder.poiCity);
				igobj.setPoiName(reverseGeocoder.poiName);
				igobj.setPoiAddress(reverseGeocoder.poiAddress);
				Point point = reverseGeocoder.pos;
				igobj.setLon(point.x);
				igobj.setLat(point.y);
				if (Configs.isPrintLog) {
					System.out
							.println("====省:" + reverseGeocoder.province + "==城市:"
									+ reverseGeocoder.city + "==地区:"
									+ reverseGeocoder.area + " POI名称:"
									+ reverseGeocoder.poiName + " 经纬度:"
									+ reverseGeocoder.pos);
				}
				if (onResultListener != null) {
					onResultListener.onResult(igobj, 201, 200);
				}
			}
			break;
		}

		// Handles a reverse-geocode failure reported by PoiQuery. The retry rule matches event 3
		// in getGeocoding, but state 500 applies only to error code 5.
		case 7: {
			int errResult = err;
			SearcherListener onResultListener = null;
			POISearcherImpl main = null;
			if (userdata != null && !userdata.equals("")) {
				main = (POISearcherImpl) userdata;
				onResultListener = main.searcherListener;
			}
			if (main != null) {
				InverseGeocodeObject igobj = null;
				if (SearchManager.OFFLINE && main.inOnline) {
					main.inOnline = false;
					if (main.myMust) {
						getGeocoding(main, main.myPoint, main.inOnline);
						break;
					}
				}
				int state = 200;
				if (errResult == 5) {
					state = 500;
				}
				if (onResultListener != null) {
					onResultListener.onResult(igobj, 201, state);
				}
			}
			break;
		}

		case 8: {
			int errResult = err;
			SearcherListener onResultListener = null;
			POISearcherImpl main = null;
			if (userdata != null && !userdata.equals("")) {
				main = (POISearcherImpl) userdata;
				onResultListener = main.searcherListener;
			}
			if (main != null) {
				// No fallback is tried here. An empty result is reported under the pending kind,
				// with state 500 only for error code 5.
				switch (LISTENER) {
				case 1:
					POISearchResult poiResult = new POISearchResult();
					int state = 200;
					if (errResult == 5) {
						state = 500;
					}
					if (onResultListener != null) {
						onResultListener.onResult(poiResult,
								1, state);
					}
					break;
				case 2:
					poiResult = new POISearchResult();
					state = 200;
					if (errResult == 5) {
						state = 500;
					}
					if (onResultListener != null) {
						onResultListener.onResult(poiResult,
								2, state);
					}
					break;
				case 4:
					poiResult = new POISearchResult();
					state = 200;
					if (errResult == 5) {
						state = 500;
					}
					if (onResultListener != null) {
						onResultListener.onResult(poiResult,
								4, state);
					}
					break;
				default:
					break;
				}

			} else {
				int state = 200;
				if (errResult == 5) {
					state = 500;
				}
				POISearchResult poiResult = new POISearchResult();
				if (onResultListener != null) {
					onResultListener.onResult(poiResult,
							2, state);
				}
			}

			break;
		}
		}
	}

	/**
	 * Maps the query kind to the same numeric result type with state 200. Any kind other than 1, 2
	 * or 4 drops the result.
	 */
	private void onResult(SearcherListener onResultListener, int listener,
			POISearchResult result) {
		switch (listener) {
		case 1:
			if (onResultListener != null) {
				onResultListener.onResult(result,
						1, 200);
			}
			break;
		case 2:
			if (onResultListener != null) {
				onResultListener.onResult(result,
						2, 200);
			}
			break;
		case 4:
			if (onResultListener != null) {
				onResultListener.onResult(result,
						4, 200);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取全国城市列表
	 * 
	 */
	@Override
	public void searchCityList() {
		WorldManager wmr = WorldManager.getInstance();
		// The city list is built from the WorldManager root region and reported as type 237.
		List<PoiCityObj> cityList = MPoiSearcher.getCity(wmr.getRoot());
		if (searcherListener != null)
			searcherListener.onResult(cityList, 237, 200);
	}

	/**
	 * 获取字母城市列表
	 * 
	 */
	@Override
	public void searchAlphabetCityList() {
		List<PoiCityObj> cityList = MPoiSearcher.getAlphabetCityList();
		if (searcherListener != null)
			searcherListener.onResult(cityList, 241, 200);
	}

	/**
	 * 获取附近类别
	 * 
	 */
	@Override
	public void searchNearTypeList() {
		List<InfoTypeObject> typeList = MPoiSearcher.getTypeList();
		if (searcherListener != null)
			searcherListener.onResult(typeList, 240,
					200);
	}

	/**
	 * 按照字母获取城市id
	 * 
	 * @param abc
	 *            字母
	 */
	@Override
	public void searchCityID(String abc) {
		// The returned ids are turned into city objects one by one. An empty array yields an empty
		// list, which is still reported as type 242.
		int[] id = WorldManager.getInstance().queryByKeywordOrPY(0, abc, 100,
				8);
		List<PoiCityObj> cityList = new ArrayList<PoiCityObj>();
		for (int i = 0; i < id.length; i++) {
			WmrObject wmrObj = new WmrObject(id[i]);
			PoiCityObj cityObj=new PoiCityObj();
			cityObj.setCityCode(wmrObj.getId());
			cityObj.setName(wmrObj.chsName);
			cityObj.setPoint(wmrObj.pos);
			cityObj.setSpecialAdmin(wmrObj.specialAdmin);
			cityList.add(cityObj);
		}
		if (searcherListener != null)
			searcherListener.onResult(cityList, 242, 200);
	}

	/**
	 * Each request calls this right after starting, so the stored action always belongs to the
	 * newest request.
	 */
	private void setCancel(CancelListener cancel) {
		cancelListener = cancel;
	}

	/**
	 * 取消请求
	 */
	@Override
	public void cancel() {
		// Does nothing when no request has registered a cancel action yet.
		if (cancelListener != null) {
			cancelListener.cancel();
		}
	}

	@Override
	public void setParams(int type, int value) {
		PoiQuery pq = PoiQuery.getInstance();
		pq.setQueryParams(type, value);
		// These two parameters are written after the caller's value. A type of 4 or 7 therefore
		// ends up as 10000 or 0, not the value passed in.
		pq.setQueryParams(4, 10000);
		pq.setQueryParams(7, 0);
		// The callback is a fresh instance built from the same context, not this object.
		pq.setCallback(new POISearcherImpl(context));
	}

	@Override
	public String searchGetUrl() {
		// Reads the host URL in slot 1 of the PoiQuery singleton, and searchSetUrl writes the same
		// slot.
		String url = PoiQuery.getInstance().getHostUrl(
				1);
		return url;
	}

	@Override
	public void searchSetUrl(String url) {
		PoiQuery.getInstance().setHostUrl(1, url);
	}

}
