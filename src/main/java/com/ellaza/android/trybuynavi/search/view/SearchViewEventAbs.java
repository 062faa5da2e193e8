package com.ellaza.android.trybuynavi.search.view;

import android.app.Dialog;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;

/**
 * 搜索模块界面事件的基类：界面由 refreshView(type, obj) 刷新，
 * 不用对话框，也不保存界面数据
 */
public abstract class SearchViewEventAbs extends ViewEventAbs {

	public SearchViewEventAbs(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	@Override
	public void registerListener(Dialog dialog) {
	}

	@Override
	public Object storeUIData() {
		return null;
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {
	}

	@Override
	public void ModuleEvent(ActPara actPara) {
	}
}
