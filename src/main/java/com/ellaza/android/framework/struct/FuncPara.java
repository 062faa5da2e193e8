/*
 * An ActPara with an execution mode, asynch unless set, and an int task key that stays 0 until
 * set. When one is passed to goBack, only its ActPara fields reach the back ViewPara.
 */
package com.ellaza.android.framework.struct;

/**
 * 功能动作参数，由Action交给其模块处理；默认异步执行，aTask_key标识一次异步任务
 */
public class FuncPara extends ActPara {

	public enum FuncType {
		sync, asynch
	}

	private FuncType functionType = FuncType.asynch;
	private int aTask_key;

	public FuncType getFunctionType() {
		return functionType;
	}

	public void setFunctionType(FuncType functionType) {
		this.functionType = functionType;
	}

	public int getaTask_key() {
		return aTask_key;
	}

	public void setaTask_key(int aTask_key) {
		this.aTask_key = aTask_key;
	}
}
