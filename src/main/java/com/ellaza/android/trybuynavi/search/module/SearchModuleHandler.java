/*
 * Starts search tasks by action type. POI and bus tasks are kept in a map by task key, so a 5005
 * or reset() can cancel them and taskDone() can drop them once they reply. City lookups are
 * started without being tracked.
 */
package com.ellaza.android.trybuynavi.search.module;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;

import java.util.HashMap;

/**
 * 搜索模块：2001/2002 POI 检索，2005/2006 公交站点、线路检索，5005 取消任务号为 aTask_key 的检索，6001 取一个点所在的城市
 */
public class SearchModuleHandler extends ModuleAbs {
	/**
	 * Every access is synchronized on this map itself.
	 */
	private final HashMap<Integer, SearchPoiTask> running = new HashMap<Integer, SearchPoiTask>();

	@Override
	public void init() {
	}

	@Override
	public void reset() {
		// Cancels each tracked task and empties the map; untracked city lookups keep running.
		synchronized (running) {
			for (SearchPoiTask task : running.values()) {
				task.cancel();
			}
			running.clear();
		}
	}

	@Override
	public Object doSyncTask(FuncPara funcPara) {
		return null;
	}

	@Override
	public void doAsynchFunc(FuncPara funcPara) {
		switch (funcPara.actionType) {
		case 2001:
		case 2002:
		case 2005:
		case 2006:
			SearchPoiTask task = new SearchPoiTask(this, context, funcPara);
			synchronized (running) {
				// Stored before start(), so a task that replies at once still finds its entry; a
				// repeated key replaces the older task in the map without cancelling it.
				running.put(funcPara.getaTask_key(), task);
			}
			task.start();
			break;
		case 5005:
			SearchPoiTask cancelled;
			synchronized (running) {
				cancelled = running.remove(funcPara.getaTask_key());
			}
			// An unknown or already finished key is ignored.
			if (cancelled != null) {
				cancelled.cancel();
			}
			break;
		case 6001:
			new SearchCityTask(this, context, funcPara).start();
			break;
		default:
			break;
		}
	}

	/** 任务已发回结果 */
	void taskDone(int aTaskKey) {
		synchronized (running) {
			running.remove(aTaskKey);
		}
	}
}
