/*
 * Hosts two tabs of search results, a local one and an online one, each backed by its own child
 * activity whose intent carries the original origin code. onCreate reads the launch extras through
 * getFromWhere before it builds those intents, because the intents and the initial tab both depend
 * on the values it sets. The back key and the top-left button both lead to close, which picks the
 * next screen from the static ResultContainer.search_result_from_where and from origItemState. The
 * remaining lifecycle methods log, and onResume and onPause also report to MapbarExternal.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.ellaza.android.navi.activity.MTitleTabActivity;
import com.ellaza.android.statistics.MapbarExternal;

/**
 * Tab主界面显示类。
 *
 */
public class SearchResultTabActivity extends MTitleTabActivity {

	private static final String TAG = "UsefulActivity";
	
	/** 目前显示的Item */
	private int itemState = -1;
	/** 最原始的Item */
	private int origItemState = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");

		setHideTopRightView(true);	// 隐藏右上角
		setTitle(R.string.title_search_result);	// 设置标题
		
		setTopLeftViewClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		// Must run before the intents below, since it fills origItemState and itemState.
		getFromWhere();
		
		Intent intentSearchResult = getIntent(this, SearchResultActivity.class);
		intentSearchResult.putExtra("ORIGINAL_FROM_WHERE", origItemState);
		
		Intent intentSearchResultNet = getIntent(this, SearchResultNetActivity.class);
		intentSearchResultNet.putExtra("ORIGINAL_FROM_WHERE", origItemState);
		
		// The tab index starts at 0. A CURRENT_ITEM of 93 switches to tab 1, while 80 or any other
		// value keeps tab 0.
		int i = 0;
		if (itemState != -1) {
			// 设置当前Item
			switch (itemState) {
				case 80: // 设置本地搜索
					i = 0;
					break;
				case 93: // 设置网络搜索
					i = 1;
					break;
				default:
					break;
			}
		}
		TabHost tabHost = getTabHost(); // The activity TabHost
		// Makes the TabHost measure every tab's content, not only the visible one.
		tabHost.setMeasureAllChildren(true);
		TabHost.TabSpec spec; // Reusable TabSpec for each tab

		/** 本地搜索功能 */
		spec = tabHost
				.newTabSpec("tab1")
				.setIndicator(getString(R.string.title_search_result_local),
						getResources().getDrawable(R.drawable.ic_menu_search))
				.setContent(intentSearchResult);
		tabHost.addTab(spec);

		/** 在线搜索功能 */
		spec = tabHost
				.newTabSpec("tab2")
				.setIndicator(getString(R.string.title_search_result_net),
						getResources().getDrawable(R.drawable.ic_tab_online_key))
				.setContent(intentSearchResultNet);
		tabHost.addTab(spec);
		
		// 设置初始显示Tab
		tabHost.setCurrentTab(i);
	}

	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				// 取得来自何处:
				int tmp = extras.getInt("CURRENT_ITEM");
				itemState = tmp;

				tmp = extras.getInt("FROM_WHERE");
				// A zero, including a missing key, leaves the shared static value that an earlier
				// screen stored untouched.
				if (tmp != 0) {
					// 设置当前搜索结果是来自哪个页面
					ResultContainer.search_result_from_where = tmp;
				}
				// The -1 default means an absent key keeps origItemState at -1.
				tmp = extras.getInt("ORIGINAL_FROM_WHERE", -1);
				if( tmp != -1 ){
					origItemState = tmp;
				}
			}
		}
	}

	private void close() {
		// The value tested here is static and shared across activities, so it may come from an
		// earlier launch rather than from this intent.
		switch( ResultContainer.search_result_from_where ){
			case 14:
				Intent intentSearchNearby = new Intent();
				intentSearchNearby.setClass(this, SearchNearbyActivity.class);
				startActivity(intentSearchNearby);
				finish();
				break;
			case 21:
				// 历史目的地 -> 搜索
				Intent intentDetail = new Intent();
				intentDetail.setClass(this, MyHistoryDestActivity.class);
				startActivity(intentDetail);
				ResultContainer.destroy(21);
				finish();
				break;
			case 28:
				// 我的->我的收藏->搜索
				Intent intentMyHistoryDest = new Intent();
				intentMyHistoryDest.setClass(this, MyFavoriteActivity.class);
				startActivity(intentMyHistoryDest);
				ResultContainer.destroy(4);
				finish();
				break;
			case 80:
			case 93:
				/** 判断来自通过离线KEY搜索，还是来自在线Key搜索 */
				if( origItemState != 5  && 
						origItemState != 14
						&& origItemState != 94 ){
					Intent intentSearchResult = new Intent();
					intentSearchResult.setClass(this, SearchResultActivity.class);
					startActivity(intentSearchResult);
				}else{
					if( ResultContainer.search_result_searchType > 0 ){
						// 通过在线Key搜索
						Intent intentSearchResult = new Intent();
						intentSearchResult.setClass(this, SearchResultNetActivity.class);
						startActivity(intentSearchResult);
					}else{
						// 通过离线Key搜索
						Intent intentSearchResult = new Intent();
						intentSearchResult.setClass(this, SearchResultTabActivity.class);
						intentSearchResult.putExtra("CURRENT_ITEM",
								ResultContainer.detail_frome_where);
						startActivity(intentSearchResult);
					}
				}
				finish();
				break;
			default:
				// Only an origin of 32 finishes the activity here, and any other value leaves it
				// open.
				if( origItemState != -1 ){
					if( origItemState == 32 ){
						Intent intentSearchResult = new Intent();
						intentSearchResult.setClass(this, ViaPointPlanActivity.class);
						finish();
					}
				}
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The event still reaches the superclass afterwards, so the default back handling runs
			// after close.
			close();
		}

		return super.onKeyDown(keyCode, event);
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
		
		// Paired with the MapbarExternal.onPause call in onPause.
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
