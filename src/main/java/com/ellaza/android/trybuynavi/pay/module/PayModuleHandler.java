/*
 * Maps each asynchronous action type to a payment task and starts it, giving the task this module,
 * the context and the request. Types 4002, 7002 and 10000 all start the licence-retry task.
 * Unlisted types are ignored, init and reset do nothing, and doSyncTask returns null.
 */
package com.ellaza.android.trybuynavi.pay.module;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.trybuynavi.pay.module.task.AliPayTask;
import com.ellaza.android.trybuynavi.pay.module.task.LicenseRetryTask;
import com.ellaza.android.trybuynavi.pay.module.task.MobilePayTask;
import com.ellaza.android.trybuynavi.pay.module.task.UnionPayTask;

/**
 * 支付模块：2001 支付宝，4001 银联，7001 手机话费；
 * 4002（银联插件返回）、7002（话费支付返回）、10000（重新获取授权）向授权服务器取授权
 */
public class PayModuleHandler extends ModuleAbs {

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
		// A new task is created for every request, so no state carries over between payments.
		switch (funcPara.actionType) {
		case 2001:
			new AliPayTask(this, context, funcPara).start();
			break;
		case 4001:
			new UnionPayTask(this, context, funcPara).start();
			break;
		case 7001:
			new MobilePayTask(this, context, funcPara).start();
			break;
		case 4002:
		case 7002:
		case 10000:
			new LicenseRetryTask(this, context, funcPara).start();
			break;
		default:
			break;
		}
	}
}
