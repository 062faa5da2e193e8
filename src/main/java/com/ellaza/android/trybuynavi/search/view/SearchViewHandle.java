/*
 * Maps search-module view actions onto pages. Entry actions inflate a layout, wrap it in a
 * condition or result view event, attach and show it, then refresh it with 1003. Result actions
 * find the page that should get them and refresh it with a code the page understands; they are
 * dropped when no such page exists. back() reshows a saved page and sends it 1001.
 */
package com.ellaza.android.trybuynavi.search.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.core.view.event.IViewEvent;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.util.FrameHelper;

/**
 * 搜索模块的界面：10001 搜索输入页，10002 搜索结果页，20009 公交站点、线路的结果页；3001/3002 检索结果交给发出检索的页面，
 * 1004/1005 公交站点、线路的检索结果与 6001 城市交给当前页面
 */
public class SearchViewHandle extends ViewHandleAbs {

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
		switch (viewPara.actionType) {
		case 10001: {
			View view = inflate(act, R.layout.search_condition);
			SCHConditionViewEvent ve = new SCHConditionViewEvent(tag, viewPara, act);
			show(act, ve, view);
			ve.refreshView(1003, viewPara);
			break;
		}
		case 10002:
		// Bus station and line results use the same result page as POI results.
		case 20009: {
			View view = inflate(act, R.layout.search_result);
			SCHResultViewEvent ve = new SCHResultViewEvent(tag, viewPara, act);
			show(act, ve, view);
			ve.refreshView(1003, viewPara);
			break;
		}
		case 3001:
		case 3002: {
			// 交给发出检索的模块（arg3）最上面的子界面。主界面（地图）不接：它的doRefreshView把搜索模块来的
			// 参数当作从搜索返回（事件5，路线和导航的界面退回地图），而它发出的只有路线终点的停车场检索。
			// 框架已退出（ViewHandleAbs.destroy）后才到的结果没有界面可交（此前未显示过界面的，连代理也已没有）
			if (act == null || act.getCurrViewEvent() == null) {
				break;
			}
			// arg3 holds the asking module's tag as text, set by SearchPoiTask from srcTag, so the
			// result goes to that module's top page rather than whatever is on screen.
			IViewEvent top = ((ViewEventAbs) act.getCurrViewEvent()).getTopViewEvent(new ModType(viewPara.arg3));
			// Search pages get refreshView(1000) directly; other pages get doRefreshView unless
			// they are the current event itself.
			if (top instanceof SearchViewEventAbs) {
				((SearchViewEventAbs) top).refreshView(1000, viewPara);
			} else if (top instanceof ViewEventAbs && top != act.getCurrViewEvent()) {
				((ViewEventAbs) top).doRefreshView(viewPara);
			}
			break;
		}
		case 1004:
		case 1005: {
			if (act == null || act.getCurrViewEvent() == null) {
				break;
			}
			// Unlike 3001 and 3002, bus results go to whichever page is on top, and are dropped if
			// it is not a search page.
			IViewEvent top = act.getCurrViewEvent().getTopViewEvent();
			if (top instanceof SearchViewEventAbs) {
				((SearchViewEventAbs) top).refreshView(viewPara.actionType, viewPara);
			}
			break;
		}
		case 6001: {
			if (act == null || act.getCurrViewEvent() == null) {
				break;
			}
			IViewEvent top = act.getCurrViewEvent().getTopViewEvent();
			// The page receives the city reply as 1007; the 6001 code itself is not passed on.
			if (top instanceof SearchViewEventAbs) {
				((SearchViewEventAbs) top).refreshView(1007, viewPara);
			}
			break;
		}
		default:
			break;
		}
	}

	private View inflate(IActivityProxy act, int layout) {
		// Inflated without a parent; show() hands the view to FrameHelper.
		return ((LayoutInflater) act.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				layout, null);
	}

	/**
	 * Listeners and the view factory are set before the event is attached and the view shown;
	 * callers refresh only after this returns.
	 */
	private void show(IActivityProxy act, ViewEventAbs ve, View view) {
		ve.registerListener(view);
		ve.setViewFactory(viewFactory);
		act.getCurrViewEvent().addSubViewAction(ve);
		FrameHelper.showView(act, view);
	}

	/**
	 * 后退到搜索页面：重新显示它，告诉它是返回（1001）
	 */
	@Override
	public void back(IActivityProxy act, HistoryNode curHistoryNode) {
		IViewEvent event = curHistoryNode.selfViewEvent;
		// Unlike the route handle, any non-null event is reshown; only search events also get the
		// 1001 refresh.
		if (event == null) {
			return;
		}
		FrameHelper.showView(act, event.getParentView());
		event.updateViewPara(curHistoryNode.viewPara);
		if (event instanceof SearchViewEventAbs) {
			((SearchViewEventAbs) event).refreshView(1001, viewPara);
		}
	}
}
