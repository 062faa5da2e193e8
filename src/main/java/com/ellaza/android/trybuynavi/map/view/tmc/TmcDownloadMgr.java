/*
 * Fetches traffic data for the current route over HTTP, parses the JSON reply into TmcMgrInfo and
 * reports progress to a listener. The codes are 0 when data is cleared, 1 for new data and 500 for
 * a request or parse failure. updateRouteCaluInfo starts an immediate download and a five-minute
 * repeating timer. The timer downloads again while the traffic option is on and closes itself once
 * it is off. Route info, current data and timer are guarded by the class-wide lock, and close
 * cancels the timer and detaches the pending response.
 */
package com.ellaza.android.trybuynavi.map.view.tmc;

import android.content.Context;
import android.graphics.Point;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ellaza.android.naviengine.MRouteInfo;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.tools.Utils;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;

import java.util.Timer;
import java.util.TimerTask;

public class TmcDownloadMgr {
	private Context mContext;
	private RouteCaluInfo mRouteCaluInfo;
	private HttpHandler mHttp;
	private Timer mTimer;
	private TmcMgrInfo mTmcInfo;
	private NaviApplication application;
	
	public TmcDownloadMgr(Context context) {
		mContext = context;
		application = (NaviApplication) mContext.getApplicationContext();
	}
	
	/**
	 * Creates a timer only when none exists, so repeated route updates do not stack timers; the
	 * first run and the period are both 300 000 ms.
	 */
	private void restart() {
		if (mTimer == null && application.getOpenTrafficBlock()) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (TmcDownloadMgr.class) {
						if (application.getOpenTrafficBlock()) {
							downloadRouteTmc();
						} else {
							close();
						}
					}
				}
			}, 300 * 1000, 300 * 1000);
		}
	}
	
	public void setTmcLisenter(TmcDownloadLisenter lisecnter) {
		mLisenter = lisecnter;
	}
	
	public TmcMgrInfo getTmcInfo() {
		return mTmcInfo;
	}
	
	public void close () {
		synchronized (TmcDownloadMgr.class) {
			if (mTimer != null) {
				mTimer.cancel();
			}
			// Cleared so a later restart can create a new timer.
			mTimer = null;
			if (mHttp != null) {
				// Detaching the listener makes a response still in flight do nothing.
				mHttp.setHttpHandlerListener(null);
			}
		}
	}
	
	public boolean isHaveTmcData() {
		synchronized (TmcDownloadMgr.class) {
			return mTmcInfo != null;
		}
	}
	
	public void updateRouteCaluInfo(RouteCaluInfo routeCaluInfo) {
		if (!application.getOpenTrafficBlock()) {
			return;
		}
		synchronized (TmcDownloadMgr.class) {
			mRouteCaluInfo = routeCaluInfo;
			// Cleared before the new request so isHaveTmcData reports false until a reply is
			// parsed.
			mTmcInfo = null;
			if (mLisenter != null) {
				mLisenter.updateStatus(0);
			}
			if (mHttp != null) {
				mHttp.setHttpHandlerListener(null);
			}
			downloadRouteTmc();
			restart();
		}
	}
	
	private synchronized void reinitTmcMgrInfo(TmcMgrInfo tmcMgrInfo) {
		synchronized (TmcDownloadMgr.class) {
			// The total length is computed from the segments before the data is published.
			tmcMgrInfo.my_distance = tmcMgrInfo.caluDistance();
			mTmcInfo = tmcMgrInfo;
			if (mTmcInfo != null && mLisenter != null) {
				mLisenter.updateStatus(1);
			}
		}
	}
	
	private void downloadRouteTmc() {
		// Without a route set by updateRouteCaluInfo, falls back to the navigation controller's
		// current route, and skips the download when there is none.
		if (mRouteCaluInfo == null) {
			MRouteInfo routeInfo = NaviManager.getNaviManager().getNaviController().getRouteInfo();
			if(routeInfo==null){
				return;
			}
			mRouteCaluInfo = new RouteCaluInfo();
			mRouteCaluInfo.start = routeInfo.mRoutePoisInfo.getStartPoi().getPoint();
			mRouteCaluInfo.end = routeInfo.mRoutePoisInfo.getEndPoi().getPoint();
			mRouteCaluInfo.style = NaviManager.getNaviManager().getNaviController().getNaviType();
		}
		
		StringBuffer url = new StringBuffer(
				"http://traffic.example/route/getRouteTmcByLonLat.jsp?"
				+ "gb=02&ch=utf-8&he=533&wi=320&");
		
		// q carries start and end as x,y;x,y, up carries the start point again and st the
		// navigation type; start and end must be Point instances.
		url.append("q=" + Utils.getEncryptNum(((Point) mRouteCaluInfo.start).x)).append(
				"," + Utils.getEncryptNum(((Point) mRouteCaluInfo.start).y)).append(
						";" + Utils.getEncryptNum(((Point) mRouteCaluInfo.end).x)).append(
								"," + Utils.getEncryptNum(((Point) mRouteCaluInfo.end).y)).append("&");
		
		url.append("up=" + Utils.getEncryptNum(((Point) mRouteCaluInfo.start).x)).append(
				"," + Utils.getEncryptNum(((Point) mRouteCaluInfo.start).y)).append(
						"&st=" + mRouteCaluInfo.style);
		
		// Each call replaces the handler, and the previous one loses its listener, so only the
		// latest reply is applied.
		if (mHttp != null) {
			mHttp.setHttpHandlerListener(null);
		}
		mHttp = new MapHttpHandler(mContext);
		mHttp.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		mHttp.setCache(HttpHandler.CacheType.NOCACHE);
		mHttp.setGzip(false);
		mHttp.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] result) {
				if (responseCode == 200 && result != null) {
					Gson son = new Gson();
					String strText = new String(result);
					TmcMgrInfo newTmcMgrInfo;
					try {
						newTmcMgrInfo = son.fromJson(strText, TmcMgrInfo.class);
					} catch (JsonParseException e) {
						if (mLisenter != null) {
							mLisenter.updateStatus(500);
						}
						return;
					}
					// A parse that yields null, such as for an empty body, sends no status at all.
					if (newTmcMgrInfo != null) {
						reinitTmcMgrInfo(newTmcMgrInfo);
					}
				} else {
					if (mLisenter != null) {
						mLisenter.updateStatus(500);
					}
				}
			}
		});
		mHttp.execute();
	}
	
	public interface TmcDownloadLisenter {
		public void updateStatus(int code);
	}
	
	private TmcDownloadLisenter mLisenter;
}
