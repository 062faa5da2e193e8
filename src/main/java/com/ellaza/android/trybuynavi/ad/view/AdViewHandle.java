/*
 * Switches the frame to an ad screen chosen by viewPara.actionType: 6 inflates the insurance
 * layout with an AdInsuranceViewEvent, and 7 inflates the web layout with a WebViewEvent. In both
 * cases the event registers listeners on the new root, is added as a sub-action of the current
 * view event, and FrameHelper shows the root. back restores a history node by showing its event's
 * parent view and giving the node's ViewPara back to that event.
 */
package com.ellaza.android.trybuynavi.ad.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.core.view.event.IViewEvent;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.util.FrameHelper;

public class AdViewHandle extends ViewHandleAbs {
	public static final int REFRESH_CITYLIST = 2000;// 刷新广播
	public static final int CITYLIST_SUCCESS = 2001;// 刷新广播成功回调
	@Override
	public void switchView(IActivityProxy act) {
		// A null viewPara, or any actionType other than 6 or 7, leaves the view unchanged.
		if (viewPara != null) {			
			switch (viewPara.actionType) {
			case 6:	
				startInsuranceView(act);
				break;
			case 7:
				startWebView(act);
				break;
			}
		}
	}

	@Override
	protected Intent getIntent(IActivityProxy act) {
		return null;
	}

	@Override
	public void init() {

	}

	@Override
	public void back(IActivityProxy act, HistoryNode curHistoryNode) {
		ViewPara selfPara = curHistoryNode.viewPara;
		IViewEvent event = curHistoryNode.selfViewEvent;
		ViewPara srcPara = viewPara;
		// All three values must be present. If any is missing, this back step does nothing.
		if (selfPara != null && event != null && srcPara != null) {
			reStartView(act, event, selfPara, srcPara);
		}
	}

	@Override
	public void pretreatUI(IActivityProxy act) {
	}

	protected boolean reStartView(IActivityProxy proxy, IViewEvent event,
			ViewPara selfPara, ViewPara srcPara) {
		// isOk is never changed, so this method always returns false.
		boolean isOk = false;
		FrameHelper.showView(proxy, event.getParentView());
		event.updateViewPara(selfPara);
		return isOk;
	}
	/**
	 * 网页
	 * 
	 * @param act
	 *            上下文对象
	 */
	private void startWebView(IActivityProxy act) {
		LayoutInflater li = (LayoutInflater) act.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View rootView = li.inflate(R.layout.ad_web_view, null);

		WebViewEvent webViewEvent = new WebViewEvent(tag, viewPara, act);
		webViewEvent.registerListener(rootView);
		// The new event is attached to the view event currently showing before its root view is
		// put on screen.
		act.getCurrViewEvent().addSubViewAction(webViewEvent);
		FrameHelper.showView(act, rootView);
	}
	
	/**
	 * 保险
	 * 
	 * @param act
	 *            上下文对象
	 */
	private void startInsuranceView(IActivityProxy act) {
		LayoutInflater li = (LayoutInflater) act.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View rootView = li.inflate(R.layout.insurance, null);

		AdInsuranceViewEvent adInsuranceViewEvent = new AdInsuranceViewEvent(tag, viewPara, act);
		adInsuranceViewEvent.registerListener(rootView);
		act.getCurrViewEvent().addSubViewAction(adInsuranceViewEvent);
		FrameHelper.showView(act, rootView);
	}

}
