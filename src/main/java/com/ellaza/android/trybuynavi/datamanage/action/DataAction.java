/*
 * Action controller of the offline-data module; it only hands the view and module handles to
 * ActionControlAbs.
 */
package com.ellaza.android.trybuynavi.datamanage.action;

import com.ellaza.android.framework.core.action.ActionControlAbs;
import com.ellaza.android.framework.core.module.IModuleHandle;
import com.ellaza.android.framework.core.view.IViewHandle;

/**
 * 离线数据模块（数据列表、数据详情、下载、授权检查）
 */
public class DataAction extends ActionControlAbs {

	public DataAction(IViewHandle view, IModuleHandle module) {
		super(view, module);
	}
}
