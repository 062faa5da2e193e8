/*
 * Adds a top toolbar to the map with a search button and a voice button. Clicks become actions
 * sent through the ViewEventAbs set from outside, and a search click also reports an external
 * statistics event that depends on whether a route exists and GPS has a fix. NaviManager view
 * events hide the bar or show it only when no route exists. On an orientation event the bar
 * measures sibling views in its parent to set the voice button's right margin.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.naviengine.NaviData;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.autovoice.action.AutoVoiceAction;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.search.action.SearchAction;
import com.ellaza.android.trybuynavi.util.Utility;

public class MapTopToolsBar extends LinearLayout implements
		View.OnClickListener, NaviViewEvents, NaviManager.NaviDataChange {
	private Context mContext;
	private View map_topToolsbar;
	private View topToolsSearch;
	/**
	 * Must be set through setViewEvent before any button is clicked; both click handlers use it
	 * without a null check.
	 */
	private ViewEventAbs mViewEvent;
	private ImageButton topToolsVoice;

	public MapTopToolsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	public MapTopToolsBar(Context context) {
		super(context);
	}

	/**
	 * Inflates the toolbar layout, wires both buttons to this listener and registers for
	 * navigation view events.
	 */
	private void initView(Context context) {
		this.mContext = context;
		map_topToolsbar = LayoutInflater.from(mContext).inflate(
				R.layout.map_top_toolsbar, null);

		// 调点击事件
		this.topToolsSearch = map_topToolsbar.findViewById(R.id.imbtn_topsearch);
		topToolsSearch.setOnClickListener(this);

		this.topToolsVoice = (ImageButton) map_topToolsbar
				.findViewById(R.id.imbtn_voice);
		topToolsVoice.setOnClickListener(this);

		// 添加监听
		NaviManager.getNaviManager().addNaviViewControllers(this);
		addView(map_topToolsbar);
	}

	public void setViewEvent(ViewEventAbs viewEvent) {
		this.mViewEvent = viewEvent;
	}

	/**
	 * Opens the search page with action type 10001 and pushes it onto the history.
	 */
	private void startSearch() {
		// 打开搜索页
		ViewPara para = new ViewPara();
		NaviApplication application = (NaviApplication) this.mContext
				.getApplicationContext();
		application.getCenterPoi();
		para.actionType = 10001;
		mViewEvent.sendActionAndPushHistory(para, SearchAction.class);

		// With a route, external statistics are paused under the map activity's name and a search
		// event is counted only once GPS has a fix. Without a route, a different search event is
		// counted.
		if (NaviManager.getNaviManager().getNaviController().isRouteExist()) {
			// 有路线时,外部统计暂停
			MapbarExternal.onPause(mContext,
					"com.ellaza.android.trybuynavi.MapNaviFirstActivity");
			if (NaviManager.getNaviManager().isGpsLocationed()) {
				MapbarExternal.onEvent(mContext, "search_event",
						"\u5bfc\u822a\u65f6\u70b9\u51fb\u641c\u7d22");
			}
		} else {
			MapbarExternal.onEvent(mContext, "search_event", "\u70b9\u51fb\u9876\u90e8\u641c\u7d22");
		}
	}

	private void startAutoVoice() {
		// 打开语音识别
		ViewPara ap = new ViewPara();
		ap.actionType = 1;
		mViewEvent.sendActionAndPushHistory(ap, AutoVoiceAction.class);
	}

	/**
	 * @param relativeRightLength
	 *            : 设置右工具栏偏移
	 */
	private void setRelativeToolsLength(int relativeRightLength) {
		// The voice button must sit in a RelativeLayout; setLayoutParams makes the new right
		// margin take effect.
		RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) topToolsVoice
				.getLayoutParams();
		viewParams.rightMargin = relativeRightLength;
		topToolsVoice.setLayoutParams(viewParams);
	}

	public void setNormalToolsLength() {
		final Configuration configuration = mContext.getResources()
				.getConfiguration();
		// Same orientation choice as event 19, for callers that need the layout set outside the
		// event flow.
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			switchViewStype(2); // 设置竖屏正常工具栏
		} else {
			switchViewStype(1); // 设置横屏正常工具栏
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imbtn_voice:
			// 语音识别
			startAutoVoice();
			break;
		case R.id.imbtn_topsearch:
			startSearch();
			break;

		}
	}

	@Override
	public void onNaviViewChangeEvent(int event, Object data) {
		switch (event) {
		// Events 1, 4, 7, 14 and 15 all hide the bar.
		case 1:
			setVisibility(View.GONE);
			break;
		case 4:
			setVisibility(View.GONE);
			break;
		case 5:
			// Events 5 and 6 both end with the bar hidden while a route exists and shown
			// otherwise.
			if (NaviManager.getNaviManager().getNaviController().isRouteExist()) {
				setVisibility(View.GONE);
			} else {
				setVisibility(View.VISIBLE);
			}
			break;
		case 6:
			if (!NaviManager.getNaviManager().getNaviController().isRouteExist()) {
				setVisibility(View.VISIBLE);
			} else {
				setVisibility(View.GONE);
			}
			break;
		case 7:
			setVisibility(View.GONE);
			break;
		case 14:
			setVisibility(View.GONE);
			break;
		case 15:
			setVisibility(View.GONE);
			break;
		case 19:
			// 屏幕方向变化时按当前方向调整工具栏
			final Configuration config = mContext.getResources()
					.getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				switchViewStype(2);
			} else {
				switchViewStype(1);
			}
			break;
		}
	}

	/**
	 * @param orType
	 *            :1：横屏；2：竖屏
	 */
	private void switchViewStype(int orType) {
		// 根据linear layout的大小来设置 relative layout
		ViewGroup bar_group = (ViewGroup) getParent();
		// The parent must be a ViewGroup holding fl_toolsbar and bottombar_btn_group. measure(0,
		// 0) passes UNSPECIFIED specs, so each view reports the size it wants rather than a
		// laid-out size.
		View toolsBar = bar_group.findViewById(R.id.fl_toolsbar);
		toolsBar.measure(0, 0);
		int width = toolsBar.getMeasuredWidth();

		// 获取底部按钮组的大小，这里根据宽和高取小
		View bottomBar = bar_group.findViewById(R.id.bottombar_btn_group);
		bottomBar.measure(0, 0);
		int bottomWidth = bottomBar.getMeasuredWidth();
		int height = bottomBar.getMeasuredHeight();
		// The smaller side of the bottom button group is used, so the value stays the same
		// whichever way the group is laid out.
		int bottomSize = Math.min(bottomWidth, height);
		// 设置工具栏的左右偏移
		switch (orType) {
		case 1:
			// In landscape the margin also clears the bottom group. For example, a tools width of
			// 60, a bottom group of 300 x 80 and dipTopx giving 20 make 80 + 60 + 20 = 160; in
			// portrait the same values give 60 + 20 = 80.
			bottomSize += width + Utility.dipTopx(mContext, 10);
			setRelativeToolsLength(bottomSize);
			break;
		case 2:
			setRelativeToolsLength(width + Utility.dipTopx(mContext, 10));
			break;
		}
	}

	@Override
	public void onNaviDataChange(NaviData naviData) {
		
	}
}
