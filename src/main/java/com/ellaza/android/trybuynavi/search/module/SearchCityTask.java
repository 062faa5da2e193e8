/*
 * Finds the city of a point with an offline inverse-geocoding search. The constructor registers
 * this task as the searcher's listener, and doTask starts the query. onResult writes the city into
 * the request's POIObject and sends it on as a 6001 view action.
 */
package com.ellaza.android.trybuynavi.search.module;

import android.content.Context;

import com.ellaza.android.framework.core.module.AsynchTask;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGeocodeObject;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.trybuynavi.pojo.POIObject;

/**
 * 6001：由逆地址编码得到一个点（obj 为 POIObject）所在的城市，以 6001 发回（obj 为城市名）；
 * 找不到城市时不发回
 */
public class SearchCityTask extends AsynchTask implements SearcherListener {
	private final POISearcherImpl searcher;

	public SearchCityTask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func, context, funcPara);
		searcher = new POISearcherImpl(context);
		searcher.setOnResultListener(this);
	}

	@Override
	protected void doTask() {
		// funcPara.obj must be a POIObject; any other type fails this cast.
		POIObject poi = (POIObject) funcPara.obj;
		searcher.getInverseGeocoding(poi.getPoint(), SearchManager.OFFLINE);
	}

	@Override
	public void onResult(Object result, int type, int state) {
		// Results of any other type end the task silently, so the view gets no 6001.
		if (!(result instanceof InverseGeocodeObject)) {
			return;
		}
		String city = ((InverseGeocodeObject) result).getCity();
		// A null or blank city, such as "  ", is also dropped, and the POIObject keeps its old
		// city.
		if (city == null || city.trim().length() == 0) {
			return;
		}
		((POIObject) funcPara.obj).setCity(city);
		ViewPara vp = new ViewPara();
		vp.actionType = 6001;
		vp.obj = city;
		sendAction(vp);
	}
}
