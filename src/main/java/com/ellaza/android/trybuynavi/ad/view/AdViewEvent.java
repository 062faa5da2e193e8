/*
 * View event of the ad web page. It registers no listeners and ignores module events and clicks;
 * back() is the one hook, letting the page close its window.
 */
package com.ellaza.android.trybuynavi.ad.view;

import android.app.Dialog;
import android.view.View;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;

/**
 * 广告网页的界面事件：网页里的返回交给它
 */
public class AdViewEvent extends ViewEventAbs {

	public AdViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	/** 退出网页窗口 */
	public void back() {
		// Closes the page the same way the back key would.
		goBack();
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

	@Override
	public void onClick(View v) {
	}
}
