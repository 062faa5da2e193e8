/*
 * Sends route planning and feedback requests. searchRoute encodes the city and the coordinates
 * into a route query under Configs.DRIVER_SEARCH. searchOpinionFeedback packs its fields into one
 * string sent under Configs.NAVI_SEARCH. Each starts a new HttpGetResult with the current listener
 * and its own request code and keeps a canceller, so cancel() applies only to the last request
 * started.
 */
package com.ellaza.android.search.route;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.search.CancelListener;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.net.HttpGetResult;
import com.ellaza.android.search.util.Configs;
import com.ellaza.android.search.util.Tools;

import java.net.URLEncoder;

/**
 * 路线检索
 */
public class RouteSearcherImpl implements RouteSearcher {

	protected SearcherListener searcherListener;
	private Context context;

	/**
	 * 最快捷
	 */
	public final static int STYLE_FASTEST = 0;
	/**
	 * 最短距离
	 */
	public final static int STYLE_SHORTEST = 1;
	/**
	 * 回避高速
	 */
	public final static int STYLE_AVOIDHWY = 2;
	/**
	 * 步行
	 */
	public final static int STYLE_PEDESTRIAN = 3;
	/**
	 * 最佳路线
	 */
	public final static int STYLE_BEST = 4;
	/**
	 * 最省钱
	 */
	public final static int STYLE_CHEAPEST = 5;

	/**
	 * 路线检索构造
	 * 
	 * @param context
	 */
	public RouteSearcherImpl(Context context) {
		this.context = context;
	}

	@Override
	public void setOnResultListener(SearcherListener searcherListener) {
		this.searcherListener = searcherListener;
	}

	/**
	 * 驾车路径检索
	 * 
	 * @param city
	 *            起点城市名称
	 * @param origName
	 *            起点名称
	 * @param destName
	 *            终点名称
	 * @param origLat
	 *            起点纬度minutes类型
	 * @param origLon
	 *            起点经度 minutes类型
	 * @param destLat
	 *            终点纬度minutes类型
	 * @param destLon
	 *            终点经度minutes类型
	 * @param type
	 *            路线规划类型 {STYLE_FASTEST = 0,STYLE_SHORTEST = 1,STYLE_AVOIDHWY =
	 *            2,STYLE_PEDESTRIAN = 3,STYLE_BEST = 4,STYLE_CHEAPEST = 5}
	 * @param mapHeight
	 *            地图的高 单位像素
	 * @param mapWidth
	 *            地图的宽 单位像素
	 */
	@Override
	public void searchRoute(String city, String origName, String destName,
			int origLat, int origLon, int destLat, int destLon, int type,
			int mapHeight, int mapWidth) {
		try {
			StringBuilder url = new StringBuilder();
			// type goes in as its int, e.g. STYLE_AVOIDHWY as 2, with nothing checking that it
			// lies in 0 to 5. Points are written longitude first, origin then destination, as
			// lon,lat;lon,lat, each value passed through Tools.getEncryptNum. Map height comes
			// before width.
			url.append(Configs.SERVER_ADDRESS).append(Configs.DRIVER_SEARCH)
					.append("").append(type)
					.append("").append(Tools.encodeUTF8(city)).append("")
					.append(Tools.getEncryptNum(origLon)).append(",").append(
							Tools.getEncryptNum(origLat)).append(";").append(
							Tools.getEncryptNum(destLon)).append(",").append(
							Tools.getEncryptNum(destLat)).append("").append(
							mapHeight).append("").append(mapWidth);
			if (Configs.isPrintLog)
				Log.i("searchRoute", url.toString());
			// The place names, raw coordinates and type are passed to this HttpGetResult
			// constructor; the names and raw coordinates are not sent in the URL.
			HttpGetResult httpGet = new HttpGetResult(searcherListener,
					origName, destName, origLat, origLon, destLat, destLon,
					type, context);
			httpGet.getDataFromNet(url.toString(),
					200, null, null);
			CancelListener thisCancel = new CancelListener() {
				@Override
				public void cancel() {
					httpGet.cancel();
				}
			};
			setCancel(thisCancel);
		} catch (Exception ex) {
			// A failure while building or starting the request is printed and dropped, and the
			// listener is not told by this method.
			ex.printStackTrace();
		}
	}

	/**
	 * 意见反馈
	 */
	@Override
	public void searchOpinionFeedback(String type, String system, String mobel,
			String version, String uid, String mobleName,
			String softwareVersion, String dataVersion, String feedbackType,
			String Result, String cityCode, String address, String tel,
			String Comment, String location, String img, String requestType)
	{
		try
		{
			// All seventeen arguments are combined by Tools.stringToJson into one string, which is
			// sent as the single logData parameter.
			String str = Tools.stringToJson(type, system, mobel, version, uid, mobleName, softwareVersion, dataVersion, feedbackType, Result, cityCode, address, tel,Comment,location,img,requestType);
			StringBuilder url = new StringBuilder();
			url.append(Configs.SERVER_ADDRESS)
			.append(Configs.NAVI_SEARCH)
			.append("&ch=utf-8&logData=")
			.append(URLEncoder.encode(str));
			if(Configs.isPrintLog)
			{
				Log.i("searchFeedback", url.toString());	
			}
		HttpGetResult httpGet = new HttpGetResult(searcherListener, context);
		httpGet.getDataFromNet(url.toString(), 221, null, null);
		CancelListener thisCancel = new CancelListener()
		{
			@Override
			public void cancel()
			{
				httpGet.cancel();
			}
		};
		// Overwrites the stored canceller, so a route request started earlier can no longer be
		// cancelled through cancel().
		setCancel(thisCancel);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private CancelListener cancelListener;

	private void setCancel(CancelListener cancel) {
		cancelListener = cancel;
	}

	@Override
	public void cancel() {
		// Before any request there is no canceller, and cancel() does nothing.
		if (cancelListener != null) {
			cancelListener.cancel();
		}
	}

}
