/*
 * Looks up the full details of a POI by its nid within a region and sends them back for display.
 * doTask fills an empty region name from the city of the application's center POI, remembers the
 * region in city and starts the search. onResult converts the raw result, recovers a missing nid
 * from the link, stamps city as the region and sends a refresh action.
 */
package com.ellaza.android.trybuynavi.option.module;

import android.content.Context;

import com.ellaza.android.framework.core.module.AsynchTask;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.PoiTransferUtil;
import com.ellaza.android.trybuynavi.util.Utils;

public class SearchPoiAtask extends AsynchTask implements SearcherListener {

	private POISearcherImpl poiSearcher;
	/**
	 * Shared between doTask and onResult: the region the search used, which then overrides the
	 * result's own region.
	 */
	private String city = "";

	public SearchPoiAtask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func, context, funcPara);
		poiSearcher = new POISearcherImpl(context);
		poiSearcher.setOnResultListener(this);
	}

	@Override
	public void start() {
		func.putAsynTask(funcPara.getaTask_key(), this);
		doTask();
	}

	@Override
	protected void doTask() {
		POIObject poiObj = (POIObject) funcPara.obj;
		// Only an exactly empty region is replaced; a null one is passed to the search unchanged.
		if ("".equals(poiObj.getRegionName())) {
			// 如果城市名称为空则设置为当前中心点的城市
			poiObj.setRegionName(((NaviApplication) context
					.getApplicationContext()).getCenterPoi().getCity());
		}
		city = poiObj.getRegionName();
		poiSearcher.searchPoiById(poiObj.getNid(), poiObj.getRegionName(), true);
	}

	@Override
	public void onResult(Object arg0, int arg1, int arg2) {
		POIObject tmp = PoiTransferUtil.transferPOI(arg0);
		// 无nid时，通过link解析nid
		if (tmp.getNid() == null || tmp.getNid().length() == 0) {
			// When the converted result has no nid, it is parsed from the POI's link.
			tmp.setNid(Utils.checkNidFromLink(tmp.getLink()));
		}

		if (!"".equals(tmp.getRegionName()) || !"".equals(city)) {
			tmp.setRegionName(city);
		}
		// 设置POI中的城市
		tmp.setRegionName(city);
		ViewPara vp = new ViewPara();
		// arg2 equal to 300 refreshes the option detail view; other values refresh the POI view.
		// arg1 is 1 for this search.
		if (funcPara.arg2 == 300) {
			vp.actionType = OptionAction.REFRESH_OPTION_DETAIL_ACTION;
		} else {
			vp.actionType = OptionAction.REFRESH_POI_ACTION;
		}
		vp.arg1 = 1;
		vp.obj = tmp;
		sendAction(vp);
	}

}
