/*
 * Action control of the option module. For the list screens it first fetches their data
 * synchronously from the module, then lets the base class handle the action.
 */
package com.ellaza.android.trybuynavi.option.action;

import com.ellaza.android.framework.core.action.ActionControlAbs;
import com.ellaza.android.framework.core.module.IModuleHandle;
import com.ellaza.android.framework.core.view.IViewHandle;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ViewPara;

/**
 * 选项模块：常用地址、收藏、历史、POI详情、设置和帮助
 */
public class OptionAction extends ActionControlAbs {

	/** POI检索或逆地理的结果刷新选项详情页 */
	public static final int REFRESH_OPTION_DETAIL_ACTION = 0x40000018;
	/** POI检索或逆地理的结果刷新POI详情页 */
	public static final int REFRESH_POI_ACTION = 0x40000019;

	public OptionAction(IViewHandle viewHandle, IModuleHandle moduleHandle) {
		super(viewHandle, moduleHandle);
	}

	/**
	 * 常用地址(1)、历史(2)、收藏(3)的列表界面先由本模块同步取出数据，放在ViewPara.obj里交给界面
	 */
	@Override
	public void action(ActPara actPara) {
		// Only view actions are filled, and only when a module handle is attached. The result,
		// even null, replaces any obj the caller set. Other action types pass through untouched.
		if (actPara instanceof ViewPara && moduleHandle != null
				&& (actPara.actionType == 1 || actPara.actionType == 2 || actPara.actionType == 3)) {
			FuncPara funcPara = new FuncPara();
			funcPara.setFunctionType(FuncPara.FuncType.sync);
			funcPara.actionType = actPara.actionType;
			actPara.obj = moduleHandle.doSyncTask(funcPara);
		}
		// Reached in every case, after any fill above.
		super.action(actPara);
	}
}
