/*
 * The result of ViewEventAbs.goBack, which returns unknow when no action handler has been
 * registered.
 */
package com.ellaza.android.framework.struct;

/**
 * 后退结果：success已交给上一界面；fail历史栈为空；unknow后退的目标模块未注册
 */
public enum BackType {
	success, fail, unknow
}
