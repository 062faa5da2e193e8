/*
 * Carries one action through the dispatch queue. ViewEventAbs.send overwrites tag and srcTag
 * before posting, and goBack copies actionType, arg1 to arg3 and obj into a ViewPara.
 */
package com.ellaza.android.framework.struct;

/**
 * 动作参数：tag为接收动作的模块，srcTag为发出动作的模块
 */
public class ActPara {

	public ModType tag;
	public ModType srcTag;
	public int actionType;
	public int arg1;
	public int arg2;
	public String arg3;
	public Object obj;

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public ModType getSrcTag() {
		return srcTag;
	}
}
