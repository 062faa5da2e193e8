/*
 * Turns route-module view actions into screen changes. Entry actions inflate the route layout,
 * wrap it in a RouteViewEvent attached under the current view event, show it and refresh it as a
 * fresh entry. Search-result actions forward a non-null result to the map module. With no result,
 * they hand it to the route page if that page is on top, and otherwise show a toast. back() shows
 * a route page again from its history node.
 */
package com.ellaza.android.trybuynavi.route.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.core.view.event.IViewEvent;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.util.FrameHelper;

/**
 * 路线模块的界面：0/393217/393221/393225 打开路线页；397313/397315 公交、步行检索的结果，
 * 有路线时交给地图（1073742825，arg1 1005，arg2 为方式），没有时提示
 */
public class RouteViewHandle extends ViewHandleAbs {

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
		case 0:
		case 393217:
		case 393221:
		case 393225: {
			// The layout is inflated with no parent, so it appears only through
			// FrameHelper.showView below.
			View view = ((LayoutInflater) act.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.route_page, null);
			RouteViewEvent ve = new RouteViewEvent(tag, viewPara, act);
			ve.registerListener(view);
			ve.setViewFactory(viewFactory);
			// The event is attached before the view is shown; the result branch later looks it up
			// again with getTopViewEvent.
			act.getCurrViewEvent().addSubViewAction(ve);
			FrameHelper.showView(act, view);
			// 1003 marks a fresh entry, as opposed to the 1001 that back() sends.
			ve.refreshView(1003, viewPara);
			MapbarExternal.onResume(act.getContext(), "com.ellaza.android.trybuynavi.RouteActivity");
			break;
		}
		case 397313:
		case 397315: {
			RouteTools.isProgressVisible(act.getContext(), false);
			// A non-null obj goes to MapAction in a new ViewPara with arg1 1005, keeping arg2 and
			// obj unchanged.
			if (viewPara.obj != null) {
				ViewPara vp = new ViewPara();
				vp.actionType = 1073742825;
				vp.arg1 = 1005;
				vp.arg2 = viewPara.arg2;
				vp.obj = viewPara.obj;
				((ViewEventAbs) act.getCurrViewEvent()).sendAction(vp, MapAction.class);
			} else {
				// The empty case reaches the route page only while it is the top sub view;
				// otherwise a short toast is the only feedback.
				IViewEvent top = act.getCurrViewEvent().getTopViewEvent();
				if (top instanceof RouteViewEvent) {
					((RouteViewEvent) top).refreshView(viewPara.actionType, viewPara);
				} else {
					Toast.makeText(act.getContext(), R.string.route_no_result, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 后退到路线页：重新显示它，把选点页面带回的点交给它（1001）
	 */
	@Override
	public void back(IActivityProxy act, HistoryNode curHistoryNode) {
		IViewEvent event = curHistoryNode.selfViewEvent;
		// History nodes of other view events are ignored, so nothing is reshown for them.
		if (!(event instanceof RouteViewEvent)) {
			return;
		}
		FrameHelper.showView(act, event.getParentView());
		// The node's saved parameters are restored first, but refreshView is given this handle's
		// current viewPara, not the node's.
		event.updateViewPara(curHistoryNode.viewPara);
		((RouteViewEvent) event).refreshView(1001, viewPara);
	}
}
