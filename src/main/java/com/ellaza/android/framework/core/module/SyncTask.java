/*
 * A task body that runs on the caller's thread: a subclass implements syncTask to turn a FuncPara
 * into a result, with the owning module and the context at hand.
 */
package com.ellaza.android.framework.core.module;

import android.content.Context;

import com.ellaza.android.framework.struct.FuncPara;

/**
 * 同步任务：在调用线程中执行并返回结果
 */
public abstract class SyncTask {

	protected ModuleAbs func;
	protected Context context;

	public SyncTask(ModuleAbs func, Context context) {
		this.func = func;
		this.context = context;
	}

	public abstract Object syncTask(FuncPara funcPara);
}
