/*
 * Runs the route module's asynchronous work by starting a bus task for 397313 or a walk task for
 * 397315 with the request's FuncPara. Other codes are ignored, and init and reset do nothing.
 */
package com.ellaza.android.trybuynavi.route.module;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;

/**
 * 路线模块：397313 公交换乘检索，397315 步行路线检索（obj 为 RouteBean）
 */
public class RouteModuleHandler extends ModuleAbs {

	@Override
	public void init() {
	}

	@Override
	public void reset() {
	}

	@Override
	public Object doSyncTask(FuncPara funcPara) {
		return null;
	}

	@Override
	public void doAsynchFunc(FuncPara funcPara) {
		switch (funcPara.actionType) {
		case 397313:
			new RouteBusTask(this, context, funcPara).start();
			break;
		case 397315:
			new RouteWalkTask(this, context, funcPara).start();
			break;
		default:
			break;
		}
	}
}
