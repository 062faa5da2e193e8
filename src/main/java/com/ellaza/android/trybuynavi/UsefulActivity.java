/*
 * Tab screen with four tabs, built in this order from intents for UsefulAddrManagerActivity,
 * MyHistoryDestActivity, MyFavoriteActivity and MyTrackActivity. Before the tabs are built,
 * getFromWhere reads the launching intent's extras. It stores CURRENT_ITEM in itemState, which the
 * switch maps to the starting tab, and copies a nonzero FROM_WHERE into
 * ResultContainer.useful_from_where. The lifecycle methods log and pass resume and pause to
 * MapbarExternal.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;
import com.ellaza.android.statistics.MapbarExternal;

public class UsefulActivity extends MTabActivity
{	
	private final static String TAG = "UsefulActivity";
	
	/**
	 * Stays -1 when the launching intent has no extras, which leaves the first tab selected.
	 */
	private int itemState = -1;
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        DebugManager.println(TAG,"====================onCreate");
        
        // Must run before the switch below, which reads itemState.
        getFromWhere();
        setTitle(R.string.title_useful);  
        
        Intent intentViewStatus = getIntent(this,UsefulAddrManagerActivity.class);
        Intent intentMyHistoryDest = getIntent(this,MyHistoryDestActivity.class);
        Intent intentMyFavorite = getIntent(this,MyFavoriteActivity.class);
        Intent intentMyTrack = getIntent(this,MyTrackActivity.class);
        int currentTab;
        
        // Mapping: 21 selects tab 1, 23 selects tab 0, 28 selects tab 2 and 29 selects tab 3. Any
        // other value keeps tab 0.
        currentTab = 0;
        if(itemState!=-1)
		{
            switch(itemState)
            {
            	case 21:
                    currentTab = 1;
                    break;
            	
            	case 23: 
                    currentTab = 0;
                    break;
                case 28:
                    currentTab = 2;
                    break;
                case 29:
                    currentTab = 3;
                    break;
            }
		}
        TabHost tabHost = getTabHost();
        // A TabHost is a FrameLayout, so this makes it measure every tab's content, not only the
        // visible one.
        tabHost.setMeasureAllChildren(true);
        
        tabHost.addTab(tabHost.newTabSpec("tab1")
                .setIndicator(getString(R.string.title_usefuladdr_manager),
                		getResources().getDrawable(R.drawable.ic_list_fun_used))
                        .setContent(intentViewStatus));
        
        tabHost.addTab(tabHost.newTabSpec("tab2")
                .setIndicator(getString(R.string.title_history),  /** 历史记录 */
                		getResources().getDrawable(R.drawable.ic_history_address))
                        .setContent(intentMyHistoryDest));
        
        tabHost.addTab(tabHost.newTabSpec("tab3")
                .setIndicator(getString(R.string.title_myfavorite),  /** 我的收藏 */
                		getResources().getDrawable(R.drawable.ic_tab_fav))
                        .setContent(intentMyFavorite));
        tabHost.addTab(tabHost.newTabSpec("tab4")
                .setIndicator(getString(R.string.title_mytrack), 
                		getResources().getDrawable(R.drawable.ic_tab_trace))
                        .setContent(intentMyTrack));
        // Must follow the addTab calls, because the index refers to tabs already added.
        tabHost.setCurrentTab(currentTab);
    }
	
	private void getFromWhere()
	{
		Intent tmpIntent = getIntent();
		if(tmpIntent!=null)
		{
			Bundle bundle = tmpIntent.getExtras();
			if(bundle!=null)
			{
				/*从哪里跳转过来*/
				int tmp = bundle.getInt("CURRENT_ITEM");
				// Bundle.getInt returns 0 for a missing key, so itemState becomes 0 whenever
				// extras exist without CURRENT_ITEM. 0 falls through the switch to the first tab.
				itemState = tmp;
				
				tmp = bundle.getInt("FROM_WHERE");
				// A missing or zero FROM_WHERE leaves the previous
				// ResultContainer.useful_from_where unchanged.
				if(tmp != 0)
				{
					ResultContainer.useful_from_where = tmp;
				}
			}
		}
	}
	
 	@Override
    public void onStart()
	{
        super.onStart();
        DebugManager.println(TAG,"====================onStart");
    }
    
    @Override
    public void onStop()
	{
        super.onStop();
        DebugManager.println(TAG,"====================onStop");
    }
    
    @Override
    public void onResume()
	{
        super.onResume();
        MapbarExternal.onResume(this);
        DebugManager.println(TAG,"====================onResume");
    }
	
	@Override
    public void onRestart()
	{
        super.onRestart();
        DebugManager.println(TAG,"====================onReStart");
    }
	
	@Override
    public void onPause()
	{
        super.onPause();
        MapbarExternal.onPause(this);
        DebugManager.println(TAG,"====================onPause");
    }

	@Override
    public void onDestroy()
	{
		super.onDestroy();
		DebugManager.println(TAG,"====================onDestroy");
	}
	
}
