/*
 * Plans transit transfers. It reuses the walk task's city lookup and replaces its search with a
 * transfer search. The searcher first answers with a list of plans. The task then asks for each
 * plan's detail one after another, because the detailed field records which plan the next answer
 * belongs to. After the last plan's detail arrives, all plans are sent back with mode 2. An empty
 * or non-list first answer is sent as a failure.
 */
package com.ellaza.android.trybuynavi.route.module;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.search.bus.BusSearcherImpl;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.trybuynavi.pojo.POIObject;

import java.util.List;

/**
 * 397313 公交换乘：城市同步行路线，联网检索起点到终点的换乘方案（arg1 为换乘偏好：
 * 0 少步行，2 少换乘，3 省时间），再按各方案的链接取它的换乘详情（各步骤，首步在起点、末步在终点），
 * 以 397313 发回本模块：有方案时 obj 为各方案的 RouteObject（名称一段，其后为各步骤）、arg2 为 2
 */
public class RouteBusTask extends RouteWalkTask {
	private BusSearcherImpl searcher;
	/**
	 * The plans from the first search; each detail answer adds its steps to the plan at index
	 * detailed.
	 */
	private Object[] plans;
	private int detailed;

	public RouteBusTask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func, context, funcPara);
	}

	@Override
	protected void search(String city) {
		POIObject start = bean.getStartPoi();
		POIObject end = bean.getEndPoi();
		searcher = new BusSearcherImpl(context);
		searcher.setOnResultListener(this);
		// A null city is sent as an empty string, and arg1 passes the transfer preference straight
		// through.
		searcher.searchTransfer(city == null ? "" : city, start.getLat(), start.getLon(), end.getLat(), end.getLon(),
				funcPara.arg1);
	}

	/** 取第 index 个方案的换乘详情 */
	private void detail(int index) {
		detailed = index;
		DisplayMetrics screen = context.getResources().getDisplayMetrics();
		searcher.searchTransferDetail(((RouteObject) plans[index]).getLink(), bean.getStartPoi().getName(),
				bean.getEndPoi().getName(), screen.heightPixels, screen.widthPixels);
	}

	@Override
	public void onResult(Object result, int type, int state) {
		// Type 104 marks a detail answer; any other type is treated as the plan list.
		if (type == 104) {
			List<RouteObject.SegInfo> steps = result instanceof RouteObject ? ((RouteObject) result).getSegInfos()
					: null;
			if (steps != null && !steps.isEmpty()) {
				// The first and last steps are pinned to the exact start and end points.
				steps.get(0).setActPoint(bean.getStartPoi().getPoint());
				steps.get(steps.size() - 1).setActPoint(bean.getEndPoi().getPoint());
				((RouteObject) plans[detailed]).getSegInfos().addAll(steps);
			}
			// With three plans, the answers for plans 0 and 1 request the next detail and the
			// answer for plan 2 sends the result. A detail answer with no steps still moves on.
			if (detailed + 1 < plans.length) {
				detail(detailed + 1);
			} else {
				found(plans, 2);
			}
		} else if (result instanceof List && !((List<?>) result).isEmpty()) {
			plans = ((List<?>) result).toArray();
			detail(0);
		} else {
			fail(state);
		}
	}
}
