/*
 * Action controller for the tachograph module; it only passes the view and module handles to the
 * base class.
 */
package com.ellaza.android.trybuynavi.tachograph.action;

import com.ellaza.android.framework.core.action.ActionControlAbs;
import com.ellaza.android.framework.core.module.IModuleHandle;
import com.ellaza.android.framework.core.view.IViewHandle;

/**
 * 行车记录仪模块
 */
public class TGAction extends ActionControlAbs {

	public TGAction(IViewHandle viewHandle, IModuleHandle moduleHandle) {
		super(viewHandle, moduleHandle);
	}
}
