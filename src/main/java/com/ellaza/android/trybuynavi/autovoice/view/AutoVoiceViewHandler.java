/*
 * Manages the voice screen inside the framework's view history. For actionType 1, switchView
 * builds the view through AutoVoiceViewFactory, binds it to a new AutoViewEvent and registers that
 * event as a sub view action. It then places the view in the auto_voice_area frame. For actionType
 * 3 it hands the ViewPara to the top view event so voice POI results refresh the open voice
 * screen. Going back to a type 1 node reports a resume to MapbarExternal and hides the frame
 * through FrameHelper.
 */
package com.ellaza.android.trybuynavi.autovoice.view;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.core.view.event.IViewEvent;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.util.FrameHelper;

public class AutoVoiceViewHandler extends ViewHandleAbs {

	@Override
	public void init() {
			// switchView calls viewFactory, so init must run before switchView.
			viewFactory = new AutoVoiceViewFactory();
	}

	private ViewAnimator animator;
	@Override
	public void back(IActivityProxy act, HistoryNode curHistoryNode) {
		// Back on any other action type does nothing here.
		if (curHistoryNode.viewPara.actionType == 1) {
			MapbarExternal.onResume(act.getContext(),
					"com.ellaza.android.trybuynavi.AutoVoiceActivity");
			IViewEvent ve = curHistoryNode.selfViewEvent;
			dealBackShow(act, ve.getParentView());
		}
	}

	protected void dealBackShow(IActivityProxy proxy, View v) {
		FrameHelper.hideView(proxy);
	}

	@Override
	protected Intent getIntent(IActivityProxy act) {
		return null;
	}

	@Override
	public void pretreatUI(IActivityProxy act) {
	}

	@Override
	public void switchView(IActivityProxy act) {
		if (viewPara.actionType == 1) {
			MapbarExternal.onResume(act.getContext(),
					"com.ellaza.android.trybuynavi.AutoVoiceActivity");
			View v = viewFactory.createView(act.getContext(), viewPara);
			// The listener, the factory and the sub view registration are all set up before the
			// view is shown. The event receives putData only after the view is in the frame.
			IViewEvent ve = new AutoViewEvent(tag, viewPara, act);
			ve.registerListener(v);
			ve.setViewFactory(viewFactory);
			act.getCurrViewEvent().addSubViewAction(ve);
			showView(act, v);
			ve.putData(null);
		} else if (viewPara.actionType == 3) {
			// 语音POI检索的结果交给语音界面
			IViewEvent top = act.getCurrViewEvent().getTopViewEvent();
			// If the top event is not the voice screen, type 3 results are dropped without effect.
			if (top instanceof AutoViewEvent) {
				((AutoViewEvent) top).doRefreshView(viewPara);
			}
		}
	}

	protected void showView(IActivityProxy proxy, View v) {
		FrameLayout parentView = (FrameLayout) proxy
				.findViewById(R.id.auto_voice_area);
		parentView.setVisibility(View.VISIBLE);
		// Clearing first means the frame holds only one voice view at a time, even when type 1 is
		// switched to repeatedly.
		parentView.removeAllViews();
		parentView.addView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// swallow touches so they do not reach views underneath
		parentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
}
