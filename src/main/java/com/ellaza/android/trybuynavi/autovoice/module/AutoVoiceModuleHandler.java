/*
 * Module handler for voice input. Synchronous calls always return null. An asynchronous call with
 * actionType 3 starts a new VoiceSearchPoiTask on this module's context, and every other type is
 * ignored.
 */
package com.ellaza.android.trybuynavi.autovoice.module;

import com.ellaza.android.framework.core.module.AsynchTask;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;

/**
 * 语音输入模块的功能：actionType 3 为语音说出的POI检索
 */
public class AutoVoiceModuleHandler extends ModuleAbs {

	@Override
	public void init() {
	}

	@Override
	public void reset() {
	}

	@Override
	public Object doSyncTask(FuncPara fun) {
		return null;
	}

	@Override
	public void doAsynchFunc(FuncPara fun) {
		AsynchTask asynchTask = null;
		switch (fun.actionType) {
		case 3:// poi检索
			asynchTask = new VoiceSearchPoiTask(this, context, fun);
			asynchTask.start();
			break;
		default:
			break;
		}
	}
}
