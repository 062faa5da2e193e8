/*
 * Binds the framework's view event to an AdWebView. Registering the view stores it, routes the web
 * view's back action to goBack, hands this event and the ViewPara to the view, then loads the
 * page. The hardware back key also calls goBack. The dialog, refresh, module and click callbacks
 * do nothing, and storeUIData keeps no state.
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
 * 活动网页的界面事件：界面是AdWebView，按ViewPara里的活动配置打开网页，返回时后退
 */
public class WebViewEvent extends ViewEventAbs {

	public WebViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	@Override
	public void registerListener(View v) {
		parentView = v;
		// The cast means this event only works with an AdWebView; any other view throws
		// ClassCastException here.
		AdWebView webView = (AdWebView) v;
		webView.setOnActionListener(new ChinesePokerInterface.OnActionListener() {
			public void onBack() {
				goBack();
			}
		});
		webView.initview(this, viewPara);
		webView.loadwebview();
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

	@Override
	public boolean keyBack() {
		goBack();
		// Returning true marks the back key as handled once goBack has run.
		return true;
	}
}
