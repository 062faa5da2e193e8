/*
 * Builds and refreshes the nearby page inside the framework's view stack. Action 1073741826
 * inflates the page, wires a NearbyMoreInfoViewEvent to it, adds that event as a sub view of the
 * current event, shows the page and feeds it the centre and the category list. Action 3 hands a
 * completed centre to that event, but only while it is on top. back shows the stored page again
 * and refreshes it with the point the navigation returned with.
 */
package com.ellaza.android.trybuynavi.nearby.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.core.view.event.IViewEvent;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.search.offline.MPoiSearcher;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.FrameHelper;

/**
 * 周边模块的界面：1073741826 打开周边页（obj 为中心点，arg1 1 为选择分类），
 * 3 逆地址编码补全的中心点交给周边页
 */
public class NearbyViewHandle extends ViewHandleAbs {

	@Override
	public void init() {
	}

	@Override
	public void pretreatUI(IActivityProxy act) {
	}

	@Override
	protected Intent getIntent(IActivityProxy act) {
		// No Intent is returned; switchView shows the page inside the current activity instead.
		return null;
	}

	@Override
	public void switchView(IActivityProxy act) {
		switch (viewPara.actionType) {
		case 1073741826: {
			View view = ((LayoutInflater) act.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.nearby_page, null);
			NearbyMoreInfoViewEvent ve = new NearbyMoreInfoViewEvent(tag, viewPara, act);
			ve.registerListener(view);
			ve.setViewFactory(viewFactory);
			act.getCurrViewEvent().addSubViewAction(ve);
			FrameHelper.showView(act, view);
			// The data array is ordered: the centre point first, then the category list from the
			// offline POI searcher.
			ve.putData(new Object[] { viewPara.obj, MPoiSearcher.getTypeList() });
			// Reports the page to the statistics library under an activity name, although no
			// activity is started.
			MapbarExternal.onResume(act.getContext(), "com.ellaza.android.trybuynavi.NearbyActivity");
			break;
		}
		case 3: {
			IViewEvent top = act.getCurrViewEvent().getTopViewEvent();
			// If another view is on top by the time the geocode reply arrives, the completed
			// centre is discarded.
			if (top instanceof NearbyMoreInfoViewEvent) {
				((NearbyMoreInfoViewEvent) top).refreshView(0, viewPara.obj);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 后退到周边页：重新显示它；带回的点（地图选点、收藏夹）成为新的中心点
	 */
	@Override
	public void back(IActivityProxy act, HistoryNode curHistoryNode) {
		IViewEvent event = curHistoryNode.selfViewEvent;
		if (!(event instanceof NearbyMoreInfoViewEvent)) {
			return;
		}
		FrameHelper.showView(act, event.getParentView());
		// The node's stored parameters go back to the event before it refreshes. The point itself
		// is read from this handle's viewPara, and anything other than a POIObject is passed as
		// null.
		event.updateViewPara(curHistoryNode.viewPara);
		((NearbyMoreInfoViewEvent) event).refreshView(0, viewPara.obj instanceof POIObject ? viewPara.obj : null);
		MapbarExternal.onResume(act.getContext(), "com.ellaza.android.trybuynavi.NearbyActivity");
	}
}
