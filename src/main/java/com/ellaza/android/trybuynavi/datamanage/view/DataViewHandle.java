/*
 * Routes data-module actions by viewPara.actionType. 1001 opens or refreshes the offline list, and
 * 1002 and 1004 push a new detail page. 4001 progress goes to whatever page is on top, while 4003,
 * 4004 and 8004 go to the list page found by class name. New pages are wired up by show, and back
 * redisplays and refreshes a page from history.
 */
package com.ellaza.android.trybuynavi.datamanage.view;

import android.content.Intent;
import android.view.View;

import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.core.view.event.IViewEvent;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.datamanage.view.widget.DataInfoView;
import com.ellaza.android.trybuynavi.datamanage.view.widget.DataOfflinemapView;
import com.ellaza.android.trybuynavi.util.FrameHelper;

/**
 * 数据模块的界面：1001 离线数据列表，1002/1004 一个数据包（或全国包）的详情；
 * 4001 下载进度交给当前页面；4003 支付结果、4004 去支付、8004 电信话费价格交给数据列表页
 * （支付时它上面还有详情页、购买页）
 */
public class DataViewHandle extends ViewHandleAbs {
	/** 系统重装后的数据提示：为 true 时列表页显示重装提示 */
	public static boolean RESETUP_SYSTEM = false;

	@Override
	public void init() {
	}

	@Override
	public void pretreatUI(IActivityProxy act) {
	}

	@Override
	protected Intent getIntent(IActivityProxy act) {
		return null;
	}

	@Override
	public void switchView(IActivityProxy act) {
		IViewEvent top = act.getCurrViewEvent().getTopViewEvent();
		switch (viewPara.actionType) {
		case 1001: {
			// An open list page on top is refreshed in place rather than stacked a second time.
			if (top instanceof DataOfflinemapViewEvent) {
				((DataOfflinemapViewEvent) top).refreshView(1001, viewPara);
				break;
			}
			DataOfflinemapView view = new DataOfflinemapView(act.getContext());
			show(act, new DataOfflinemapViewEvent(tag, viewPara, act), view);
			break;
		}
		case 1002:
		case 1004: {
			DataInfoView view = new DataInfoView(act.getContext());
			show(act, new DataInfoViewEvent(tag, viewPara, act), view);
			break;
		}
		case 4001:
			refreshTop(top, 1000);
			break;
		case 4003:
		case 4004:
		case 8004:
			// The list page is looked up by name because other pages may sit above it; if none is
			// found, refreshTop gets null and does nothing.
			refreshTop(act.getCurrViewEvent().getViewEventByName(DataOfflinemapViewEvent.class.getName()),
					viewPara.actionType);
			break;
		default:
			break;
		}
	}

	private void refreshTop(IViewEvent top, int type) {
		if (top instanceof ViewEventAbs) {
			((ViewEventAbs) top).refreshView(type, viewPara);
		}
	}

	private void show(IActivityProxy act, ViewEventAbs ve, View view) {
		// The event is bound to its view and factory before it is added to the current view tree
		// and shown.
		ve.registerListener(view);
		ve.setViewFactory(viewFactory);
		act.getCurrViewEvent().addSubViewAction(ve);
		FrameHelper.showView(act, view);
	}

	/** 回到数据页面：重新显示并刷新 */
	@Override
	public void back(IActivityProxy act, HistoryNode curHistoryNode) {
		IViewEvent event = curHistoryNode.selfViewEvent;
		if (event == null) {
			return;
		}
		FrameHelper.showView(act, event.getParentView());
		event.updateViewPara(curHistoryNode.viewPara);
		if (event instanceof ViewEventAbs) {
			((ViewEventAbs) event).refreshView(1001, viewPara);
		}
	}
}
