/*
 * Wires the driving-recorder screen into the framework's view flow. Only switchView has any
 * behaviour: it builds a TGViewEvent, hooks it to the recorder layout, attaches it to the
 * activity's current view event and refreshes it. init, pretreatUI and back are empty, and
 * getIntent returns null, so this handle supplies no Intent.
 */
package com.ellaza.android.trybuynavi.tachograph.view;

import android.content.Intent;
import android.view.View;

import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.trybuynavi.R;

public class TGViewHandle extends ViewHandleAbs {

	/* (non-Javadoc)
	 * @see com.ellaza.android.framework.core.view.ViewHandleAbs#init()
	 */
	@Override
	public void init() {
	}

	/* (non-Javadoc)
	 * @see com.ellaza.android.framework.core.view.ViewHandleAbs#pretreatUI(com.ellaza.android.framework.core.view.IActivityProxy)
	 */
	@Override
	public void pretreatUI(IActivityProxy act) {
	}

	/* (non-Javadoc)
	 * @see com.ellaza.android.framework.core.view.ViewHandleAbs#switchView(com.ellaza.android.framework.core.view.IActivityProxy)
	 */
	@Override
	public void switchView(IActivityProxy act) {
		TGViewEvent ve = new TGViewEvent(this.tag, this.viewPara, act);
		View view = act.findViewById(R.id.tg_drivingrecorder_layout);
		// Listeners are registered on the recorder layout that the activity finds by id, and the
		// view factory is set before the event is used.
		ve.registerListener(view);
		ve.setViewFactory(this.viewFactory);
	    // The event is added as a sub-action of the current view event before doRefreshView runs,
	    // so by the time of the refresh it is already registered and has its factory.
	    act.getCurrViewEvent().addSubViewAction(ve);
		ve.doRefreshView(this.viewPara);
	}
	/* (non-Javadoc)
	 * @see com.ellaza.android.framework.core.view.ViewHandleAbs#back(com.ellaza.android.framework.core.view.IActivityProxy, com.ellaza.android.framework.core.view.HistoryNode)
	 */
	@Override
	public void back(IActivityProxy act, HistoryNode curHistoryNode) {
	}

	@Override
	protected Intent getIntent(IActivityProxy act) {
		return null;
	}

}
