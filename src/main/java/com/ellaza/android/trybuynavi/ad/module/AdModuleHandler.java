/*
 * Module side of the ad feature. It keeps no state and answers every synchronous request with
 * null.
 */
package com.ellaza.android.trybuynavi.ad.module;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;

/**
 * 广告模块的功能：保险验证码
 */
public class AdModuleHandler extends ModuleAbs {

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
		// Type 6 matches AdInsuranceViewEvent.GET_AUTH_CODE and starts the code request on a task;
		// any other type is ignored.
		if (funcPara.actionType == 6) {
			new AdInsuranceGetAuthCodeTask(this, context, funcPara).start();
		}
	}
}
