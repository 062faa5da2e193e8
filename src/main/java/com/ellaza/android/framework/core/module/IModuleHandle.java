/*
 * Module contract: take a tag, initialise, handle system events, and run a FuncPara either
 * synchronously with a result or asynchronously.
 */
package com.ellaza.android.framework.core.module;

import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;

/**
 * 功能模块：同步或异步执行FuncPara
 */
public interface IModuleHandle {

	void setTag(ModType tag);

	void init();

	void sysEvent(int eventType);

	Object doSyncTask(FuncPara funcPara);

	void doAsynchFunc(FuncPara funcPara);
}
