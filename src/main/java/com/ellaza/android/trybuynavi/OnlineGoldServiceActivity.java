/*
 * An activity that searches places in a chosen city over HTTP, lists them, and opens a detail
 * screen for the one tapped. State shared with other screens lives in ResultContainer's static
 * fields: the init flag, the search result, the current page, the chosen city and the detail
 * object. A tap on the city field opens dialog 4 (OnlineCityList), whose returnResult sets the
 * city and searches again. loadData may ask about network use first, then startLoadData shows
 * progress dialog 5, sends the list request (flag 0) or the detail request (flag 1), and posts
 * flag and result code to mHandler. mHandler then refreshes the list or opens
 * DetailAddressActivity.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.android.POIObject;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.util.Vector;

/**在线服务--金讯主类*/
public class OnlineGoldServiceActivity extends MSubActivity implements	EventDialog,
		AdapterView.OnItemClickListener, 
		View.OnClickListener,View.OnTouchListener{
	private static final String TAG="OnlineGoldServiceActivity";
	private ListView lv_online_msearch_list;
	private EditText tv_online_msearch_city;
	/**记录当前选定的搜索结果列表的位置*/
	private int currentPosition = -1;
	/**
	 * Filled in onCreate and toasted by mHandler whenever a request reports result code 0.
	 */
	private String strNoResult = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");		
		setContentView(R.layout.layer_online_gold_service);
		lv_online_msearch_list = (ListView) findViewById(R.id.lv_online_msearch_list);
		tv_online_msearch_city = (EditText) findViewById(R.id.tv_online_msearch_city);
		lv_online_msearch_list.setOnItemClickListener(this);
		tv_online_msearch_city.setOnClickListener(this);
		tv_online_msearch_city.setOnTouchListener(this);	
		
		// 搜索城市
		final SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(this);
		// Starts from the last city picked in OnlineCityList's type-1 dialog, or a fixed default
		// when none is saved.
		tv_online_msearch_city.setText(sp.getString(OnlineCityList.goldCityListLastUsed,"北京市"));
		strNoResult = getString(R.string.toast_text_noresult);
		
		// goldservice_init is set before any request. When it is already true, the list is rebuilt
		// from ResultContainer's stored result and no request is sent.
		if (ResultContainer.goldservice_init) { // 数据已加载过.
			setList(1);
		} else {
			loadData(0);
		}
				
	}

	/** 搜索条件：城市单击事件 */
	@Override
	public void onClick(View view) {
		// Activity-managed dialogs are built once by onCreateDialog and reused, so
		// OnlineCityList's cache-or-fetch step runs only on the first showing.
		showDialog(4);
	}

	/** 城市输入框触摸事件 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only ACTION_UP opens the city dialog and is consumed; other touch events return false so
		// normal handling goes on.
		boolean flag = true;
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			final int viewID = view.getId();
			switch (viewID) {
			case R.id.tv_online_msearch_city: {// 城市.
				showDialog(4);
			}
				break;
			}
		} else {
			flag = false;
		}
		return flag;
	}

	/** 城市选取功能 */
	@Override
	public void returnResult(TermDataInfo termDataInfo) {
		// A null result keeps the current city, but the search still runs again.
		if (termDataInfo != null) {
			ResultContainer.goldservice_cityTermData = termDataInfo;
			tv_online_msearch_city.setText(termDataInfo.name);
		}
		dismissDialog(4);
		loadData(0);
	}

	private void loadData(final int flag) {
		// With both flags set, the user is asked first. OK clears alertNet so later loads skip the
		// question; the cancel button sends no request.
		if (Configs.SETTINGS_NET == 0 && ResultContainer.alertNet) {
			String word = getString(R.string.dialog_message38);
			showAlert(word, flag);
		} else {
			ResultContainer.goldservice_init = true;
			startLoadData(flag);
		}
	}

	private void showAlert(final String word, final int flag) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(word);
		builder.setPositiveButton(getString(R.string.button_text_ok),
			new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,final int whichButton) {
					ResultContainer.alertNet = false;
					ResultContainer.goldservice_init = true;
					startLoadData(flag);
							}
			});
		builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle),null);
		builder.show();
	}

	private void startLoadData(final int flag) {
		this.showDialog(5);
		final StringBuffer url = new StringBuffer();
		// Flag 0 searches the text in the city field, URL-encoded by DataAnalysis.encodeUTF8.
		if (flag == 0) {
			url.append("http://wireless.navi-service.example/").append("search/?gb=02&");
			url.append("&ch=utf-8&tp=1_4&rn=100&ct="+ DataAnalysis.encodeUTF8(tv_online_msearch_city.getText().toString()));
		} else {
			// Flag 1 needs a stored search result and a position inside its POI list; otherwise no
			// request is sent.
			if (ResultContainer.goldservice_SearchResult == null) {
				return;
			}
			final Vector<POIObject> vPois = ResultContainer.goldservice_SearchResult
							.getPOIs();
			if (vPois == null
					|| currentPosition >= vPois.size()) {
				return;
			}
			url.append("http://wireless.navi-service.example/").append("search/?gb=02&");
			url.append("&fd=2&ch=utf-8&rn=100&tp=3");
			// The encoded POI link follows tp=3 directly; it carries its own "&nid=".
			url.append(DataAnalysis.encodeUTF8(vPois.elementAt(currentPosition).getLink()));
		}
		final NaviHttpHandler http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(final int responseCode,final String responseStatusLine,final byte[] data) {
				// Every path below sets resultCode to 0 or 1 before the message is sent.
				int resultCode = -1;
				if (data != null) {
					if (flag == 0) {
						// A new search resets to page 1 and replaces the stored result. A null
						// parse leaves it null, so the rebuilt list is empty.
						ResultContainer.goldservice_currentPage = 1;
						ResultContainer.goldservice_SearchResult = null;
						// A parse that is not null counts as success even if it holds no POIs;
						// createAdapter then returns null.
						ResultContainer.goldservice_SearchResult = DataAnalysis.getREQ_POI_SIMPLES(new String(data));
						if(ResultContainer.goldservice_SearchResult==null){
							resultCode = 0;
						}else{
							resultCode = 1;
						}
					} else {
						final Vector<POIObject> result = DataAnalysis.getREQ_POI_DETAIL(new String(data));
						if(result == null
								|| result.isEmpty()){
							resultCode = 0;
						}else{
						    // Only the first detail record is kept, stored in
						    // ResultContainer.mPOIObject before mHandler opens
						    // DetailAddressActivity.
						    ResultContainer.mPOIObject =result
									.elementAt(0);
						    resultCode = 1;
						}
					}
				} else {
					resultCode = 0;
				}
				final Message msg = mHandler.obtainMessage();
				msg.arg1 = flag;
				msg.arg2 = resultCode;
				mHandler.sendMessage(msg);
				// The progress dialog is dismissed only after the result message is queued.
				OnlineGoldServiceActivity.this.dismissDialog(5);
			}
		});
		http.execute(url.toString());
	}

	/**
	 * The action argument is not used; the list always comes from the current result and page.
	 */
	private void setList(final int action) {
		
		lv_online_msearch_list.setAdapter(createAdapter());

	}

	/**
	 * Shows one page of up to 100 POIs, numbered from 1 on each page. With 250 POIs, page 3 covers
	 * indices 200 to 249, giving 50 rows labelled "1." to "50.". A null adapter empties the list.
	 */
	private ArrayAdapter<CharSequence> createAdapter() {
		final ArrayAdapter<CharSequence> adapter;
		if (ResultContainer.goldservice_SearchResult == null) {
			adapter = null;
			ResultContainer.goldservice_currentPage = 1;
		} else {
			final Vector<POIObject> vPois = ResultContainer.goldservice_SearchResult
							.getPOIs();
			if (vPois == null || vPois.isEmpty()) {
				adapter = null;
			} else {
				final int count = vPois.size();
				final int startNum = (ResultContainer.goldservice_currentPage - 1) * 100;
				int endNum = ResultContainer.goldservice_currentPage * 100;
				if (endNum > count) {
					endNum = count;
				}
				final String[] strs = new String[endNum - startNum];
				for (int i = startNum; i < endNum; i++) {
					final POIObject mPoi = vPois.elementAt(i);
					strs[i - startNum] = (i - startNum + 1) + ". "+ mPoi.getName();
				}
				adapter = new ArrayAdapter<CharSequence>(this,R.layout.station_spinner_item, strs);
			}
		}
		return adapter;
	}
	
	/**
	 * 功能：判断返回 页面(直接到了 更多页面)
	 */
	private void backActivity() {
		Intent intentMore = new Intent();
		intentMore.setClass(this, MoreActivity.class);
		intentMore.putExtra("CURRENT_ITEM", 83);
		startActivity(intentMore);
		this.finish();
		ResultContainer.destroy(9);
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case 4: {
			dialog = new OnlineCityList(this,1);
			((OnlineCityList)dialog).setEventDialog(this);
		}
			break;
		case 5: {
			dialog = (new ProgressDialog(this));
			((ProgressDialog)dialog).setMessage(getString(R.string.dialog_message24));
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setCancelable(true);
			((ProgressDialog)dialog).setOnKeyListener(new DialogInterface.OnKeyListener(){
			public boolean onKey(final DialogInterface arg0,final int keyCode,final KeyEvent evnet) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode ==KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}});
		}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean onKey;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			onKey = true;
		} else {
			onKey = super.onKeyDown(keyCode, event);
		}
		return onKey;
	}

	/** 金讯服务中搜索结果列表，单击事件 */
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Turns the page row into an absolute index: page 2, row 5 gives (2-1)*100+5 = 105.
		currentPosition = (ResultContainer.goldservice_currentPage - 1) * 100 + position;
		loadData(1);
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
		//综合统计集成的resume()方法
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
		//综合统计集成的pause()方法
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}
	
	
	/**
	 * arg1 carries the request flag and arg2 the result code. A failure toasts the no-result text.
	 * A successful detail request opens DetailAddressActivity with FROM_WHERE 13 and finishes this
	 * activity. A list request rebuilds the list whether it succeeded or not.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int action = msg.arg1;
			int resultCode = msg.arg2;
			if(resultCode == 0){
				Toast.makeText(OnlineGoldServiceActivity.this, strNoResult, 2000).show();
			}
			if (action == 1) {
				if(resultCode == 1){
					final Intent intentDetail = new Intent();
					intentDetail.setClass(OnlineGoldServiceActivity.this, DetailAddressActivity.class);
					intentDetail.putExtra("FROM_WHERE", 13);
					OnlineGoldServiceActivity.this.startActivity(intentDetail);
					OnlineGoldServiceActivity.this.finish();
				}
			} else {
				setList(action);
			}
		}
	};
	
}
