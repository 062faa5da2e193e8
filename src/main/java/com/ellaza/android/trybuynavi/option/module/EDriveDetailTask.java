/*
 * Background task that answers request 1902 at once with a ViewPara whose obj stays null. It
 * echoes the request's action type, arg1 and arg3, and sends the reply to the tag that asked.
 */
package com.ellaza.android.trybuynavi.option.module;

import android.content.Context;

import com.ellaza.android.framework.core.module.AsynchTask;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ViewPara;

/**
 * 内置电子狗详情（选项模块的1902）。
 * 程序里没有发出这个请求的地方，也没有它要取的数据；任务只按约定把“没有结果”（obj为null）连同任务号发回请求方
 */
public class EDriveDetailTask extends AsynchTask {

	public EDriveDetailTask(ModuleAbs func, Context context, FuncPara funcPara) {
		super(func, context, funcPara);
	}

	@Override
	protected void doTask() {
		ViewPara para = new ViewPara();
		para.actionType = funcPara.actionType;
		para.arg1 = funcPara.arg1;
		// arg2 carries the task key in place of the caller's own arg2, so the receiver can match
		// this reply to its request.
		para.arg2 = funcPara.getaTask_key();
		para.arg3 = funcPara.arg3;
		sendAction(para, funcPara.getSrcTag());
	}
}
