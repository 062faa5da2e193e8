/*
 * Turns a map point into an address result through a POI searcher, either by blocking the caller
 * or by reporting to a listener. Both query forms wrap the point in a CompatibleResultListener and
 * hand it to doQuery. doQuery either answers at once with an empty result when the POI query
 * engine is not initialized, or starts an asynchronous inverse-geocoding search. In blocking mode
 * the listener marks completion and wakes the caller through notifyAll on the class monitor, the
 * same lock that the synchronized static methods hold.
 */
package com.ellaza.android.mapbarmap.util.ig;

import android.graphics.Point;

import com.ellaza.android.search.SearchManager;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGeocodeObject;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.poiquery.PoiQuery;

/**
 * 反查帮助类，主要用于将地图的点坐标反向查询中文地址调用。
 */
public class InverseGeocodeHelper {

	/**
	 * 获得查询结果，采用同步方式，执行该方法时建议放在线程中，方法内部会阻塞当前线程。
	 * 
	 * @param p 需要查询的点坐标
	 * @return 反查结果。
	 */
	public static synchronized InverseGeocodeResult query(Point p) {
		CompatibleResultListener l = new CompatibleResultListener(p);
		doQuery(p, l, false);
		// The flag is rechecked after each wake-up because notifyAll on the class can come from
		// any query's listener. If the result arrived synchronously inside doQuery, as in the
		// uninitialized case, the flag is already set and no wait happens.
		while (!l.isComplete()) {
			try {
				// wait releases the class lock held by this synchronized method, which lets the
				// listener's complete() enter its synchronized block and notify.
				InverseGeocodeHelper.class.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				// On interruption the interrupt status is restored and the loop ends, so the
				// returned value is null if no result has arrived yet.
				Thread.currentThread().interrupt();
				break;
			}
		}
		return l.getInverseGeocodeResult();
	}

	/**
	 * 获得结果，结果通过监听器异步返回。
	 * @param p 需要查询的点坐标
	 * @param igl 反查结果监听器
	 */
	public static synchronized void query(Point p, OnInverseGeocodeListener igl) {
		// The flag passed to getInverseGeocoding is true here and false in the blocking form. With
		// a listener present, complete() is never called and nothing waits.
		doQuery(p, new CompatibleResultListener(p, igl), true);
	}
	/**
	 * 查询
	 * @param p 需要查询的点坐标
	 * @param l 结果监听器
	 * @param query 传给反查接口的在线标志
	 */
	private static void doQuery(Point p, SearcherListener l, boolean query) {
		// An uninitialized engine gets a null object immediately, and onResult turns that into a
		// result holding only the point.
		if (!PoiQuery.getInstance().isInited()) {
			l.onResult(null, 0, 0);
			return;
		}
		// This sets the static offline switch on SearchManager before every search, so the change
		// is seen beyond this call.
		SearchManager.OFFLINE = true;
		// A new searcher is built for each call with the application instance and is given only
		// this call's listener.
		POISearcherImpl inverseGeocodeSearcher = new POISearcherImpl(NaviApplication.getInstance());
		inverseGeocodeSearcher.setOnResultListener(l);//异步的
		inverseGeocodeSearcher.getInverseGeocoding(p, query);//查询
	}

	/**
	 * 兼容性更高的结果监听器。
	 * 
	 */
	private static final class CompatibleResultListener implements SearcherListener {
		
		/**
		 * 当前点。
		 */
		private final Point point;
		/**
		 * 监听器实例。
		 */
		private final OnInverseGeocodeListener listener;
		/**
		 * 反查结果。
		 */
		private InverseGeocodeResult result;
		/**
		 * 是否反查结束。
		 */
		private boolean complete;

		private CompatibleResultListener(Point point) {
			this.point = point;
			this.listener = null;
		}
		
		private CompatibleResultListener(Point point, OnInverseGeocodeListener listener) {
			this.point = point;
			this.listener = listener;
		}

		@Override
		public void onResult(Object object, int arg1, int arg2) {
			// Any object that is not an InverseGeocodeObject, including null, yields a result with
			// a null geocode object, whose string methods then return empty strings.
			if (object != null && object instanceof InverseGeocodeObject) {
				this.result = new InverseGeocodeResult(this.point, (InverseGeocodeObject) object);
			} else {
				this.result = new InverseGeocodeResult(this.point, null);
			}
			
			// Only the blocking form, which has no listener, marks completion and wakes the
			// waiting thread.
			if (this.listener != null) {
				this.listener.onInverseGeocode(this.result);
			} else {
				complete();
			}
		}
		
		private void complete() {
			this.setComplete(true);
			// notifyAll must hold the class monitor, which is the one the blocking query waits on.
			synchronized (InverseGeocodeHelper.class) {
				InverseGeocodeHelper.class.notifyAll();
			}
		}
		
		private InverseGeocodeResult getInverseGeocodeResult() {
			return this.result;
		}

		// SUPPRESS CHECKSTYLE
		private boolean isComplete() {
			return complete;
		}

		// SUPPRESS CHECKSTYLE
		private void setComplete(boolean complete) {
			this.complete = complete;
		}
		

	}
}
