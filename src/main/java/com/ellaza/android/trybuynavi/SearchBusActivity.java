/*
 * Hosts the bus search screen as two tabs, bus stations and bus lines, each backed by its own
 * child activity. onCreate reads the CURRENT_ITEM extra to choose the starting tab, then adds both
 * tabs with text and icons. While the screen is in the foreground it keeps
 * ResultContainer.isWheatherGet true, and onPause sets it back to false.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * 公交搜索
 */
public class SearchBusActivity extends MTabActivity {

	private static final String TAG = "SearchBusActivity";

	/**
	 * Stays -1 only when the launching intent carries no extras.
	 */
	private int itemState = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		
		getFromWhere();
		
		setTitle(R.string.title_search_bus);

		// 添加功能活动到tabHost中
		Intent intentSearchBusStation = getIntent(this, SearchBusStationActivity.class);
		Intent intentSearchBusLine = getIntent(this, SearchBusLineActivity.class);

		int currentIndex = 0;
		// 35 opens the station tab (index 0) and 36 the line tab (index 1); any other value,
		// including a missing extra read as 0, keeps tab 0.
		if (itemState != -1) {
			switch (itemState) {
				case 35:
					currentIndex = 0;
					break;
				case 36:
					currentIndex = 1;
					break;
				default:
					break;
			}
		}
		TabHost tabHost = getTabHost();

		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator(getString(R.string.title_search_bus_station), 
						getResources().getDrawable(R.drawable.ic_tab_busstop))
				.setContent(intentSearchBusStation));
		tabHost.addTab(tabHost.newTabSpec("tab2")
				.setIndicator(getString(R.string.title_search_bus_line), 
						getResources().getDrawable(R.drawable.ic_tab_busline))
				.setContent(intentSearchBusLine));

		tabHost.setCurrentTab(currentIndex);

		// The id is set after both tabs have been added.
		tabHost.setId(R.id.root_view);
	}

	/**
	 * 读取启动时传入的当前选项
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				int tmp = extras.getInt("CURRENT_ITEM");
				itemState = tmp;
			}
		}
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
		// Set before super.onResume runs; onPause clears it before super.onPause.
		ResultContainer.isWheatherGet = true;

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
		ResultContainer.isWheatherGet = false;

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
