/*
 * Runs one POI search for the voice module. The constructor builds a POISearcherImpl and registers
 * this task as its listener. doTask reads the request Bundle and picks the search call, and
 * onResult wraps whatever comes back into a ViewPara sent back through sendAction.
 */
package com.ellaza.android.trybuynavi.autovoice.module;

import android.content.Context;
import android.os.Bundle;

import com.ellaza.android.framework.core.module.AsynchTask;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.poi.POISearchResult;
import com.ellaza.android.search.poi.POISearcherImpl;

/**
 * 语音POI检索。请求 Bundle：kw 关键字、ct 城市、lat/lon 中心点；arg1 为检索方式：
 * 1 城市内关键字检索，2 地图中心周边、3 我的位置周边的关键字检索。
 * 结果以 actionType 3 发回：arg1 同请求，arg2 为任务号，obj 为 POISearchResult（无结果时为 null）
 */
public class VoiceSearchPoiTask extends AsynchTask implements SearcherListener {

	private POISearcherImpl poiSearcher;

	public VoiceSearchPoiTask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func, context, funcPara);
		poiSearcher = new POISearcherImpl(context);
		poiSearcher.setOnResultListener(this);
	}

	@Override
	protected void doTask() {
		Bundle arg = (Bundle) funcPara.obj;
		String kw = arg.getString("kw");
		String ct = arg.getString("ct");
		// Bundle.getInt returns 0 for a missing key, so a request without lat or lon searches
		// around 0,0.
		int lat = arg.getInt("lat");
		int lon = arg.getInt("lon");
		// Every arg1 other than 1 takes the nearby search with the same centre: 2, 3 and any
		// unknown value alike.
		if (funcPara.arg1 == 1) {
			poiSearcher.searchPoiByKeyword(kw, ct, lat, lon, null, null, true);
		} else {
			poiSearcher.searchNearPoiByKeyword(kw, ct, lat, lon, null, null, true);
		}
	}

	@Override
	public void onResult(Object result, int resultType, int state) {
		ViewPara vp = new ViewPara();
		vp.actionType = 3;
		vp.arg1 = funcPara.arg1;
		vp.arg2 = funcPara.getaTask_key();
		// A result of any other type, or null, is sent on as null, so the receiver only ever gets
		// a POISearchResult or null.
		vp.obj = result instanceof POISearchResult ? result : null;
		sendAction(vp);
	}
}
