package com.ellaza.android.trybuynavi.route.module;

import android.content.Context;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.search.bus.BusSearcherImpl;
import com.ellaza.android.trybuynavi.pojo.POIObject;

import java.util.List;

/**
 * 397313 公交换乘：城市同步行路线，联网检索起点到终点的换乘方案（arg1 为换乘偏好：
 * 0 少步行，2 少换乘，3 省时间），以 397313 发回本模块：有方案时 obj 为各方案的 RouteObject、
 * arg2 为 2
 */
public class RouteBusTask extends RouteWalkTask {

	public RouteBusTask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func, context, funcPara);
	}

	@Override
	protected void search(String city) {
		POIObject start = bean.getStartPoi();
		POIObject end = bean.getEndPoi();
		BusSearcherImpl searcher = new BusSearcherImpl(context);
		searcher.setOnResultListener(this);
		searcher.searchTransfer(city == null ? "" : city, start.getLat(), start.getLon(), end.getLat(), end.getLon(),
				funcPara.arg1);
	}

	@Override
	public void onResult(Object result, int type, int state) {
		if (result instanceof List && !((List<?>) result).isEmpty()) {
			found(((List<?>) result).toArray(), 2);
		} else {
			fail(state);
		}
	}
}
