/*
 * Hosts three traffic tabs, for settings, search and city opening, each running its own activity.
 * onCreate first reads the caller's CURRENT_ITEM and FROM_WHERE extras. It uses CURRENT_ITEM to
 * choose the starting tab and stores a non-zero FROM_WHERE in
 * ResultContainer.online_service_from_where.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * 路况
 */
public class TMCManagerActivity extends MTabActivity {

	/** Log标签 */
	private static final String TAG = "TMCManagerActivity";
	/**
	 * Value of the CURRENT_ITEM extra, or -1 when the intent has no extras.
	 */
	private int itemState = -1;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		getFromWhere();

		setTitle(R.string.title_tmc);

		Intent intentSetting = getIntent(this, TMCSettingActivity.class);
		Intent intentMSearch = getIntent(this, TMCSearchActivity.class);
		Intent intentCityOpen = getIntent(this, TMCCityActivity.class);

		int currentTab = 0;
		// CURRENT_ITEM values 48, 49 and 50 pick tabs 0, 1 and 2, and 48 also passes ITEM_STATE 2
		// to the settings tab. Any other value starts on tab 0. The extra is added before the
		// intents are attached to the tabs.
		if (itemState != -1) {
			switch (itemState) {
			case 48:
				intentSetting.putExtra("ITEM_STATE", 2);
				currentTab = 0;
				break;
			case 49:
				currentTab = 1;
				break;
			case 50:
				currentTab = 2;
				break;
			default:
				break;
			}
		}

		final TabHost tabHost = getTabHost();
		// Tabs are added in this order, so their indices are the 0, 1 and 2 that currentTab uses.
		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(getString(R.string.title_tmc_setting),
						getResources().getDrawable(R.drawable.ic_tab_tmc_set))
				.setContent(intentSetting));
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(getString(R.string.title_tmc_search),
						getResources().getDrawable(R.drawable.ic_tab_tmc_search))
				.setContent(intentMSearch));
		
		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator(getString(R.string.title_tmc_open),
						getResources().getDrawable(R.drawable.ic_tab_tmc_open))
				.setContent(intentCityOpen));

		tabHost.setCurrentTab(currentTab);
	}

	/**
	 * 获取上一个Activity的信息
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();

			if (extras != null) {
				// getInt yields 0 for a missing key, which falls to the default case and opens tab
				// 0.
				itemState = extras.getInt("CURRENT_ITEM");
				int mWhere = extras.getInt("FROM_WHERE");
				if (mWhere != 0) {
					ResultContainer.online_service_from_where = mWhere;
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}

	/** {@inheritDoc} */
	protected void onPause() {
		super.onPause();
		 MapbarExternal.onPause(this);
	}
}
