/*
 * Hosts two tabs, a keyword hotel search screen and a hotel browse screen, and opens on the tab
 * chosen by the launching intent's extras. onCreate calls getFromWhere before building the tabs,
 * so itemState is already set when setCurrentTab runs. A nonzero FROM_WHERE extra is copied into
 * the shared ResultContainer for other screens to read. onResume and onPause forward to the
 * statistics hooks and set or clear a shared ResultContainer flag.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * 描述当前类的功能：酒店预订界面
 */
public class OnlineHotelBookActivity extends MTabActivity {

	/** The Constant TAG. */
	private final static String TAG = "HotelBookActivity";

	/** 启动时指定的当前项. */
	private int itemState = -1;

	/* (non-Javadoc)
	 * @see android.app.ActivityGroup#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DebugManager.println(TAG, "====================onCreate");
		// Must run before the tab index is worked out below, because it fills itemState from the
		// intent extras.
		getFromWhere();
		// 设置标题
		setTitle(R.string.title_hotelbook);

		Intent intentSearchKeyword = getIntent(this,
				OnlineHotelSearchActivity.class);
		Intent intentSearchInitials = getIntent(this,
				OnlineHotelBrowseActivity.class);

		int currentTab = 0;

		// itemState stays -1 when the intent has no extras, and it becomes 0 when extras exist
		// without CURRENT_ITEM. The 0 case matches no switch case, so it also keeps tab 0. For
		// example, CURRENT_ITEM 60 opens the browse tab at index 1.
		if (itemState == -1) {
			currentTab = 0;
		} else {
			switch (itemState) {
			case 59:
				currentTab = 0;
				break;
			case 60:
				currentTab = 1;
				break;
			}
		}

		// 设置TabHost。
		TabHost tabHost = getTabHost();
		/* 测量所有标签内视图，而不仅是当前可见的视图 */
		tabHost.setMeasureAllChildren(true);

		// Tabs are added in index order, so index 0 is the search screen and index 1 the browse
		// screen, matching the values given to currentTab.
		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(
						getString(R.string.title_hotelbook_search),
						getResources().getDrawable(
								R.drawable.ic_detail_url))
				.setContent(intentSearchKeyword));
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(
						getString(R.string.title_hotelbook_browse),
						getResources().getDrawable(
								R.drawable.ic_detail_url))
				.setContent(intentSearchInitials));
		tabHost.setCurrentTab(currentTab);
	}

	/**
	 * 得到当前Activity的来源及要显示的项。
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				// Bundle.getInt returns 0 when the key is missing.
				int tmp = extras.getInt("CURRENT_ITEM");
				itemState = tmp;
				tmp = extras.getInt("FROM_WHERE");
				// A zero FROM_WHERE, which includes a missing one, leaves the earlier shared value
				// in place instead of overwriting it.
				if (tmp != 0) {
					ResultContainer.hotel_from_where = tmp;
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();

		DebugManager.println(TAG, "====================onStart");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();

		DebugManager.println(TAG, "====================onStop");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	public void onRestart() {
		super.onRestart();

		DebugManager.println(TAG, "====================onReStart");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		DebugManager.println(TAG, "====================onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		// Paired with onResume, which sets the flag back to true.
		ResultContainer.isWheatherGet = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
		ResultContainer.isWheatherGet = true;
	}

}
