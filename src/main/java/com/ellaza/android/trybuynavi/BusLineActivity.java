/*
 * Hosts a two-tab screen for a bus line: a detail tab and a via-station list tab, each filled by
 * its own activity intent. In onCreate, getFromWhere reads the launching intent's extras first, so
 * the item code it stores can choose which tab opens. Any nonzero origin code it finds is saved in
 * shared ResultContainer state for other screens to read. The remaining lifecycle callbacks only
 * log, and onResume and onPause also report to MapbarExternal.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;
import com.ellaza.android.statistics.MapbarExternal;

public class BusLineActivity extends MTabActivity 
{
	private static final String TAG = "BusLineActivity";
	/**
	 * Stays -1 only when the intent carries no extras; a bundle without CURRENT_ITEM yields 0 from
	 * getInt, which matches no case and leaves the first tab selected.
	 */
	private int itemState = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		
		// 获取传递过来的值
		getFromWhere();
		
		TabHost.TabSpec spect1;
		TabHost.TabSpec spect2;
		Intent intentBusLineDetail = getIntent(this, BusLineDetailActivity.class);
		Intent intentViaStationList= getIntent(this, ViaStationListActivity.class);
		// Item 88 opens the detail tab and 89 the via-station tab; any other value keeps tab 0.
		int tab_index = 0;
		if (itemState != -1)
		{
			switch (itemState) 
			{
				case 88 :
					tab_index = 0 ;
					break;
				case 89 :
					tab_index = 1 ;
					break ;
			}
		}
		
		TabHost tabHost = getTabHost();
		tabHost.setMeasureAllChildren(true);
		
		spect1 = tabHost.newTabSpec("tab1").setIndicator(getString(R.string.title_busline_detail), 
				getResources().getDrawable(R.drawable.tab_busline_info)).setContent(intentBusLineDetail);
		tabHost.addTab(spect1);
		spect2 = tabHost.newTabSpec("tab2").setIndicator(getString(R.string.title_busline_viastation), 
				getResources().getDrawable(R.drawable.tab_busline_via)).setContent(intentViaStationList);
		tabHost.addTab(spect2);
		
		// Must run after both addTab calls, since index 1 exists only once the second tab is
		// added.
		tabHost.setCurrentTab(tab_index);
	}

	/**
	 * 获取上一个Activity中传递过来的值
	 */
	private void getFromWhere()
	{
		Intent tmpIntent = getIntent();
		if (tmpIntent != null)
		{
			Bundle bud = tmpIntent.getExtras();
			if (bud != null)
			{
				int tmp ;
				tmp = bud.getInt("CURRENT_ITEM");
				this.itemState = tmp;
				
				tmp = bud.getInt("FROM_WHERE");
				// Zero, which getInt returns when FROM_WHERE is absent, leaves the origin already
				// held in ResultContainer untouched.
				if (tmp != 0)
				{
					ResultContainer.busLine_from_where = tmp;
				}
			}
		}
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();

		DebugManager.println(TAG, "====================onStart");
	}

	@Override
	public void onStop() 
	{
		super.onStop();

		DebugManager.println(TAG, "====================onStop");
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		MapbarExternal.onResume(this);

		DebugManager.println(TAG, "====================onResume");
	}
	

	@Override
	public void onRestart() 
	{
		super.onRestart();
		
		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		MapbarExternal.onPause(this);

		DebugManager.println(TAG, "====================onPause");
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();

		DebugManager.println(TAG, "====================onDestroy");
	}
	
	
}
