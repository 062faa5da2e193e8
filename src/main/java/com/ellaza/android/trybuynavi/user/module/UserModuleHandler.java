/*
 * Routes three asynchronous action types to a new UserSubmitTask each; other types do nothing,
 * init and reset are empty, and doSyncTask always returns null.
 */
package com.ellaza.android.trybuynavi.user.module;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;

/**
 * 用户模块：8192 登录、8193 注册、8194 找回密码，表单交给用户中心，结果发回用户界面
 */
public class UserModuleHandler extends ModuleAbs {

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
		case 8192:
		case 8193:
		case 8194:
			// One task per request, started at once; the handler keeps no reference to it.
			new UserSubmitTask(this, context, funcPara).start();
			break;
		default:
			break;
		}
	}
}
