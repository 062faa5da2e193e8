/*
 * Fills in the name, address and city of a nearby search centre by reverse geocoding its point in
 * the background. doTask starts the lookup with this task as the result listener. onResult builds
 * the fields from the reply and writes them into the same POIObject that arrived in funcPara.obj.
 * It then sends that object back as action 3.
 */
package com.ellaza.android.trybuynavi.nearby.module;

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
 * 3：逆地址编码得到中心点的名称（无 POI 名时为区域加道路名，地址则为空）、地址和城市，以 3 发回（obj 为该点）；
 * 得不到名称或城市时不发回
 */
public class NearbyCenterTask extends AsynchTask implements SearcherListener {
	/**
	 * Created for each task in the constructor, so each lookup reports only to the task that
	 * started it.
	 */
	private final POISearcherImpl searcher;

	public NearbyCenterTask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func, context, funcPara);
		searcher = new POISearcherImpl(context);
		searcher.setOnResultListener(this);
	}

	@Override
	protected void doTask() {
		// offline first, online when that fails, as the map's other centre lookups ask (InverseGeocodeAtask)
		SearchManager.OFFLINE = true;
		searcher.getInverseGeocoding(((POIObject) funcPara.obj).getPoint(), true);
	}

	@Override
	public void onResult(Object result, int type, int state) {
		// Any other kind of result reaching this listener is ignored and nothing is sent.
		if (!(result instanceof InverseGeocodeObject)) {
			return;
		}
		InverseGeocodeObject geo = (InverseGeocodeObject) result;
		POIObject poi = (POIObject) funcPara.obj;
		// Null parts are dropped rather than printed, so a reply with area "海淀区" and no road name
		// gives the address "海淀区".
		String address = (geo.getArea() == null ? "" : geo.getArea())
				+ (geo.getRoadName() == null ? "" : geo.getRoadName());
		String name = geo.getPoiName();
		if (name == null || name.trim().length() == 0) {
			// 没有 POI 名称时地址作名称，页头显示"地址+名称"时不重复
			name = address;
			address = "";
		}
		// Checked after the swap above. A reply with no POI name, area or road leaves the name
		// empty, so nothing is sent and the POI is left unchanged. A reply with a name but no city
		// is dropped the same way.
		if (name.trim().length() == 0 || geo.getCity() == null || geo.getCity().trim().length() == 0) {
			return;
		}
		poi.setName(name);
		poi.setAddress(address);
		poi.setCity(geo.getCity());
		ViewPara vp = new ViewPara();
		vp.actionType = 3;
		vp.obj = poi;
		sendAction(vp);
	}
}
