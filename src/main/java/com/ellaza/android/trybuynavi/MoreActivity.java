/*
 * Builds a two-tab screen, one tab for MoreServicesActivity and one for PersonalCentreActivity,
 * and picks the starting tab from the CURRENT_ITEM extra. getFromWhere must run before the tab is
 * chosen because it fills itemState. It also stores a non-zero FROM_WHERE in the shared
 * ResultContainer.more_from_where. The lifecycle callbacks log each step, and resume and pause
 * also report to the statistics helper.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * 更多
 *
 */
public class MoreActivity extends MTabActivity{
	
	private static final String TAG = "MoreActivity";
	
	/**
	 * Stays -1 only without extras; getInt returns 0 for a missing key, which also leads to the
	 * first tab.
	 */
	private int itemState = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DebugManager.println(TAG, "====================onCreate");
		
		getFromWhere();
		
		setTitle(R.string.title_more);
		
		Intent intentMoreServices = getIntent(this,MoreServicesActivity.class);
		Intent intentPersonalCentre = getIntent(this,PersonalCentreActivity.class);
		
		int currentTab = 0;
		// 82 selects the first tab, 83 the second; any other value keeps the first.
		if (itemState != -1) {
			switch (itemState) {
			case 82: // 生活服务
				currentTab = 0;
				break;
			case 83: // 个人中心
				currentTab = 1;
				break;
			}
		}
		
		TabHost tabHost = getTabHost();
		// Makes the tab content area size to its largest child rather than only the visible one.
		tabHost.setMeasureAllChildren(true);
		
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.title_more_lifeservices),
				getResources().getDrawable(R.drawable.ic_detail_url)).setContent(intentMoreServices));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getString(R.string.title_more_personalcentre),
				getResources().getDrawable(R.drawable.ic_detail_url)).setContent(intentPersonalCentre));
		
		tabHost.setCurrentTab(currentTab);

	}
	
	/**
	 * 获得传递过来的参数
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();

		if (tmpIntent != null) {
			Bundle tmpBundle = tmpIntent.getExtras();
			if (tmpBundle != null) {
				itemState = tmpBundle.getInt("CURRENT_ITEM");

				int tmpFrom = tmpBundle.getInt("FROM_WHERE");
				// A missing or zero value leaves the earlier shared value in place.
				if (tmpFrom != 0) {
					ResultContainer.more_from_where = tmpFrom;
				}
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
		
		DebugManager.println(TAG, "====================onPause");
		MapbarExternal.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		DebugManager.println(TAG, "====================onDestroy");
	}

}
