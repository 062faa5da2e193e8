/*
 * Shows the option module's pages in the shared area, keyed by the action type in viewPara.
 * switchView first sends the two refresh action types to the most recently opened detail page,
 * without building any view. For every other type, the factory builds the view and a matching view
 * event binds to it. That event is attached under the current view event, and the view is then
 * shown. detailViewEvent is the state shared between switchView and back: opening a detail page
 * sets it, and back restores it, so later refreshes reach the page on screen.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.core.view.event.IViewEvent;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.option.view.widget.OptionMainWebView;
import com.ellaza.android.trybuynavi.tachograph.view.TGViewEvent;
import com.ellaza.android.trybuynavi.util.FrameHelper;

/**
 * 选项模块的界面：按actionType用OptionViewFactory生成界面，交给对应的界面事件，显示在公共区域
 */
public class OptionViewHandle extends ViewHandleAbs {

	/** 最近打开的详情页，POI检索和逆地理的结果交给它 */
	private OptionDetailViewEvent detailViewEvent;

	@Override
	public void init() {
		// switchView calls viewFactory.createView, so the factory must exist before the first
		// switchView.
		viewFactory = new OptionViewFactory();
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
		// If no detail page has been opened yet, these refreshes are dropped.
		case OptionAction.REFRESH_OPTION_DETAIL_ACTION:
		case OptionAction.REFRESH_POI_ACTION:
			if (detailViewEvent != null) {
				detailViewEvent.doRefreshView(viewPara);
			}
			return;
		default:
			break;
		}
		// A null view means the factory does not handle this type, and nothing is shown.
		View v = viewFactory.createView(act.getContext(), viewPara);
		if (v == null) {
			return;
		}
		// ve stays null for any type not listed below, and the method then returns without showing
		// the view.
		ViewEventAbs ve = null;
		switch (viewPara.actionType) {
		case 1073741915:// 选项主界面
			ve = new OptionMainTabViewEvent(tag, viewPara, act);
			ve.registerListener(v);
			break;
		case 1:// 常用地址
		case 2:// 历史目的地
		case 3:// 收藏
			OptionHistoryEvent history = new OptionHistoryEvent(tag, viewPara, act);
			history.registerListener(v);
			// Type 1 shows frequent addresses, type 2 destination history, and anything else here
			// (type 3) favourites, each with viewPara's object as its data.
			history.setViewData(viewPara.actionType == 1 ? OPTION_VIEW_TYPE.option_ofen_address
					: viewPara.actionType == 2 ? OPTION_VIEW_TYPE.option_destination_history
							: OPTION_VIEW_TYPE.option_user_favorite, viewPara.getObj());
			ve = history;
			break;
		case 8:// 帮助说明
		case 80:// 图标说明
			OptionHelpInfoEvent help = new OptionHelpInfoEvent(tag, viewPara, act);
			help.registerListener(v);
			help.setViewData(viewPara.actionType == 8 ? OPTION_VIEW_TYPE.option_help_info
					: OPTION_VIEW_TYPE.option_icon_explain, null);
			ve = help;
			break;
		case 9:// 版本信息：只有标题和返回
			ve = new OptionDisclaimerAndVoiceCommandsEvent(tag, viewPara, act);
			ve.registerListener(v);
			((OptionTopView) v.findViewById(R.id.option_top_layout)).setTopView(OPTION_VIEW_TYPE.option_version_info,
					false);
			break;
		case 81:// 免责声明
		case 82:// 语音命令
			OptionDisclaimerAndVoiceCommandsEvent disclaimer = new OptionDisclaimerAndVoiceCommandsEvent(tag,
					viewPara, act);
			disclaimer.registerListener(v);
			disclaimer.setViewData(viewPara.actionType == 81 ? OPTION_VIEW_TYPE.option_disclaimer
					: OPTION_VIEW_TYPE.option_voice_command, null);
			ve = disclaimer;
			break;
		case 15:// 应用推荐（OptionMainWebView.WEBVIEW_TYPE为9时是用户协议，用过即复原）：网页，地址在ViewPara里
		case 17:// 新功能介绍：引导页，左右滑动翻页
		case 1024:// 存储卡设置
			ve = new OptionDisclaimerAndVoiceCommandsEvent(tag, viewPara, act);
			ve.registerListener(v);
			// The static WEBVIEW_TYPE is read only for type 15 and is then reset to 0 in all three
			// cases, so it applies to one page only. For example, a value of 9 gives the
			// user-agreement title, and any other value gives the app-suggestion title.
			int web = viewPara.actionType == 15 ? OptionMainWebView.WEBVIEW_TYPE : 0;
			OptionMainWebView.WEBVIEW_TYPE = 0;
			((OptionTopView) v.findViewById(R.id.option_top_layout)).setTopView(viewPara.actionType == 15
					? (web == 9 ? R.string.option_user_protocol_title : R.string.option_app_suggest_title)
					: viewPara.actionType == 17 ? R.string.option_new_feature_title : R.string.option_sdcard_title, 0);
			// The page loads a URL only when the object is a String; otherwise the web view is
			// left as created.
			if (viewPara.actionType == 15 && viewPara.getObj() instanceof String) {
				((WebView) v.findViewById(R.id.option_webview_page)).loadUrl((String) viewPara.getObj());
			} else if (viewPara.actionType == 17) {
				flipBySwipe((ViewFlipper) v.findViewById(R.id.ahd_flipper));
			}
			break;
		case 10:// 系统设置
			ve = new SystemSettingViewEvent(tag, viewPara, act);
			ve.registerListener(v);
			break;
		case 98:// 行车记录仪设置
			ve = new TGViewEvent(tag, viewPara, act);
			ve.registerListener(v);
			// This event is filled from the same viewPara at once, before it is shown.
			ve.doRefreshView(viewPara);
			break;
		case 99:// GPS轨迹
			ve = new OptionGpsTraceEvent(tag, viewPara, act);
			ve.registerListener(v);
			break;
		case 8125:// 手机安全
			QihoSuggestViewEvent qh = new QihoSuggestViewEvent(tag, viewPara, act);
			qh.registerListener(v);
			qh.setQhData(null, viewPara.getObj());
			ve = qh;
			break;
		case 1073741846:// POI详情
		case 1073741844:
		case 1073741845:
			// Each new detail page replaces the previous one as the target of refresh actions.
			// Type 1073741846 shows detail info; the other two show destination info.
			detailViewEvent = new OptionDetailViewEvent(tag, viewPara, act);
			detailViewEvent.registerListener(v);
			detailViewEvent.setViewData(viewPara.actionType == 1073741846 ? OPTION_VIEW_TYPE.option_detail_info
					: OPTION_VIEW_TYPE.option_destination_info, viewPara.getObj());
			ve = detailViewEvent;
			break;
		default:
			break;
		}
		if (ve == null) {
			return;
		}
		ve.setViewFactory(viewFactory);
		// The event is registered under the current view event before its view is shown.
		act.getCurrViewEvent().addSubViewAction(ve);
		FrameHelper.showView(act, v);
	}

	/** 引导页同地图上的引导（AhdGuideView）：向左滑下一页，向右滑上一页 */
	private void flipBySwipe(final ViewFlipper flipper) {
		// ACTION_DOWN stores x, and ACTION_UP compares against it. For example, down at 300 and up
		// at 100 is a leftward swipe and shows the next page, unless the last child is already
		// shown. Equal x does nothing.
		flipper.setOnTouchListener(new View.OnTouchListener() {
			private float startX;

			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getX() > startX && flipper.getDisplayedChild() > 0) {
						flipper.showPrevious();
					} else if (event.getX() < startX && flipper.getDisplayedChild() < flipper.getChildCount() - 1) {
						flipper.showNext();
					}
				}
				// Every touch is consumed; without consuming ACTION_DOWN, the listener would not
				// receive the matching ACTION_UP.
				return true;
			}
		});
	}

	@Override
	public void back(IActivityProxy act, HistoryNode curHistoryNode) {
		IViewEvent event = curHistoryNode.selfViewEvent;
		// There is nothing to return to without an event and its parent view.
		if (event == null || event.getParentView() == null) {
			return;
		}
		FrameHelper.showView(act, event.getParentView());
		// The saved viewPara is applied only when the history node has one.
		if (curHistoryNode.viewPara != null) {
			event.updateViewPara(curHistoryNode.viewPara);
		}
		// This restores the refresh target to the detail page being returned to.
		if (event instanceof OptionDetailViewEvent) {
			detailViewEvent = (OptionDetailViewEvent) event;
		}
		if (event instanceof ViewEventAbs) {
			((ViewEventAbs) event).refreshView(viewPara != null ? viewPara.actionType : 0, viewPara);
		}
	}
}
