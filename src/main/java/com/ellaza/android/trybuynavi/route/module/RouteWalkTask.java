/*
 * Finds a walking route and is also the base of the bus task, which overrides search and onResult.
 * doTask makes sure the start point has a city and then calls search. When the city is blank it is
 * looked up offline from the start's position. The searcher answers through onResult, and found or
 * fail send a ViewPara back under the task's own action code.
 */
package com.ellaza.android.trybuynavi.route.module;

import android.content.Context;

import com.ellaza.android.framework.core.module.AsynchTask;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGeocodeObject;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.search.route.RouteSearcherImpl;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.route.bean.RouteBean;

/**
 * 397315 步行路线：起点无城市时先由逆地址编码得到城市，再联网检索起点到终点的步行路线。
 * 以 397315 发回本模块：有路线时 obj 为 {RouteObject}、arg2 为 3，否则 obj 为 null、
 * arg1 为检索状态
 */
public class RouteWalkTask extends AsynchTask implements SearcherListener {
	protected final RouteBean bean;

	public RouteWalkTask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func, context, funcPara);
		// The request's obj must be a RouteBean with a start point, because doTask reads it
		// without checks.
		bean = (RouteBean) funcPara.obj;
	}

	@Override
	protected void doTask() {
		POIObject start = bean.getStartPoi();
		// A city made only of spaces counts as missing.
		if (start.getCity() == null || start.getCity().trim().length() == 0) {
			POISearcherImpl geocoder = new POISearcherImpl(context);
			geocoder.setOnResultListener(new SearcherListener() {
				@Override
				public void onResult(Object result, int type, int state) {
					if (result instanceof InverseGeocodeObject) {
						// The city found is written into the start POI, so it stays in the bean.
						// Whatever the lookup returns, search still runs, with an empty city if
						// none was found.
						bean.getStartPoi().setCity(((InverseGeocodeObject) result).getCity());
					}
					search(bean.getStartPoi().getCity());
				}
			});
			geocoder.getInverseGeocoding(start.getPoint(), SearchManager.OFFLINE);
		} else {
			search(start.getCity());
		}
	}

	/** 城市已知后的联网检索 */
	protected void search(String city) {
		POIObject start = bean.getStartPoi();
		POIObject end = bean.getEndPoi();
		RouteSearcherImpl searcher = new RouteSearcherImpl(context);
		searcher.setOnResultListener(this);
		searcher.searchRoute(city == null ? "" : city, start.getName(), end.getName(), start.getLat(),
				start.getLon(), end.getLat(), end.getLon(), RouteSearcherImpl.STYLE_PEDESTRIAN, 0, 0);
	}

	@Override
	public void onResult(Object result, int type, int state) {
		// A route with no segments counts as no route.
		if (result instanceof RouteObject && !((RouteObject) result).getSegInfos().isEmpty()) {
			found(new Object[] { result }, 3);
		} else {
			fail(state);
		}
	}

	/** 有路线：以任务号发回本模块，arg1 200，arg2 为方式（2 公交，3 步行），obj 为各路线 */
	protected void found(Object[] routes, int wayType) {
		ViewPara vp = new ViewPara();
		vp.actionType = funcPara.actionType;
		vp.arg1 = 200;
		vp.arg2 = wayType;
		vp.obj = routes;
		sendAction(vp);
	}

	protected void fail(int state) {
		ViewPara vp = new ViewPara();
		vp.actionType = funcPara.actionType;
		// On failure arg1 holds the search state instead of 200 and obj is left unset.
		vp.arg1 = state;
		sendAction(vp);
	}
}
