/*
 * Hosts a tabbed search screen with a keyword tab and, only when ResultContainer.bFullFunction is
 * true, an initials tab, starting on the tab picked by the CURRENT_ITEM launch extra. onCreate
 * reads the launch extras first, then builds the title bar, the tabs and their title styling.
 * Last, it stores the screen orientation in ResultContainer.searchKey_isVertical and passes it to
 * the embedded search screen. The back key and the title's left button both go through
 * backActivity, which uses the shared ResultContainer.search_from_where code to reopen the screen
 * that started the search.
 */
package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ellaza.android.navi.activity.MTitleTabActivity;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * 搜索
 */
public class SearchActivity extends MTitleTabActivity {

	private static final String TAG = "SearchActivity";

	/**
	 * Stays -1 only when the launching intent has no extras; otherwise getFromWhere overwrites it
	 * with CURRENT_ITEM, which reads as 0 when that key is absent.
	 */
	private int itemState = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		
		// Must run before the tab index is chosen below, because that choice reads itemState.
		getFromWhere();
		setMyTitle();

		Intent intentSearchKeyword = getIntent(this, SearchKeywordActivity.class);
		Intent intentSearchInitials = getIntent(this, SearchInitialsActivity.class);

		int currentIndex = 0;
		// Maps CURRENT_ITEM to a tab: 5 selects the keyword tab (index 0) and 3 the initials tab
		// (index 1); any other value keeps index 0.
		if (itemState != -1) {
			switch (itemState) {
				case 5:
					currentIndex = 0;
					break;
				case 3:
					currentIndex = 1;
					break;
				default:
					break;
			}
		}
		TabHost tabHost = getTabHost();
		tabHost.setMeasureAllChildren(true);
		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator(getString(R.string.title_search_keyword), null)
				.setContent(intentSearchKeyword));
		if (ResultContainer.bFullFunction) {
			tabHost.addTab(tabHost.newTabSpec("tab2")
					.setIndicator(getString(R.string.title_search_initials), null)
					.setContent(intentSearchInitials));
		} else {
			// Only one tab exists here, so the index is forced back to 0 and the tab strip is
			// hidden; otherwise CURRENT_ITEM 3 would select a tab that was never added.
			currentIndex = 0;
			TabWidget tw = tabHost.getTabWidget();
			tw.setVisibility(View.GONE);
		}

		tabHost.setCurrentTab(currentIndex);

		TabWidget tw = getTabHost().getTabWidget();
		// Makes each tab title bold and large and centres it: -1 switches on CENTER_IN_PARENT and
		// CENTER_VERTICAL, and 0 removes ALIGN_PARENT_BOTTOM. The cast assumes the title sits in a
		// RelativeLayout.
		for (int i = 0; i < tw.getTabCount(); i++) {
			View relLayout = tw.getChildTabViewAt(i);
			if (relLayout != null) {
				TextView tv = (TextView) relLayout.findViewById(android.R.id.title);
				tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				tv.setTextAppearance(this, R.style.TextAppearance_textAppearanceXLarge);
				RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) tv.getLayoutParams();
				rl.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				rl.addRule(RelativeLayout.CENTER_VERTICAL, -1);
				rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				tv.setLayoutParams(rl);
			}
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Gives only the current tab the selected colour list and every other tab the
				// normal one. The listener is registered after setCurrentTab, so it does not run
				// for the first selection.
				TabWidget tw = getTabHost().getTabWidget();
				for (int i = 0; i < tw.getTabCount(); i++) {
					View relLayout = tw.getChildTabViewAt(i);
					if (relLayout != null) {
						TextView tv = (TextView) relLayout.findViewById(android.R.id.title);
						if (i == getTabHost().getCurrentTab()) {
							tv.setTextColor(getResources().getColorStateList(R.color.selected_tab_title_color));
						} else {
							tv.setTextColor(getResources().getColorStateList(R.color.tab_title_color));
						}
					}
				}
			}
		});

		// 设置当前屏幕方向
		setCurrentViewOrientation();
	}

	/**
	 * 初始化标题
	 */
	private void setMyTitle() {
		setTitle(getResources().getString(R.string.title_search));

		setHideTopRightView(true);
		// The left title button leaves the screen the same way the back key does.
		setTopLeftViewClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
	}

	/**
	 * 得到由哪个Activity启动
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				// getInt returns 0 when the key is missing.
				int tmp = extras.getInt("CURRENT_ITEM");
				itemState = tmp;
				tmp = extras.getInt("FROM_WHERE");
				// A FROM_WHERE of 0 keeps the origin stored earlier, so reopening search without
				// this extra still returns to the earlier caller.
				if (tmp != 0) {
					ResultContainer.search_from_where = tmp;
				}
			}
		}
	}

	/**
	 * 通过了解启动本Activity的activity名来回退
	 */
	private void backActivity() {
		// Origin 1 reopens the map, 15 the function screen and 32 via-point planning; any other
		// code only finishes this screen.
		switch (ResultContainer.search_from_where) {
			case 1:
				Intent intentMap = new Intent();
				intentMap.setClass(this, MMapActivity.class);
				startActivity(intentMap);
				break;
			case 15:
				Intent intentFunction = new Intent();
				intentFunction.setClass(this, FunctionActivity.class);
				startActivity(intentFunction);
				break;
			case 32: {
				Intent intentSearch = new Intent();
				intentSearch.setClass(this, ViaPointPlanActivity.class);
				startActivity(intentSearch);
				
				finish();
				break;
			}
			default:
				break;
		}
		// Runs for every origin, just before this activity finishes.
		ResultContainer.destroy(16);
		finish();
	}

	/**
	 * 设置当前屏幕方向
	 */
	private void setCurrentViewOrientation() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// A square display, where width equals height, counts as not vertical.
		if (width < height) {
			ResultContainer.searchKey_isVertical = true;
		} else {
			ResultContainer.searchKey_isVertical = false;
		}

		// Only the two search screens are told about the orientation; any other result of
		// getCurrentActivity, including null, fails both instanceof checks and is ignored.
		Activity curAct = this.getCurrentActivity();
		if (curAct instanceof SearchKeywordActivity) {
			((SearchKeywordActivity) curAct).setViewOrientation();
		} else if (curAct instanceof SearchInitialsActivity) {
			((SearchInitialsActivity) curAct).setViewOrientation();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Orientation is recomputed after each configuration change so the embedded screen can lay
		// itself out again.
		setCurrentViewOrientation();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The key event is still passed to the superclass after backActivity has run.
				backActivity();
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();

		DebugManager.println(TAG, "====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();

		DebugManager.println(TAG, "====================onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
		DebugManager.println(TAG, "====================onResume");
	}

	@Override
	public void onRestart() {
		super.onRestart();

		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		DebugManager.println(TAG, "====================onDestroy");
	}

}
