/*
 * Reverse-geocodes the coordinates of the POIObject in funcPara.obj and reports the place as a new
 * POIObject. The constructor wires the searcher back to this task, start registers the task and
 * runs doTask, and onResult builds the POI and sends a refresh action whose type depends on
 * funcPara.arg2.
 */
package com.ellaza.android.trybuynavi.option.module;

import android.content.Context;
import android.graphics.Point;

import com.ellaza.android.framework.core.module.AsynchTask;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGeocodeObject;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.pojo.POIObject;

public class InverseGeocodeAtask extends AsynchTask implements SearcherListener{
	/**逆向地址搜索*/
	private POISearcher inverseGeocodeSearcher;
	

	public InverseGeocodeAtask(ModuleAbs func, Context context,
			FuncPara funcPara) {
		super(func, context, funcPara);
		inverseGeocodeSearcher = new POISearcherImpl(context);
		inverseGeocodeSearcher.setOnResultListener(this);
	}

	@Override
	public void start() {
		// The task is registered under its key before searching, so the module holds it until the
		// callback arrives.
		func.putAsynTask(funcPara.getaTask_key(),this);
		doTask();
	}

	@Override
	protected void doTask() {
		POIObject poi = (POIObject) (funcPara.obj);
		// A null POI starts no search, so no action is ever sent for that request.
		if(poi != null) {
			Point point = new Point();
			point.x = poi.getLon();
			point.y = poi.getLat();
			// OFFLINE is a static field, so setting it here also applies to every later search
			// that reads it.
			SearchManager.OFFLINE = true;
			inverseGeocodeSearcher.getInverseGeocoding(point, true);
		}
	}
	
	
	/**
	 * 回调数据
	 * @param data	回调数据
	 * @param searchType 搜索类型
	 * @param resultFlag 数据类型
	 */
	@Override
	public void onResult(Object data, int searchType, int resultFlag) {
		POIObject poi = new POIObject();
		if(data != null) {
			InverseGeocodeObject inverseDetail = (InverseGeocodeObject)data;
			if(inverseDetail != null) {
				// The name is set only when the trimmed POI name is non-blank; otherwise the new
				// POI keeps its default name.
				if(!StringUtil.isNull(StringUtil.trim(inverseDetail.getPoiName()))) {
					poi.setName(inverseDetail.getPoiName());
				}
				// The address joins area and road name with no separator; for example, area "A区"
				// and road "B路" give "A区B路", and an empty road leaves just the area.
				String poiadd = inverseDetail.getArea();
				if(!StringUtil.isNull(inverseDetail.getRoadName())){
					poiadd = poiadd+inverseDetail.getRoadName();
				}
				poi.setAddress(poiadd);
				poi.setCity(inverseDetail.getCity());
				poi.setLat(inverseDetail.getLat());
				poi.setLon(inverseDetail.getLon());
				poi.setDirection(inverseDetail.getPoiDirection());
				ViewPara vp = new ViewPara(); 
				vp.obj = poi;
				// arg2 equal to 300 selects the option-detail refresh; any other value refreshes
				// the POI view.
				if(funcPara.arg2 == 300) {
					vp.actionType = OptionAction.REFRESH_OPTION_DETAIL_ACTION;
				}else {
					vp.actionType = OptionAction.REFRESH_POI_ACTION;
				}
				// arg1 is 3 here, where SearchPoiAtask sends 1 with the same action types.
				vp.arg1 = 3;
				sendAction(vp);
			}
		}
	}

}
