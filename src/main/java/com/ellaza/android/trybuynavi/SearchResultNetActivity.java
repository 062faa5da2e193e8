/*
 * Shows the POI list from an earlier network search, kept in ResultContainer, and runs a second
 * network request for whichever row the user taps. A tap builds a request from the row's link and
 * ResultContainer.search_result_searchType and shows progress dialog 21. The HttpHandler callback
 * parses the reply into ResultContainer.busLine_info or ResultContainer.mPOIObject, then posts a
 * result code to mHandler. mHandler opens a bus-line or detail screen, or, through gotoDetail,
 * feeds the POI into the route start and end steps or into ViaPointPlanActivity's static via-point
 * state. Caller, step and list position live in static fields, so they carry across activities,
 * and backActivity uses the stored caller code to choose the screen to return to.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.BusLineInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.util.Vector;

public class SearchResultNetActivity extends MTitleSubActivity implements
		AdapterView.OnItemClickListener {
	
	/**
	 * Log tag passed to DebugManager by the lifecycle methods.
	 */
	private final static String TAG = "SearchResultNetActivity";
	
	private LayoutInflater mInflater;
	
	private ListView lv_search_result;
	
	private TextView tv_search_result;

	/**
	 * Set to true whenever a via-point check fails and an alert is shown. The alert's OK button
	 * clears it again.
	 */
	private boolean isFromVia = false;
	
	/**
	 * Kept as a field so that the progress dialog's back-key listener can cancel the request that
	 * is running.
	 */
	private NaviHttpHandler http;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		// Runs before the layout is built, so the caller code is stored before anything can call
		// backActivity.
		getFromWhere();
		setContentView(R.layout.layer_favorite_manager);
		mInflater = LayoutInflater.from(this);
		lv_search_result = (ListView) findViewById(R.id.lv_favorite_manager_list);
		tv_search_result = (TextView) findViewById(R.id.tv_favorite_manager_text);
		// init sets the adapter before the saved scroll position is restored, because setSelection
		// needs rows to exist. setMyTitle runs after init, so in onCreate the net-result title is
		// the one left showing.
		init();
		lv_search_result.setOnScrollListener(scrollListener);
		// -1 means no position was saved. Any other value was written by scrollListener the last
		// time the list stopped scrolling.
		if(ResultContainer.search_result_listPosition_net != -1){
			lv_search_result.setSelection(ResultContainer.search_result_listPosition_net);
		}
		setMyTitle();
	}

	private void setMyTitle(){
		super.setCustomTitle();
		setTitle(R.string.title_search_result_net);
		setHideTopRightView(true);
		setTopLeftViewClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();				
			}
		});
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the shared vector directly, because FavoriteAdapter builds one row for
		// each element in the same order.
		if(ResultContainer.search_result_vPois_byNet != null){
			// When the search was started from a contact, the tapped POI becomes
			// Configs.outCallStartpoi and the map opens at once, with no second request.
			if(ResultContainer.Come_From_Contact){
				Configs.outCallStartpoi = ResultContainer.search_result_vPois_byNet.elementAt(position);
				Intent intentMap = new Intent();
				intentMap.setClass(this, MMapActivity.class);
				intentMap.putExtra("ACTION_FLAG", 2000);
				intentMap.putExtra("FROM_WHERE", 93);
				startActivity(intentMap);
				finish();
			}else{
				POIObject poi = ResultContainer.search_result_vPois_byNet.elementAt(position);
				searchNet(poi);
			}
		}
	}
	
	/**
	 * Reads FROM_WHERE from the intent only if no positive caller code is stored yet, so a code
	 * set earlier survives this activity being recreated. A missing extra gives 0, because getInt
	 * returns 0 when the key is absent.
	 */
	private void getFromWhere(){
		if(ResultContainer.search_result_net_from_where <= 0) {
			Intent tmpIntent = getIntent();
			if (tmpIntent != null) {
				Bundle extras = tmpIntent.getExtras();
				if (extras != null) {
					ResultContainer.search_result_net_from_where = extras.getInt("FROM_WHERE");
				}
			}
		}
	}
	
	/**
	 * 搜索网络
	 */
	private void searchNet(final POIObject mPoi){
		// Dialog id 21 is the progress dialog built in onCreateDialog. The response listener
		// dismisses it.
		showDialog(21);
		StringBuffer url = new StringBuffer();
		url.append("http://wireless.navi-service.example/")
			.append("search/?gb=02&")
			.append("&fd=2&ch=utf-8&rn=100").append(
					DataAnalysis.encodeUTF8(mPoi.getLink()));
		// Copied into a final local so the listener uses the type that was active when the request
		// was sent. It is also sent back to mHandler as arg1.
		final int searchType = ResultContainer.search_result_searchType;
		switch (searchType) {
		// Type 0 adds a tp parameter. Type 1 sends the request to the bus path by replacing the
		// first "search" in the URL. Type 2 does both. Any other type sends the URL unchanged.
		case 0:
			url.append("&tp=3");
			break;
		case 1:
			// station
			url = new StringBuffer(url.toString().replaceFirst("search", "bus"));
			break;
		case 2:
			url.append("&tp=7_5");
			url = new StringBuffer(url.toString().replaceFirst("search", "bus"));
			break;
		default:
			break;
		}
		http = new NaviHttpHandler(this);
		http.setRequest(url.toString(),
				HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode,
					String responseStatusLine, byte[] data) {
				// The reply is handled only when dismissProgressDialog returns true. Otherwise
				// nothing is posted to mHandler.
				if (dismissProgressDialog()) {
					// Result codes go to mHandler: 0 means parsed, 1 means the parser returned
					// nothing usable, and 2 means no data came back.
					int resultCode = 0;
					if (data != null) {
						// A bus-line reply is parsed into a BusLineInfo. It carries no name or
						// link of its own, so both are copied from the tapped POI.
						if (searchType == 2) {
							BusLineInfo result = DataAnalysis
									.getREQ_BUSLINE_DETAIL(new String(data));
							if (result != null) {
								// 添加公交路线名、link到BusLineInfo对象
								result.setName(mPoi.getName());
								result.setLink(mPoi.getLink());
								ResultContainer.busLine_info = result;
							} else {
								resultCode = 1;
							}
						} else {
							Vector<POIObject> result;
							if (searchType == 1) {
								result = DataAnalysis
										.getREQ_POI_STATION_DETAIL(new String(data));
							} else {
								result = DataAnalysis
										.getREQ_POI_DETAIL(new String(data));
							}
							if (result == null || result.isEmpty()) {
								resultCode = 1;
							} else {
								// For a station, a new POI is built with the tapped row's name and
								// coordinates. Its address is the comma-joined names of the
								// returned results. For example, results named A and B give "A,B,"
								// and the trim leaves "A,B".
								if (searchType == 1) {
									POIObject poi = new POIObject();
									poi.setName(mPoi.getName());
									String address = "";
									for (POIObject p : result) {
										address += p.getName() + ",";
									}
									if (address.length() > 0)
										address = address.substring(0,
												address.length() - 1);
									poi.setAddress(address);
									poi.setLon(mPoi.getLon());
									poi.setLat(mPoi.getLat());
									ResultContainer.mPOIObject = poi;
								} else {
									// For a plain POI search, only the first parsed result is
									// kept.
									ResultContainer.mPOIObject = result.elementAt(0);
								}
							}
						}
					} else {
						resultCode = 2;
					}
					Message msg = mHandler.obtainMessage();
					msg.what = resultCode;
					msg.arg1 = searchType;
					mHandler.sendMessage(msg);
				}
			}
		});
		http.execute(url.toString());
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is the result code from the response listener. For code 0, arg1 (the search
			// type) chooses between the bus-line screen (type 2) and the POI path.
			switch(msg.what) {
			case 0:
				if (msg.arg1 == 2) {
					gotoBusLineDetail();
				} else {
					gotoDetail();
				}
				break;
			case 1:
				Toast.makeText(SearchResultNetActivity.this, getString(R.string.toast_text_noresult), 2000).show();
				break;
			case 2:
				Toast.makeText(SearchResultNetActivity.this, getString(R.string.dialog_message79), 2000).show();
				break;
			case 3:
				// Code 3 rebuilds the list and title from ResultContainer.
				init();
				break;
			}
		}
	};
	
	//判断列表滚动时位置
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The first visible row is saved only once scrolling stops. onCreate later restores
			// it.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				//滚动停止并且已经定位在一个元素的上边
				ResultContainer.search_result_listPosition_net = view.getFirstVisiblePosition();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		
	};

	private void gotoDetail(){
		
		// Via-point mode is active while a via type is set (not -1) and that point has not been
		// accepted yet. Otherwise the POI goes into the normal origin and destination flow.
		if((ViaPointPlanActivity.Via_Point_Type != -1) && (!ViaPointPlanActivity.Via_Point_Ok)){
			switch(ViaPointPlanActivity.Via_Point_Type){
			case 0:
				viaStartPoint();
				break;
			case 1:
				viaEndPoint();
				break;
			case 2:
				viaPoint();
				break;
			}
			// Each via method sets Via_Point_Ok only when it stored the POI. Type 3 then marks the
			// via edit as finished.
			if(ViaPointPlanActivity.Via_Point_Ok){
				ViaPointPlanActivity.Via_Point_Type = 3;
			}
		}else{
			// Steps 1 and 2 fill the route origin and destination in turn. Each advances the step
			// and goes back to the caller, and backActivity, for caller 80 at step 3, turns them
			// into a route.
			if(ResultContainer.search_result_step == 1){
				ResultContainer.search_result_orig = ResultContainer.mPOIObject;
				ResultContainer.search_result_step ++;
				backActivity();
			}else if(ResultContainer.search_result_step == 2){
				ResultContainer.search_result_decs = ResultContainer.mPOIObject;
				ResultContainer.search_result_step ++;
				backActivity();
			}else{
				Intent intentDetail = new Intent();
				intentDetail.setClass(this, DetailAddressActivity.class);
				intentDetail.putExtra("FROM_WHERE", 93);
				startActivity(intentDetail);
				finish();	
			}	
		}
	}
	
	/**
	 * 设为途经点,for 起点
	 */
	private void viaStartPoint(){
		// The new start is rejected if it lies near the destination or near an existing via point.
		// getNearbyViaPoint returns the index of the nearby point, or -1, and that index is shown
		// in the message.
		Point pt = new Point(ResultContainer.mPOIObject.getLon(), ResultContainer.mPOIObject.getLat());
		if(ResultContainer.isNearbyDestPoint(this, pt)){
			showAlertDialog(getString(R.string.dialog_message34));
			isFromVia = true;
		}else{
			int tmp = ResultContainer.getNearbyViaPoint(this, pt);
			if(tmp != -1){
				showAlertDialog(getString(R.string.dialog_message36) + tmp + getString(R.string.dialog_message37));
				isFromVia = true;
			}else{
				if(ViaPointPlanActivity.Via_Points != null && ViaPointPlanActivity.Via_Points.size() > 0)
					ViaPointPlanActivity.Via_Points.set(0,ResultContainer.mPOIObject);
				ViaPointPlanActivity.Via_Point_Ok = true;
				gotoViaPointPlan();
			}
		}
	}
	
	/**
	 * 设为途经点,for 终点
	 */
	private void viaEndPoint(){
		// Mirrors viaStartPoint, but checks the new end against the origin and writes the last
		// slot of Via_Points.
		Point pt = new Point(ResultContainer.mPOIObject.getLon(), ResultContainer.mPOIObject.getLat());
		if(ResultContainer.isNearbyOrigPoint(this, pt)){
			showAlertDialog(getString(R.string.dialog_message34));
			isFromVia = true;
		}else{
			int tmp = ResultContainer.getNearbyViaPoint(this, pt);
			if(tmp != -1){
				showAlertDialog(getString(R.string.dialog_message36) + tmp + getString(R.string.dialog_message37));
				isFromVia = true;
			}else{
				int viaNum = ViaPointPlanActivity.Via_Points.size();
				// The last slot is replaced only when at least two points exist. With fewer,
				// Via_Point_Ok stays false, yet the via-point screen still opens.
				if(viaNum >= 2){
					if(ViaPointPlanActivity.Via_Points != null && ViaPointPlanActivity.Via_Points.size() > 0)
						ViaPointPlanActivity.Via_Points.set(viaNum - 1,ResultContainer.mPOIObject);
					ViaPointPlanActivity.Via_Point_Ok = true;
				}
				gotoViaPointPlan();
			}
		}
	}
	
	/**
	 * 设为途经点，for 普通途经点
	 */
	private void viaPoint(){
		// Checks run in order: near destination, near a via point, point not available, near a
		// navigation point, then near a via point again. The first check that fails shows its
		// alert and stops.
		Point pt = new Point(ResultContainer.mPOIObject.getLon(), ResultContainer.mPOIObject.getLat());
		if(ResultContainer.isNearbyDestPoint(this, pt)){
			showAlertDialog(getString(R.string.dialog_message34));
			isFromVia = true;
		}else{
			int tmp = ResultContainer.getNearbyViaPoint(this, pt);
			if(tmp != -1){
				showAlertDialog(getString(R.string.dialog_message36) + tmp + getString(R.string.dialog_message37));
				isFromVia = true;
			}else{
		
				Point curPoint = new Point(ResultContainer.mPOIObject.getLon(), ResultContainer.mPOIObject.getLat());
				if (!ResultContainer.isAvailPoint(this, curPoint)) {
					showAlertDialog(getString(R.string.dialog_message35));
					isFromVia = true;
				} else {
					if(ResultContainer.isNearbyNaviPoint(this, curPoint)){
						showAlertDialog(getString(R.string.dialog_message34));
						isFromVia = true;
					}else{
						tmp = ResultContainer.getNearbyViaPoint(this, curPoint);
						if(tmp != -1){
							showAlertDialog(getString(R.string.dialog_message36) + tmp + getString(R.string.dialog_message37));
							isFromVia = true;
						}else{
							// Replaces the entry at Via_Point_Index only when there are more than
							// two points. Before that, the current route point at that index is
							// saved in mTmpPoi with action code 14.
							if(ViaPointPlanActivity.Via_Points.size() > 2){
								//原位置收藏点
								ResultContainer.tmpPoiAction = 14;
								ResultContainer.mTmpPoi = MapbarJNI.getInstance(this).getRoutePoint(ViaPointPlanActivity.Via_Point_Index);
								if(ViaPointPlanActivity.Via_Points != null && ViaPointPlanActivity.Via_Points.size() > 0)
									ViaPointPlanActivity.Via_Points.set(ViaPointPlanActivity.Via_Point_Index,ResultContainer.mPOIObject);
								ViaPointPlanActivity.Via_Point_Ok = true;
							}
							gotoViaPointPlan();
						}					
					}
				}
			}
		}
	}
	
	private void gotoViaPointPlan(){
		Intent intentMap = new Intent();
		intentMap.setClass(this, ViaPointPlanActivity.class);
		startActivity(intentMap);
		finish();
	}
	private String alertInfo = null;
	/**
	 * alertInfo must be set before showDialog(0), because onCreateDialog reads it when it builds
	 * the alert.
	 */
	private void showAlertDialog(String word){
		alertInfo = word;
		showDialog(0);
	}
	/**
	 * 跳转到公交路线信息
	 */
	private void gotoBusLineDetail() {
		Intent intentBusLineDetail = new Intent();
		intentBusLineDetail.setClass(this, BusLineActivity.class);
		startActivity(intentBusLineDetail);
		finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(alertInfo);
			builder.setNegativeButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removing the dialog rather than dismissing it forces onCreateDialog
							// to build it again next time. A cached dialog would keep showing the
							// old alertInfo.
							removeDialog(0);
							if(isFromVia){
								isFromVia = false;

							}
						}
					});
			dialog = builder.create();
			break;
		// The progress dialog is cancelable. Its key listener swallows the search key and, on
		// back, cancels the HTTP request. It returns false for back, so the normal back handling
		// still closes the dialog.
		case 21:
			this.dialog = new ProgressDialog(SearchResultNetActivity.this);
			this.dialog.setMessage(getString(R.string.dialog_message24));
			this.dialog.setIndeterminate(true);
			this.dialog.setCancelable(true);
			this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
				@Override  
				public boolean onKey(DialogInterface dialog, int keyCode,  
			                                                                           KeyEvent event) {  
			                  if (keyCode == KeyEvent.KEYCODE_SEARCH) {  
				                     return true;  
				                  } 
				                  if (keyCode == KeyEvent.KEYCODE_BACK) {  
				                	  http.cancel(true);
				                  }
			                  return false;  
			                 }  
			            }); 
			dialog = this.dialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Steps 1 and 2 change the title to choosing a start or an end. The list is shown only when
	 * the shared result vector exists; otherwise the empty-state text is shown instead.
	 */
	private void init() {
		if (ResultContainer.search_result_step == 1) {
			setTitle(R.string.title_chose_start);
		} else if (ResultContainer.search_result_step == 2) {
			setTitle(R.string.title_chose_end);
		}
		if (ResultContainer.search_result_vPois_byNet != null) {
			lv_search_result.setVisibility(View.VISIBLE);
			tv_search_result.setVisibility(View.GONE);
			lv_search_result.setAdapter(new FavoriteAdapter());
			lv_search_result.setOnItemClickListener(this);
		} else {
			lv_search_result.setVisibility(View.GONE);
			tv_search_result.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts the screen that matches the stored caller code. For caller 80 at step 3, origin and
	 * destination are pushed into the route and the map opens with ACTION_FLAG 5; for caller 80
	 * before step 3, the search results screen opens. For unknown codes no screen starts, but
	 * ResultContainer.destroy(93) and finish still run in every case.
	 */
	private void backActivity(){
		Intent intentScanner = null;
		Intent intentSearchKeyword = null;
		Intent intentMap = null;
		Intent intentSearchRouteChoice = null;
		Intent intentSearchNearBy = null;
		Intent intentCityBusSearch = null;
		
		switch (ResultContainer.search_result_net_from_where) {
		case 5:
			intentSearchKeyword = new Intent();
			intentSearchKeyword.setClass(this, SearchActivity.class);
			intentSearchKeyword.putExtra("CURRENT_ITEM",
					5);
			startActivity(intentSearchKeyword);
			break;
		case 80:
			intentSearchRouteChoice = new Intent();
			if (ResultContainer.search_result_step == 3) {
				ResultContainer.setRouteOrigDest(this);
				intentSearchRouteChoice.setClass(this, MMapActivity.class);
				intentSearchRouteChoice.putExtra("ACTION_FLAG",
						5);
			} else {
				intentSearchRouteChoice.setClass(this, SearchResultActivity.class);// 跳转到搜索结果
			}
			startActivity(intentSearchRouteChoice);
			break;
		case 1:
			intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			startActivity(intentMap);
			break;
		case 14:
			intentSearchNearBy = new Intent();
			intentSearchNearBy.setClass(this, SearchNearbyAroundActivity.class);
			startActivity(intentSearchNearBy);
			break;
		case 92:
			intentScanner = new Intent();
			intentScanner.setClass(this, MRealityActivity.class);
			startActivity(intentScanner);
			break;
		case 94:
			intentCityBusSearch = new Intent();
			intentCityBusSearch.setClass(this, CityBusSearchActivity.class);
			startActivity(intentCityBusSearch);
			break;				
		default:
			break;
		}
		
		ResultContainer.destroy(93);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed;
		switch (keyCode) {
		// The back key always leaves through backActivity and is reported as consumed. All other
		// keys go to the superclass.
		case KeyEvent.KEYCODE_BACK:
			backActivity();
			consumed = true;
			return consumed;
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
		// MapbarExternal.onResume here is paired with MapbarExternal.onPause in onPause.
		MapbarExternal.onResume(this);
		DebugManager.println(TAG, "====================onResume");
	}
	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}
	@Override
	public void onPause(){
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}

	/**
	 * Adapter over ResultContainer.search_result_vPois_byNet. Each row shows a numbered name, an
	 * optional address, a distance and a direction arrow.
	 */
	private class FavoriteAdapter extends BaseAdapter {

		/**
		 * Keeps its last value when the vector is null, and starts at 0 before any vector is seen.
		 */
		private int count;
		private Bitmap bm;

		public FavoriteAdapter() {
			// The arrow bitmap is decoded once per adapter, and each row gets its own rotated
			// copy.
			bm = BitmapFactory.decodeResource(SearchResultNetActivity.this.getResources(), R.drawable.ic_reality_direction);
		}

		@Override
		public int getCount() {
			if (ResultContainer.search_result_vPois_byNet != null) {
				count = ResultContainer.search_result_vPois_byNet.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position instead of the POI. Callers read the POI from the shared vector
			// by index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (ResultContainer.search_result_vPois_byNet != null) {
				ViewHolder holder;
				// Recycled rows reuse the ViewHolder stored in the tag, which avoids repeated
				// findViewById calls.
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.searchresult_list_item, null);
					holder = new ViewHolder();
					holder.text1 = (TextView) convertView
							.findViewById(R.id.text1);
					holder.text2 = (TextView) convertView
							.findViewById(R.id.text2);
					holder.text3 = (TextView) convertView
							.findViewById(R.id.text3);
					holder.img = (ImageView) convertView.findViewById(R.id.iv_rotate);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				POIObject mPOIObject = ResultContainer.search_result_vPois_byNet
						.elementAt(position);

				// Row numbers start at 1, so position 0 is shown as "1.<name>".
				holder.text1.setText((position + 1) + "."
						+ mPOIObject.getName());

				holder.text2.setText(com.ellaza.android.tools.Utils
						.formatStr(mPOIObject.getAddress()));
				// The address line is hidden when its formatted text is blank. It is made visible
				// again explicitly because the view may be recycled.
				if(holder.text2.getText().toString().trim().length() == 0){
					holder.text2.setVisibility(View.GONE);
				} else {
					holder.text2.setVisibility(View.VISIBLE);
				}
				
				// The distance text is cleared first so that a recycled row does not keep the
				// distance from an earlier POI.
				holder.text3.setText("");
				// A distance from the nearby-search centre is computed only when a centre exists
				// and both coordinates are positive. A positive getDis value from the POI itself
				// then replaces it.
				if (ResultContainer.searchNearby_center != null
						&& mPOIObject.getLon() > 0 && mPOIObject.getLat() > 0) {
					int dis = MapbarJNI.getInstance(
							SearchResultNetActivity.this).distance(
							ResultContainer.searchNearby_center.x,
							ResultContainer.searchNearby_center.y,
							mPOIObject.getLon(), mPOIObject.getLat());
					// Language type 0 uses formatKM; any other language type uses formatKMen.
					if (Configs.SETTINGS_LANGUAGE_TYPE == 0) {
						holder.text3.setText(com.ellaza.android.tools.Utils
								.formatKM(dis));
					} else {
						holder.text3.setText(com.ellaza.android.tools.Utils
								.formatKMen(dis));
					}
				}

				if (mPOIObject.getDis() > 0) {
					if (Configs.SETTINGS_LANGUAGE_TYPE == 0) {
						holder.text3.setText(com.ellaza.android.tools.Utils
								.formatKM(mPOIObject.getDis()));
					} else {
						holder.text3.setText(com.ellaza.android.tools.Utils
								.formatKMen(mPOIObject.getDis()));
					}
				}

				// 设置旋转图片
				holder.img.setImageBitmap(null);
				if (mPOIObject.getLink() != null
						&& mPOIObject.getLink().length() > 0) {
					try {
						Matrix mt = new Matrix();
						mt.postScale(1.0f, 1.0f);
						// Here the link string is parsed as a rotation in degrees. A non-numeric
						// value throws and is swallowed, leaving the row without an arrow.
						mt.setRotate(Integer.parseInt(mPOIObject.getLink()));
						Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0,
								bm.getWidth(), bm.getHeight(), mt, true);
						holder.img.setImageBitmap(resizeBmp);
					} catch (Exception e) {
					}
				}
				// Each row view's id is set to its list position.
				convertView.setId(position);
				convertView.setMinimumHeight(70);
			}
			return convertView;
		}

		class ViewHolder {
			LinearLayout main;
			LinearLayout layout1;
			TextView text1;
			TextView text2;
			TextView text3;
			ImageView img;
		}
	}

}
