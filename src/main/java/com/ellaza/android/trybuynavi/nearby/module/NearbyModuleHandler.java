/*
 * Module side of nearby search. Only action 3 does any work: it starts a reverse geocoding task
 * for the centre point. Synchronous calls return null, and other asynchronous actions are dropped.
 */
package com.ellaza.android.trybuynavi.nearby.module;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;

/**
 * 周边模块：3 由逆地址编码补全中心点（obj 为 POIObject）的名称、地址和城市
 */
public class NearbyModuleHandler extends ModuleAbs {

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
		case 3:
			new NearbyCenterTask(this, context, funcPara).start();
			break;
		default:
			break;
		}
	}
}
