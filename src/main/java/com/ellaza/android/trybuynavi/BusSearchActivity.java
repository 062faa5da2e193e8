/*
 * Hosts a three-tab bus route search screen, each tab filled by its own activity intent. onCreate
 * first runs getFromWhere, which stores the CURRENT_ITEM extra for tab selection. It also copies
 * any nonzero FROM_WHERE into ResultContainer.bus_search_from_where. The other lifecycle callbacks
 * only log, and onResume and onPause also call MapbarExternal.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;
import com.ellaza.android.statistics.MapbarExternal;

public class BusSearchActivity extends MTabActivity {
	private static String TAG = "BusSearchActivity";
	/**
	 * Stays -1 only when the intent has no extras; a missing CURRENT_ITEM key yields 0 from
	 * getInt, which selects the first tab.
	 */
	int itemState = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		// 获取传递过来的值
		getFromWhere();

		Intent intent1 = this.getIntent(this, BusChangeActivity.class);
		Intent intent2 = this.getIntent(this, BusChangeFastArriveActivity.class);
		Intent intent3 = this.getIntent(this, BusChangeLessFootActivity.class);

		// Item 39 selects the first tab, 95 the second and 96 the third; anything else keeps tab
		// 0.
		int tab_index = 0;
		if (itemState != -1) {
			switch (itemState) {
			case 39:
				tab_index = 0;
				break;
			case 95:
				tab_index = 1;
				break;
			case 96:
				tab_index = 2;
				break;
			}
		}

		TabHost tabs = getTabHost();
		tabs.setMeasureAllChildren(true);

		tabs.addTab(tabs.newTabSpec("tab1")
				.setIndicator(getString(R.string.menu_text_lesschange),
						getResources().getDrawable(R.drawable.ic_menu_bylesschange))
				.setContent(intent1));

		tabs.addTab(tabs.newTabSpec("tab2")
				.setIndicator(getString(R.string.menu_text_fastarrive),
						getResources().getDrawable(R.drawable.ic_menu_byfastarrive))
				.setContent(intent2));
		
		tabs.addTab(tabs.newTabSpec("tab3")
				.setIndicator(getString(R.string.menu_text_lessfoot),
						getResources().getDrawable(R.drawable.ic_menu_bylessfoot))
				.setContent(intent3));

		// Runs after all three tabs are added, so indexes 1 and 2 exist.
		tabs.setCurrentTab(tab_index);
	}

	/**
	 * 获取上一个Activity中传递过来的值
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle bud = tmpIntent.getExtras();
			if (bud != null) {
				int tmp;
				tmp = bud.getInt("CURRENT_ITEM");
				this.itemState = tmp;

				tmp = bud.getInt("FROM_WHERE");
				// A zero value keeps whatever origin ResultContainer already holds.
				if (tmp != 0) {
					ResultContainer.bus_search_from_where = tmp;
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
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}

}
