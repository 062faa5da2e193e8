/*
 * Lets the dispatcher tag, initialise and drive one module with actions and system events.
 */
package com.ellaza.android.framework.core.action;

import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;

/**
 * 一个功能模块在ActionControlDispatcher中的入口
 */
public interface IActionControl {

	void setTag(ModType tag);

	void init();

	/** 在分发线程中处理发给本模块的动作 */
	void action(ActPara actPara);

	/** 系统事件：16777216初始化，16777217初始化完成，Integer.MIN_VALUE退出 */
	void sysEvent(int eventType);

	/** 有功能模块的Action需要响应退出 */
	boolean hasFunc();
}
