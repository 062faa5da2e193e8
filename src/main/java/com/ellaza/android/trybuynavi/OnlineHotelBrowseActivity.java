/*
 * Lets the user pick a city and one of its districts, lists the hotels found there, and opens the
 * detail screen for a tapped hotel. Each request goes through loadData, which may first ask before
 * using the network, and then startLoadData. startLoadData builds the query, sends it with
 * NaviHttpHandler and parses the reply into static fields of ResultContainer. The listener reports
 * to mHandler with arg1 as the request type and arg2 as 1 for success or 0 for failure. A district
 * request ends in setHotelArea(0), which loads the hotel list, and that in turn ends in showList.
 * onResume runs init every time, which reuses the cached districts and results while the city is
 * unchanged.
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

/**
 * 描述当前类的功能：酒店情报页面
 */

public class OnlineHotelBrowseActivity extends MSubActivity implements View.OnClickListener, View.OnTouchListener, EventDialog, AdapterView.OnItemClickListener {

	/** The Constant TAG. */
	private final static String TAG = "OnlineHotelBrowseActivity";

	/** *地级市. */
	private EditText et_hotel_browse_city;

	/** ***区域*. */
	private EditText et_hotel_browse_area;

	/** *列表***. */
	private ListView lv_hotel_browse_list;

	/** 没有结果时的提示文字. */
	private String strNoResult = "";

	/** 被点击的Item的序号. */
	private int currentPosition = -1;

	/** 处理数据加载的结果. */
	private Handler mHandler = new Handler() {
		// A Handler built without a Looper binds to the thread that creates it. Here that is the
		// activity's main thread, so all view changes happen in this method.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int action = msg.arg1;
			int resultCode = msg.arg2;

			// Any failed request shows the toast, and the action branches below still run. A
			// district request that got no data leaves hotel_browse_areas as it was, and
			// setHotelArea(0) returns at once if that field is null.
			if (resultCode == 0) {
				Toast.makeText(OnlineHotelBrowseActivity.this, strNoResult, 2000).show();
			}

			if (action == 0) {
				showList();
			} else if (action == 1) {
				// 如果成功，跳到详细信息页面
				if (resultCode == 1) {
					Intent intentDetail = new Intent();
					intentDetail.setClass(OnlineHotelBrowseActivity.this, DetailActivity.class);
					// 60 is the same number that OnlineHotelBookActivity maps to this browse tab
					// when it arrives as CURRENT_ITEM.
					intentDetail.putExtra("FROM_WHERE", 60);
					startActivity(intentDetail);
					finish();
				}
			} else {
				setHotelArea(0);
			}
		}
	};

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_hotel_browse);

		et_hotel_browse_city = (EditText) findViewById(R.id.et_hotel_browse_city);
		et_hotel_browse_area = (EditText) findViewById(R.id.et_hotel_browse_area);
		lv_hotel_browse_list = (ListView) findViewById(R.id.lv_hotel_browse_list);

		// A touch opens the pickers in onTouch on finger lift. onClick covers click events that
		// arrive from other input.
		et_hotel_browse_city.setOnClickListener(this);
		et_hotel_browse_city.setOnTouchListener(this);
		lv_hotel_browse_list.setOnItemClickListener(this);
		et_hotel_browse_area.setOnClickListener(this);
		et_hotel_browse_area.setOnTouchListener(this);

		// Read once here, because the handler shows it on every failed request.
		strNoResult = getString(R.string.toast_text_noresult);
	}

	/**
	 * 初始化数据
	 */
	private void init() {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to 北京市 when no city has been saved under OnlineCityList.hotCityListLastUsed.
		String cityName = sp.getString(OnlineCityList.hotCityListLastUsed, "北京市");
		et_hotel_browse_city.setText(cityName);
		// Non-focusable fields do not take keyboard focus, so a tap reaches the pickers instead.
		et_hotel_browse_city.setFocusable(false);
		// The district field starts out showing the city name, which is also entry 0 of every
		// district list built in startLoadData.
		et_hotel_browse_area.setText(cityName);
		et_hotel_browse_area.setFocusable(false);
		// The cached district list is dropped only when it belongs to a different city. For
		// example, if 北京市 was loaded last and the preference now says 上海市, the list is set to null
		// and loadData(2) fetches a new one.
		if (ResultContainer.hotel_browse_city == null
						|| cityName.equals(ResultContainer.hotel_browse_city)) {

		} else {
			ResultContainer.hotel_browse_areas = null;
		}
		if (ResultContainer.hotel_browse_areas == null) {
			loadData(2);
		} else {
			// Cache hit: restores the selected district's text and redraws the list from
			// hotel_browseResult without a request.
			et_hotel_browse_area.setText(ResultContainer.hotel_browse_areas[ResultContainer.hotel_area_selected]);
			showList();
		}
	}

	/**
	 * 设置区域.
	 * 
	 * @param which
	 *            区域列表中被点中的序号
	 */
	private void setHotelArea(int which) {
		// With no district list yet, or an empty slot at that index, the method leaves the field,
		// the selection and the list untouched.
		if (ResultContainer.hotel_browse_areas == null) {
			return;
		}
		if (ResultContainer.hotel_browse_areas[which] == null) {
			return;
		}
		et_hotel_browse_area.setText(ResultContainer.hotel_browse_areas[which]);
		// Kept in ResultContainer so that init and showAreaDialog come back to the same entry.
		ResultContainer.hotel_area_selected = which;
		loadData(0);
	}

	/**
	 * 加载数据
	 * 
	 * @param flag
	 *            请求的类型
	 */
	private void loadData(int flag) {
		// Asks only when Configs.SETTINGS_NET is 0 and alertNet is still set. The OK button clears
		// alertNet, so after one confirmation later loads skip the dialog.
		if (Configs.SETTINGS_NET == 0
						&& ResultContainer.alertNet) {
			showAlert(getString(R.string.dialog_message38), flag);
		} else {
			startLoadData(flag);
		}
	}

	/**
	 * 显示联网提示对话框. 点击确认， 则加载网络数据。 点击取消，则取消操作。
	 * 
	 * @param word
	 *            对话框上显示的文字
	 * @param flag
	 *            请求的类型
	 */
	private void showAlert(String word, final int flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(word);
		builder.setPositiveButton(getString(R.string.button_text_ok),
						new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
							int whichButton) {
				ResultContainer.alertNet = false;
				startLoadData(flag);
			}
		});
		// The null listener just closes the dialog, and no request is made.
		builder.setNegativeButton(
						getString(R.string.button_text_disclaimer_cancle), null);
		builder.show();
	}

	/**
	 * 加载数据.
	 * 
	 * @param flag
	 *            请求的类型：0 酒店列表，1 详细信息，其他 行政区域列表
	 */
	private void startLoadData(final int flag) {

		// Dialog 5 is the progress dialog built in onCreateDialog. The response listener dismisses
		// it after posting the result.
		showDialog(5);
		// 取得URL
		StringBuffer url = new StringBuffer();
		if (flag == 0) {
			String area = et_hotel_browse_area.getText().toString();
			// Choosing entry 0, the city itself, sends an empty area so that the search covers the
			// whole city.
			if (area.equals(ResultContainer.hotel_browse_areas[0])) {
				area = "";
			}
			url.append("http://search.navi.example/").append(
							"search/?gb=02&")
							.append("&tp=1_2")
							.append("&ch=UTF-8&fd=1&pn=1&rn=100")
							.append("&ct=").append(
											DataAnalysis.encodeUTF8(et_hotel_browse_city
															.getText().toString()))
											.append("&areatype=2")
											.append("&area=").append(DataAnalysis.encodeUTF8(area));
		} else if (flag == 1) {
			// currentPosition is an absolute index set in onItemClick. The method stops here when
			// there is no list or the index is past its end.
			if (ResultContainer.hotel_browseResult == null) {
				return;
			}
			Vector<POIObject> vPois = ResultContainer.hotel_browseResult.getPOIs();
			if (vPois == null || currentPosition >= vPois.size()) {
				return;
			}
			url.append("http://search.navi.example/").append(
							"search/?gb=02&").append("&fd=2&ch=UTF-8&rn=100&tp=3")
											.append(DataAnalysis.encodeUTF8(vPois.elementAt(currentPosition).getLink()));
		} else {
			// Records which city the district list is for, before the request goes out, so that
			// init can compare it with the saved preference.
			ResultContainer.hotel_browse_city = et_hotel_browse_city.getText()
							.toString();
			url.append("http://search.navi.example/").append(
							"search/?gb=02&").append("&ch=UTF-8&tp=4_1&areatype=2&ct=").append(
															DataAnalysis.encodeUTF8(et_hotel_browse_city
																			.getText().toString()));
		}

		NaviHttpHandler http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);

		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
				// Starts as success. Only null data or an empty parse of a detail or list reply
				// sets it to 0, so a district reply with data always reports 1.
				int resultCode = 1;
				if (data != null) {
					// 行政区域列表
					if (flag == 2) {
						Vector<String[]> result = DataAnalysis.getREQ_City_List(
								new String(data));
						if (result == null || result.isEmpty()) {
							// 解析出错，没有数据
							ResultContainer.hotel_browse_areas = new String[1];
							// With no parsed rows, the list holds only the city name, so the
							// picker and setHotelArea(0) still have one entry.
							ResultContainer.hotel_browse_areas[0] = et_hotel_browse_city.getText().toString();
						} else {
							// Parsed row 0 is replaced by the city name, and rows 1 onward supply
							// their first column. For example, 5 parsed rows give the city plus 4
							// districts.
							ResultContainer.hotel_browse_areas = new String[result.size()];
							ResultContainer.hotel_browse_areas[0] = et_hotel_browse_city.getText().toString();
							for (int i = 1; i < result.size(); i++) {
								String[] s = result.get(i);
								ResultContainer.hotel_browse_areas[i] = s[0];
							}
						}
					} else if (flag == 1) {
						// 酒店详细信息
						Vector<POIObject> result = DataAnalysis
								.getREQ_POI_DETAIL(new String(data));
						// 存下详细信息
						if (result == null || result.isEmpty()) {
							// 解析出错，没有数据
							resultCode = 0;
						} else {
							// Only the first parsed POI is kept. The handler then opens
							// DetailActivity.
							ResultContainer.mPOIObject = result
									.elementAt(0);
						}
					} else {
						// 酒店列表
						ResultContainer.hotel_browsePage = 1;
						// The list is replaced as a whole, so paging restarts at page 1.
						ResultContainer.hotel_browseResult = null;
						// 获取数据,并存放在ResultContainer中
						ResultContainer.hotel_browseResult = DataAnalysis.getREQ_POI_SIMPLES(new String(data));
						if (ResultContainer.hotel_browseResult == null) {
							// 解析出错，没有数据
							resultCode = 0;
						}
					}
				} else {
					resultCode = 0;
				}
				// Results go through mHandler, so the UI work is done in handleMessage and not in
				// this listener.
				Message msg = mHandler.obtainMessage();
				msg.arg1 = flag;
				msg.arg2 = resultCode;
				mHandler.sendMessage(msg);
				dismissDialog(5);
			}
		});
		http.execute(url.toString());
	}

	/**
	 * 显示酒店列表.
	 */
	private void showList() {

		// createAdapter returns null when there are no results, which leaves the list view with no
		// adapter.
		lv_hotel_browse_list.setAdapter(createAdapter());

	}

	/**
	 * 创建Adapter.
	 * 
	 * @return 创建Adapter返回ArrayAdapter<CharSequence>
	 */
	private ArrayAdapter<CharSequence> createAdapter() {
		if (ResultContainer.hotel_browseResult == null) {
			ResultContainer.hotel_browsePage = 1;
			return null;
		}

		Vector<POIObject> vPois = ResultContainer.hotel_browseResult.getPOIs();
		if (vPois == null || vPois.isEmpty()) {
			return null;
		}
		int count = vPois.size();
		// Page p covers indices (p-1)*100 up to p*100, clipped to the list size. For example, with
		// 230 POIs page 1 shows 0..99 and page 3 shows 200..229.
		int startNum = (ResultContainer.hotel_browsePage - 1)
						* 100;
		int endNum = (ResultContainer.hotel_browsePage)
						* 100;
		POIObject mPoi = null;
		if (endNum > count) {
			endNum = count;
		}
		String[] strs = new String[endNum - startNum];

		for (int i = startNum; i < endNum; i++) {
			// 加入列表内容
			mPoi = vPois.elementAt(i);
			// Numbering restarts at 1 on each page.
			strs[i - startNum] = (i - startNum + 1) + ". " + mPoi.getName();
		}
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
						OnlineHotelBrowseActivity.this, R.layout.station_spinner_item, strs);
		return adapter;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View view) {
		final int viewID = view.getId();
		switch (viewID) {
		case R.id.et_hotel_browse_area:// 区域
			showAreaDialog();
			break;
		case R.id.et_hotel_browse_city:// 城市
			showDialog(0);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	public boolean onTouch(View view, MotionEvent event) {
		// Only a finger lift opens a dialog and consumes the event. Other actions return false so
		// that the view handles them.
		boolean result = true;
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {

			final int viewID = view.getId();
			switch (viewID) {
			case R.id.et_hotel_browse_area:// 区域
				showAreaDialog();
				break;
			case R.id.et_hotel_browse_city:// 城市
				showDialog(0);
				break;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Show area dialog.
	 */
	private void showAreaDialog() {

		// The single-choice list preselects hotel_area_selected. Choosing an entry calls
		// setHotelArea, which reloads hotels for that district.
		new AlertDialog.Builder(this)
						.setTitle(R.string.termdata_area)
						.setSingleChoiceItems(ResultContainer.hotel_browse_areas,
										ResultContainer.hotel_area_selected,
										new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
											int which) {
								setHotelArea(which);
								dialog.dismiss();
							}
						}
										)
										.setNegativeButton(R.string.cmd_cancel,
														new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
															int whichButton) {

											}
										}).create().show();
	}

	/**
	 * 描述方法的功能:弹出对话框.
	 * 
	 * @param id
	 *            对话框ID
	 * @return 创建的对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Android caches each dialog created here by id. Later showDialog calls reuse it, and
		// dismissDialog hides it without discarding it.
		OnlineCityList cityBox = null;
		switch (id) {
		case 0:
			// 加载城市列表
			cityBox = new OnlineCityList(this, 0);
			cityBox.setEventDialog(this);
			return cityBox;
		case 5:
			ProgressDialog progress_dialog = new ProgressDialog(this);
			progress_dialog.setMessage(getString(R.string.dialog_message2));
			progress_dialog.setIndeterminate(true);
			progress_dialog.setCancelable(true);
			// The dialog is cancelable, but this listener consumes back and search, so neither key
			// closes it during a load.
			progress_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode,
								KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH
									|| keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					} else {
						return false;
					}
				}
			});
			return progress_dialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	/* (non-Javadoc)
	 * @see com.ellaza.android.trybuynavi.EventDialog#returnResult(com.ellaza.android.TermDataInfo)
	 */
	public void returnResult(TermDataInfo termDataInfo) {
		// A null result closes the city picker with no change. Otherwise both fields get the new
		// city and the district list reloads, which ends in loading hotels for entry 0.
		if (termDataInfo != null) {
			et_hotel_browse_city.setText(termDataInfo.name);
			et_hotel_browse_area.setText(termDataInfo.name);
			loadData(2);
		}
		dismissDialog(0);
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
		// Turns the row position within the current page into an index into the full POI vector.
		// For example, page 2, row 3 gives 103.
		currentPosition = (ResultContainer.hotel_browsePage - 1)
						* 100 + position;
		loadData(1);
	}

	/**
	 * 返回到前一个Activity.要根据不同的情况，而结束当前的activity.
	 */
	private void backActivity() {
		Intent intentMap;
		// Only a hotel_from_where of 57 opens MoreServicesActivity. Any other value just finishes
		// this screen.
		switch (ResultContainer.hotel_from_where) {
		case 57:
			intentMap = new Intent();
			intentMap.setClass(this, MoreServicesActivity.class);
			startActivity(intentMap);
			break;
		}
		ResultContainer.destroy(58);
		finish();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that backActivity decides what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
		// 每次恢复时重新初始化
		init();
		MapbarExternal.onResume(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}

}
