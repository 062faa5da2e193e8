/*
 * Shows the pay module's pages by action type. show registers the event on its view, gives it the
 * factory, attaches it under the current view event and then displays the view. Type 10001 builds
 * no page: it refreshes the topmost view event with code 1000 and the new viewPara. back shows the
 * parent view of the history node's event again and gives that event back its saved viewPara.
 */
package com.ellaza.android.trybuynavi.pay.view;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.core.view.event.IViewEvent;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.pay.view.widget.IPayNetView;
import com.ellaza.android.trybuynavi.pay.view.widget.PayAlipayResultView;
import com.ellaza.android.trybuynavi.pay.view.widget.PayAlipayView;
import com.ellaza.android.trybuynavi.pay.view.widget.PayNetView;
import com.ellaza.android.trybuynavi.util.FrameHelper;

/**
 * 支付模块的界面：1003（激活）、5003（去支付）购买页；1002、3004、4002 支付结果页；
 * 1000 网站支付说明页；10001 授权已取到，交给当前的结果页。
 * 3001（支付宝刚返回，arg1 是支付宝自己的结果码）不开页面：结果页只认 0/1/3，
 * 支付宝的结论在授权更新后由 AliPayTask 发来（数据页来的经 DataAction 4003 → 1002，其它 3004）
 */
public class PayViewHandle extends ViewHandleAbs {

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
		case 1003:
		case 5003: {
			PayAlipayView view = new PayAlipayView(act.getContext());
			show(act, new PayAlipayViewEvent(tag, viewPara, act), view);
			break;
		}
		case 1002:
		case 3004:
		case 4002: {
			PayAlipayResultView view = new PayAlipayResultView(act.getContext());
			show(act, new PayAlipayResultViewEvent(tag, viewPara, act), view);
			break;
		}
		case 1000: {
			PayNetView view = new PayNetView(act.getContext());
			show(act, new NetPayViewEvent(tag, viewPara, act), view);
			break;
		}
		case 10001: {
			// Only a top event that is a ViewEventAbs is refreshed; other kinds are ignored.
			IViewEvent top = act.getCurrViewEvent().getTopViewEvent();
			if (top instanceof ViewEventAbs) {
				((ViewEventAbs) top).refreshView(1000, viewPara);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The event is registered and attached before its view is shown.
	 */
	private void show(IActivityProxy act, ViewEventAbs ve, View view) {
		ve.registerListener(view);
		ve.setViewFactory(viewFactory);
		act.getCurrViewEvent().addSubViewAction(ve);
		FrameHelper.showView(act, view);
	}

	@Override
	public void back(IActivityProxy act, HistoryNode curHistoryNode) {
		IViewEvent event = curHistoryNode.selfViewEvent;
		// Only a missing event stops the return; its parent view is shown as it is.
		if (event == null) {
			return;
		}
		FrameHelper.showView(act, event.getParentView());
		event.updateViewPara(curHistoryNode.viewPara);
	}

	/** 网站支付说明页只有返回 */
	private static class NetPayViewEvent extends ViewEventAbs {
		NetPayViewEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
			super(tag, viewPara, proxy);
		}

		@Override
		public void registerListener(View v) {
			super.registerListener(v);
			((IPayNetView) v).setOnActionListener(new IPayNetView.OnActionListener() {
				@Override
				public void onBack() {
					keyBack();
				}
			});
		}

		@Override
		public boolean keyBack() {
			goBack();
			return true;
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
}
