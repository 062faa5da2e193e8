/*
 * Routes data-module requests to worker tasks. Every download-related action type goes to one
 * DownloadAsynchTask, which is created and started on first use and reused afterwards. Each 4004
 * request starts its own new RequestDataAtask.
 */
package com.ellaza.android.trybuynavi.datamanage.module;

import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.trybuynavi.datamanage.module.task.DownloadAsynchTask;
import com.ellaza.android.trybuynavi.datamanage.module.task.RequestDataAtask;

/**
 * 数据模块：2001 下载基础数据，2005-2012、4007 开始/停止/移除/删除数据包（同一个下载任务），
 * 4004 启动时刷新数据列表并校验授权
 */
public class DataModuleHandler extends ModuleAbs {
	/**
	 * Created lazily and kept for the handler's lifetime; reset leaves it in place.
	 */
	private DownloadAsynchTask mDownloadTask;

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
		case 2001:
		case 2005:
		case 2006:
		case 2007:
		case 2008:
		case 2009:
		case 2010:
		case 2011:
		case 2012:
		case 4007:
			// The first request both starts the task and is then passed to execute, just like
			// every later request.
			if (mDownloadTask == null) {
				mDownloadTask = new DownloadAsynchTask(this, context, funcPara);
				mDownloadTask.start();
			}
			mDownloadTask.execute(funcPara);
			break;
		case 4004:
			new RequestDataAtask(this, context, funcPara).start();
			break;
		default:
			break;
		}
	}
}
