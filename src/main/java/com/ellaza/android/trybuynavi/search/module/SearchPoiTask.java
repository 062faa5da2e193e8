/*
 * Runs one POI or bus search. doTask reads the request Bundle and calls the POI or bus searcher
 * its type selects; both searchers report to onResult. onResult copies the request and adds the
 * converted results and paging figures. It then picks the reply action from the request action,
 * sends it, and tells SearchModuleHandler the task is done. cancel() sets a flag that onResult
 * checks first, and cancels both searchers.
 */
package com.ellaza.android.trybuynavi.search.module;

import android.content.Context;
import android.os.Bundle;

import com.ellaza.android.framework.core.module.AsynchTask;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.bus.BusSearcherImpl;
import com.ellaza.android.search.poi.POISearchResult;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.search.module.constants.SearchConstants;
import com.ellaza.android.trybuynavi.util.PoiTransferUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * POI 检索任务：2001 离线优先、2002 在线；2005 公交站点（type 7）、2006 公交线路（type 8），联网按名称（key）检索。
 * 请求 Bundle 的 type：1 关键字，2 周边关键字，3 周边类别（poi_type_code），6 按名称与位置找一个 POI（poi_label），
 * 11/12 下一页/上一页。结果以 3001（离线）/3002（在线）、公交的以 1004（站点）/1005（线路）发回：arg1 同请求，
 * arg2 为任务号，arg3 为发出检索的模块，obj 为请求 Bundle 的副本（type、key、city、位置等）加上：data（POIObject
 * 列表；type 6 为一个 POIObject）、result（200 成功）、page_index、page_count、total_count、search_type（是否离线结果）
 */
public class SearchPoiTask extends AsynchTask implements SearcherListener {
	private final POISearcherImpl searcher;
	private final BusSearcherImpl buses;
	private volatile boolean cancelled;
	/**
	 * Set in doTask and read in onResult to choose the single-POI reply (type 6) or the list
	 * reply.
	 */
	private int type;

	public SearchPoiTask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func, context, funcPara);
		searcher = new POISearcherImpl(context);
		searcher.setOnResultListener(this);
		buses = new BusSearcherImpl(context);
		buses.setOnResultListener(this);
	}

	@Override
	protected void doTask() {
		Bundle request = (Bundle) funcPara.obj;
		// Only 2001 counts as offline; this flag is passed just to the paging calls for types 11
		// and 12.
		boolean offline = funcPara.actionType == 2001;
		type = request.getInt(SearchConstants.TYPE);
		String key = request.getString(SearchConstants.KEY);
		String city = request.getString(SearchConstants.CITY);
		int lat = request.getInt(SearchConstants.LATITUDE);
		int lon = request.getInt(SearchConstants.LONTITUDE);
		// The gas-price sort is passed as the text of its int only when the request holds it; for
		// example, 1 becomes "1". Otherwise it is null.
		String sort = request.containsKey(SearchConstants.SEARCH_GASPOI_PRICE) ? String.valueOf(request
				.getInt(SearchConstants.SEARCH_GASPOI_PRICE)) : null;
		switch (type) {
		case 1:
			searcher.searchPoiByKeyword(key, city, lat, lon, sort, null, true);
			break;
		case 2:
			searcher.searchNearPoiByKeyword(key, city, lat, lon, sort, null, true);
			break;
		case 3:
			searcher.searchNearPoiByType(request.getString(SearchConstants.POI_TYPE_CODE), city, lat, lon, sort,
					null, true);
			break;
		case 6:
			// Label lookups pass null for the city, ignoring the request's city.
			searcher.searchPoiByLabel(request.getString(SearchConstants.POI_LABEL), null, lat, lon, false);
			break;
		case 11:
			searcher.searchPoiByKeywordNextPage(offline);
			break;
		case 12:
			searcher.searchPoiByKeywordPreviousPage(offline);
			break;
		case 7:
			buses.searchStationByKeyword(city, key);
			break;
		case 8:
			buses.searchLineByKeyword(city, key);
			break;
		default:
			break;
		}
	}

	/** 取消：不再发回结果 */
	public void cancel() {
		cancelled = true;
		searcher.cancel();
		buses.cancel();
	}

	@Override
	public void onResult(Object result, int resultType, int state) {
		// Checked before anything is built, so a cancelled task neither replies nor calls
		// taskDone; the 5005 and reset paths have already removed it.
		if (cancelled) {
			return;
		}
		// A copy, so the result keys never change the caller's request Bundle.
		Bundle bundle = new Bundle((Bundle) funcPara.obj);
		boolean offline = false;
		// Type 6 replies with one POI: the first entry of a result list, a single POI result
		// converted directly, or null if the list is empty or the result has another type.
		if (type == 6) {
			POIObject poi = null;
			if (result instanceof POISearchResult) {
				POISearchResult r = (POISearchResult) result;
				if (r.getList().size() > 0) {
					poi = PoiTransferUtil.transferPOI(r.getList().get(0));
				}
			} else if (result instanceof com.ellaza.android.search.poi.POIObject) {
				poi = PoiTransferUtil.transferPOI((com.ellaza.android.search.poi.POIObject) result);
			}
			bundle.putSerializable("data", poi);
		} else {
			ArrayList<POIObject> list = new ArrayList<POIObject>();
			if (result instanceof POISearchResult) {
				POISearchResult r = (POISearchResult) result;
				// The offline flag is set on every converted POI and later on the whole reply.
				offline = r.isOffline();
				for (com.ellaza.android.search.poi.POIObject p : r.getList()) {
					POIObject poi = PoiTransferUtil.transferPOI(p);
					poi.setOffline(offline);
					list.add(poi);
				}
				bundle.putInt("page_index", r.getCurrentPage());
				bundle.putInt("page_count", r.getPageCount());
				bundle.putInt("total_count", r.getTotalCount());
			} else if (result instanceof List) {
				// 公交站点、线路：一页
				for (Object p : (List<?>) result) {
					list.add(PoiTransferUtil.transferPOI(p));
				}
				// Bus lists are not paged, so seven stations, for example, report page 1 of 1 with
				// a total of 7.
				bundle.putInt("page_index", 1);
				bundle.putInt("page_count", 1);
				bundle.putInt("total_count", list.size());
			}
			// A result of neither type leaves data as an empty list with no paging keys.
			bundle.putSerializable("data", list);
		}
		// The searcher's state is passed through unchanged; 200 means success.
		bundle.putInt("result", state);
		bundle.putBoolean(SearchConstants.SEARCH_TYPE, offline);
		ViewPara vp = new ViewPara();
		// 2005 gives 1004, 2006 gives 1005, 2001 gives 3001, and anything else, such as 2002,
		// gives 3002.
		vp.actionType = funcPara.actionType == 2005 ? 1004 : funcPara.actionType == 2006 ? 1005
				: funcPara.actionType == 2001 ? 3001 : 3002;
		vp.arg1 = funcPara.arg1;
		vp.arg2 = funcPara.getaTask_key();
		// Sent as text so SearchViewHandle can rebuild the ModType of the module that asked.
		vp.arg3 = String.valueOf(funcPara.srcTag);
		vp.obj = bundle;
		// The reply goes out before taskDone, so the handler still tracks the task until then.
		sendAction(vp);
		((SearchModuleHandler) func).taskDone(funcPara.getaTask_key());
	}
}
