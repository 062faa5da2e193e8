/*
 * Pairs the nearby screen's view handle with its module handle and passes both to the base action
 * control, adding no behaviour of its own.
 */
package com.ellaza.android.trybuynavi.nearby.action;

import com.ellaza.android.framework.core.action.ActionControlAbs;
import com.ellaza.android.framework.core.module.IModuleHandle;
import com.ellaza.android.framework.core.view.IViewHandle;

/**
 * 周边模块（按类别、关键字搜索地图中心周边）
 */
public class NearbyAction extends ActionControlAbs {

	public NearbyAction(IViewHandle view, IModuleHandle module) {
		super(view, module);
	}
}
