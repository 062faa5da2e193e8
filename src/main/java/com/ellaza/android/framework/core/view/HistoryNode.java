/*
 * A plain holder with public, mutable fields. ViewEventAbs.pushHistory builds one when a screen is
 * left, and ViewHandleAbs.handleView and ViewEventAbs.restoreTop read it back on the way back.
 */
package com.ellaza.android.framework.core.view;

import com.ellaza.android.framework.core.view.event.IViewEvent;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;

/**
 * 后退栈中的一项：离开时的模块、界面参数、界面事件和它保存的界面数据
 */
public class HistoryNode {

	public ModType tag;
	public ViewPara viewPara;
	public IViewEvent selfViewEvent;
	public Object UIData;

	public HistoryNode(ModType tag, ViewPara viewPara, IViewEvent selfViewEvent, Object UIData) {
		this.tag = tag;
		this.viewPara = viewPara;
		this.selfViewEvent = selfViewEvent;
		this.UIData = UIData;
	}
}
