/*
 * Shows a tab screen with favorites as the first tab and tracks as the second. onCreate reads
 * CURRENT_ITEM from the launching intent to pick the starting tab, then adds both tabs with their
 * icons. The other lifecycle methods log through DebugManager; onResume and onPause also notify
 * MapbarExternal.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTabActivity;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * 描述:我的收藏Activity
 */
public class FavoriteActivity extends MTabActivity {
	private static final String TAG = "FavoriteActivity";
	/**
	 * Holds the CURRENT_ITEM value; -1 means no extras were passed.
	 */
	private int itemState = -1;//CURRENT_ITEM
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugManager.println(TAG, "====================onCreate");
        //得到来自哪个Activity
        getFromWhere();
        setTitle(R.string.title_favorite_manager);
        Intent intentMyFavorite = getIntent(this, MyFavoriteActivity.class) ;  
        Intent intentMyTrack = getIntent(this, MyTrackActivity.class) ;  
        // Defaults to the favorites tab. 28 selects tab 0 and 29 selects tab 1; any other value
        // keeps tab 0. For example, CURRENT_ITEM 29 opens tracks.
        int currentTab = 0;
        if (itemState != -1) {
	        switch (itemState) {
			case 28:
				currentTab=0;
				break;
			case 29:
				currentTab=1;
				break;
			}
        }
        // Tab order matters: index 0 is favorites and index 1 is tracks, matching currentTab
        // above.
        TabHost tabHost = getTabHost();  
        tabHost.addTab(tabHost  
                        .newTabSpec("tab1")  
                        .setIndicator(getString(R.string.title_myfavorite),  
                        		getResources().getDrawable(R.drawable.ic_tab_fav))  
                        .setContent(intentMyFavorite));
        tabHost.addTab(tabHost  
                        .newTabSpec("tab3")  
                        .setIndicator(getString(R.string.title_mytrack),  
                        		getResources().getDrawable(R.drawable.ic_tab_trace))  
                        .setContent(intentMyTrack));
        tabHost.setCurrentTab(currentTab); 
    }
    
    /**
	 * 描述:得到要显示的选项卡
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			// 得到上一个Activity那里传来的Bundle对象
			if (extras != null) {
				int tmp = -1;
				// Bundle.getInt returns 0 for a missing key, so an intent with extras but no
				// CURRENT_ITEM stores 0. That value still falls through to tab 0.
				tmp =extras.getInt("CURRENT_ITEM");
				if(tmp != -1){
					itemState = tmp;
				}
			}
		}
	}
	
	public void onStart(){
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}
	
	public void onStop(){
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}
    
    public void onResume(){//出现或者回到前台
    	super.onResume();
    	MapbarExternal.onResume(this);
    	DebugManager.println(TAG, "====================onResume");
    }
    
    public void onRestart(){//从停止状态重新回到前台
    	super.onRestart();
    	DebugManager.println(TAG, "====================onReStart");
    }
    
    public void onPause(){//离开或者是切换状态
    	super.onPause();
    	MapbarExternal.onPause(this);
    	DebugManager.println(TAG, "====================onPause");
    }
    
    public void onDestroy(){//退出
    	super.onDestroy();
    	DebugManager.println(TAG, "====================onDestroy");
    }
}
