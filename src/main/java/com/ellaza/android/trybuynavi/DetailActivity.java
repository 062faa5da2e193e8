/*
 * Shows the details of the current result as tabs. The address tab is always present. A second tab
 * shows the description, or the related station list when searchType is above 0. A photo tab
 * appears only when a photo path exists. The starting tab comes from the CURRENT_ITEM extra. The
 * static mTabActivity holds the live instance so the static onCreate() can jump back to the first
 * tab. Lifecycle callbacks log through DebugManager, and resume and pause also call the statistics
 * hooks.
 */
package com.ellaza.android.trybuynavi;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.ellaza.android.navi.activity.MTabActivity;
import com.ellaza.android.statistics.MapbarExternal;

public class DetailActivity extends MTabActivity{

	private static TabActivity mTabActivity;
	private int itemState = -1;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");	
		// Held statically for the parameterless onCreate(), and cleared in onDestroy.
		mTabActivity = this;
		getFromWhere();
		Intent intentDetailAddress  = getIntent(this, DetailAddressActivity.class);
		Intent intentDetailIntroduction  = getIntent(this, DetailIntroductionActivity.class);
		Intent intentPhoto         = getIntent(this, DetailPhotoActivity.class);
		int currentTab = 0 ; 
		
		// Select the initial tab from the item the caller passed in
		if(itemState != -1){
			// 70 maps to the first tab, 71 and 89 to the second, and 79 to the third; any other
			// value keeps tab 0.
			switch(itemState){
			case 70:
				currentTab = 0 ; 
				break;
			case 71:
			case 89:
				currentTab = 1 ; 
				break;
			case 79:
				currentTab = 2 ; 
				break;
			}		
		}
		String title = getString(R.string.title_detail_description);
		Drawable d = getResources().getDrawable(R.drawable.ic_tab_introduction);
		if(ResultContainer.search_result_searchType > 0) {
			title = getString(R.string.title_busline_relatestation);
			d = getResources().getDrawable(R.drawable.tab_detail_station);
			intentDetailIntroduction = getIntent(this, ViaStationListActivity.class);
		}
		TabHost tabHost = getTabHost();
		// Measures the content of every tab, not only the visible one.
		tabHost.setMeasureAllChildren(true);
		//Tab 1     		
		tabHost.addTab(tabHost.newTabSpec("tab1")  
				.setIndicator(getString(R.string.title_detail_address), 
						getResources().getDrawable(R.drawable.ic_tab_address))  
						.setContent(intentDetailAddress)); 
		// The description counts as present only if something remains after trimming and removing
		// the first "&nbsp;". For example, a detail of "&nbsp; " trims to "&nbsp;" and then
		// becomes empty, so no tab is added.
		if((ResultContainer.mPOIObject != null
				&& ResultContainer.mPOIObject.getDetail() != null
				&& ResultContainer.mPOIObject.getDetail().trim().replaceFirst("&nbsp;","").length() > 0
				) || ResultContainer.search_result_searchType > 0) {
		//Tab 2
		tabHost.addTab(tabHost.newTabSpec("tab2")  
				.setIndicator(title,  
						d)
						.setContent(intentDetailIntroduction));
		} 
		if(ResultContainer.mPOIObject != null
				&& ResultContainer.mPOIObject.getPhotoPath() != null
				&& ResultContainer.mPOIObject.getPhotoPath().length() > 0) {
		//Tab 3  
		tabHost.addTab(tabHost.newTabSpec("tab3")  
				.setIndicator(getString(R.string.title_detail_photo), 
						getResources().getDrawable(R.drawable.tab_detail_photo))  
						.setContent(intentPhoto));
		}
		// The tag is currentTab plus one, e.g. item 79 gives "tab3", a tab that exists only when
		// the photo tab was added.
		tabHost.setCurrentTabByTag("tab" + (currentTab + 1));

		TabWidget tw = getTabHost().getTabWidget();
		// When only one tab was added, its indicator is hidden so the screen shows just the
		// content.
		if(tw.getTabCount() == 1) {
			View relLayout = tw.getChildTabViewAt(0);
			if(relLayout != null) {
				relLayout.setVisibility(View.GONE);
			}
		}
	} 
	
	
	/**
	 * Does nothing if no DetailActivity currently exists.
	 */
	public static void onCreate(){
		
		if(mTabActivity != null){
			// Index 0 is the address tab, which is always added first.
			mTabActivity.getTabHost().setCurrentTab(0);
		}
	}
	
	private void getFromWhere(){
		Intent tmpIntent = getIntent();
		if(tmpIntent != null){
			Bundle extras = tmpIntent.getExtras();
			if(extras != null){
				// getInt returns 0 for a missing key, so extras without CURRENT_ITEM set itemState
				// to 0, which selects tab 0.
				int tmp = extras.getInt("CURRENT_ITEM");
				itemState = tmp;
				tmp = extras.getInt("FROM_WHERE");
				// A zero value means FROM_WHERE was absent or zero, so the previous
				// ResultContainer.detail_frome_where is kept.
				if(tmp != 0){
					ResultContainer.detail_frome_where = tmp;
				}
			}
		}
	}
	

	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}
	
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}
	
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
		DebugManager.println(TAG, "====================onResume");
	}
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");
	}

	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
		// The static reference is cleared only if it still points here, so a newer instance that
		// replaced it stays reachable.
		if(mTabActivity == this){
			mTabActivity = null;
		}
	}

	private static final String TAG = "DetailActivity";
}
