/*
 * A background job bound to one module. start records the job in its module under the FuncPara's
 * task key and then runs doTask. Results go back as messages with what 0 through the shared static
 * handler, marked with a target tag and with this module as the source. registerModule must set
 * the handler before any sendAction, or sendAction throws NullPointerException.
 */
package com.ellaza.android.framework.core.module;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;

/**
 * 异步任务：start()登记到所属模块后执行doTask()，结果用sendAction发回
 */
public abstract class AsynchTask {

	private static Handler actHandler;

	protected ModuleAbs func;
	protected Context context;
	protected FuncPara funcPara;

	public static void registerModule(Handler handler) {
		actHandler = handler;
	}

	public AsynchTask(ModuleAbs func, Context context, FuncPara funcPara) {
		this.func = func;
		this.context = context;
		this.funcPara = funcPara;
	}

	public void start() {
		// The job is recorded under its key before doTask runs; a second job with the same key
		// replaces this one in the module's map.
		func.putAsynTask(funcPara.getaTask_key(), this);
		doTask();
	}

	protected abstract void doTask();

	public FuncPara getFuncPara() {
		return funcPara;
	}

	/** 发给所属模块的Action */
	public void sendAction(ActPara actPara) {
		sendAction(actPara, func.getTag());
	}

	public void sendAction(ActPara actPara, Class<?> clazz) {
		sendAction(actPara, new ModType(clazz.getName()));
	}

	public void sendAction(ActPara actPara, ModType tag) {
		// The ActPara passed in is changed in place, and any tag and srcTag it already had are
		// overwritten.
		actPara.tag = tag;
		actPara.srcTag = func.getTag();
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = actPara;
		actHandler.sendMessage(msg);
	}
}
