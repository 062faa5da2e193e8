/*
 * Asynchronous task that the task itself ends by calling stop(), which marks it stopped and
 * removes it from its owning module by its task key.
 */
package com.ellaza.android.trybuynavi.search.module;

import android.content.Context;

import com.ellaza.android.framework.core.module.AsynchTask;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;

/**
 * 手动结束的异步任务：doTask() 返回后任务仍在进行（等待回调、对话框等），
 * 由任务自己在完成时调用 stop()
 */
public abstract class ManualAsynchTask extends AsynchTask {
	/**
	 * volatile, so a stop() on one thread is seen by isStopped() on another.
	 */
	private volatile boolean stopped;

	public ManualAsynchTask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func, context, funcPara);
	}

	/** 任务已结束：从所属模块的任务中去掉 */
	public void stop() {
		stopped = true;
		func.removeAsynTask(funcPara.getaTask_key());
	}

	public boolean isStopped() {
		return stopped;
	}
}
