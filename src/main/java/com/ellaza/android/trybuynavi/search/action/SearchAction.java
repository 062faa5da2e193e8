/*
 * Action controller for the search module; it adds no behaviour of its own and passes the view and
 * module handles to ActionControlAbs.
 */
package com.ellaza.android.trybuynavi.search.action;

import com.ellaza.android.framework.core.action.ActionControlAbs;
import com.ellaza.android.framework.core.module.IModuleHandle;
import com.ellaza.android.framework.core.view.IViewHandle;

/**
 * 搜索模块（关键字搜索、搜索结果）
 */
public class SearchAction extends ActionControlAbs {

	public SearchAction(IViewHandle view, IModuleHandle module) {
		super(view, module);
	}
}
