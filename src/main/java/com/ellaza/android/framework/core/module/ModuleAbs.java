/*
 * Base class for modules. It keeps the module tag and a map of running async tasks by key, and
 * every access to the map locks it. On the exit event it drops all tasks, lets the subclass reset,
 * and then posts a message with what 1 and the exit marker in both args. A static handler and
 * context are shared by every module and must be set through registerModule first.
 */
package com.ellaza.android.framework.core.module;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;

import java.util.HashMap;

/**
 * 功能模块基类。进行中的异步任务按任务编号保存
 */
public abstract class ModuleAbs implements IModuleHandle {

	/** 退出响应的标记，arg1和arg2都带上它 */
	private static final int EXIT_RESPONSE = 0xab;

	private static Handler actHandler;
	/**
	 * Static, so a single context serves every module.
	 */
	protected static Context context;

	protected ModType tag;

	private final HashMap<Integer, AsynchTask> asynTasks = new HashMap<Integer, AsynchTask>();

	public static void registerModule(Handler handler, Context ctx) {
		actHandler = handler;
		context = ctx;
	}

	@Override
	public void setTag(ModType tag) {
		this.tag = tag;
	}

	public ModType getTag() {
		return tag;
	}

	public abstract void reset();

	/**
	 * 退出事件时清掉进行中的任务，并向分发器回应本模块已退出
	 */
	@Override
	public void sysEvent(int eventType) {
		if (eventType == Integer.MIN_VALUE) {
			synchronized (asynTasks) {
				asynTasks.clear();
			}
			reset();
			ActPara para = new ActPara();
			para.arg1 = EXIT_RESPONSE;
			para.arg2 = EXIT_RESPONSE;
			para.srcTag = tag;
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = para;
			// Throws NullPointerException if registerModule has not set the handler.
			actHandler.sendMessage(msg);
		}
	}

	public void putAsynTask(int aTaskKey, AsynchTask task) {
		synchronized (asynTasks) {
			// A second put with the same key replaces the earlier task.
			asynTasks.put(aTaskKey, task);
		}
	}

	/** 任务已结束，不再保存 */
	public void removeAsynTask(int aTaskKey) {
		synchronized (asynTasks) {
			asynTasks.remove(aTaskKey);
		}
	}
}
