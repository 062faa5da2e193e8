/*
 * Joins the route page's view handle to its module handle and adds nothing of its own; all
 * behaviour comes from the base controller.
 */
package com.ellaza.android.trybuynavi.route.action;

import com.ellaza.android.framework.core.action.ActionControlAbs;
import com.ellaza.android.framework.core.module.IModuleHandle;
import com.ellaza.android.framework.core.view.IViewHandle;

/**
 * 路线模块（驾车、公交、步行路线规划）
 */
public class RouteAction extends ActionControlAbs {

	public RouteAction(IViewHandle view, IModuleHandle module) {
		super(view, module);
	}
}
