/*
 * Hosts three tabs (history, full list and search), each backed by its own child activity. Before
 * the tabs are built it reads CURRENT_ITEM to choose the starting tab and FROM_WHERE to set
 * ResultContainer.city_from_where, which the child activities later use to route after a choice.
 * The caller's extras are copied onto each child intent so the children see the same keys, such as
 * web_key.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;
import com.ellaza.android.statistics.MapbarExternal;

public class CityManagerActivity extends MTabActivity{

	private static final String TAG = "CityManagerActivity";
	/**
	 * Stays -1 until getFromWhere runs; Bundle.getInt then gives 0 when CURRENT_ITEM is absent.
	 */
	private int itemState = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		// Runs before the tabs are added, so city_from_where is set before any child activity
		// reads it.
		getFromWhere();
		setTitle(R.string.title_city_list);
		
		Intent   intentCityHistory = this.getIntent(this, CityHistoryActivity.class);
        Intent   intentCityAll=this.getIntent(this, CityAllActivity.class);
        Intent   intentCitySearch=this.getIntent(this, CitySearchActivity.class);
        Bundle bundle = this.getIntent().getExtras();
        
        
		// Without caller extras the child intents carry none.
		if (bundle != null) {
			intentCityHistory.putExtras(bundle);
			intentCityAll.putExtras(bundle);
			intentCitySearch.putExtras(bundle);
		}
        
		int currentTab = 0;
	    // 63 selects history (0), 64 the full list (1) and 86 search (2); any other value,
	    // including 0 for a missing key, keeps tab 0.
	    if (itemState != -1) {
            switch(itemState) {
            case 63:
                currentTab = 0;
                break;
            case 64:
                currentTab = 1;
                break;
            case 86:
            	currentTab = 2;
            default:
                break;
            }
        }     
	    	    
	    TabHost tabHost = getTabHost();
	    // Makes the TabHost measure every tab's content, not only the visible one.
	    tabHost.setMeasureAllChildren(true);
	   		
		
	   	tabHost.addTab(tabHost
					.newTabSpec("tab1")
					.setIndicator(getString(R.string.title_city_history), getResources().getDrawable(R.drawable.tab_city_history))
					.setContent(intentCityHistory));
		
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
			    .setIndicator(getString(R.string.title_city_all), getResources().getDrawable(R.drawable.tab_ctiy_all))
				.setContent(intentCityAll));
		
		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator(getString(R.string.title_city_search), getResources().getDrawable(R.drawable.tab_city_search))
				.setContent(intentCitySearch));
		// Tab indexes follow the order of the addTab calls above.
		tabHost.setCurrentTab(currentTab);
		
	}
		
	/**
	 * 获取来自哪个页面匹配应的结果
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle tmpBundle = tmpIntent.getExtras();
			if (tmpBundle != null) {
				int tmp = tmpBundle.getInt("CURRENT_ITEM");
				itemState = tmp;
				tmp = tmpBundle.getInt("FROM_WHERE");
				// A missing or zero FROM_WHERE leaves the earlier city_from_where in place.
				if (tmp != 0) {
					ResultContainer.city_from_where = tmp;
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
		// MapbarExternal gets onResume here and onPause below, as in the child activities.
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
