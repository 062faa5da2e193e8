/*
 * Shows the list of stations a bus line passes through. On every resume, init either shows
 * stations already cached in ResultContainer.busLine_viaStations or fetches them. It fetches from
 * the stored bus line's link, or from the line names in the stored POI's address, and asks the
 * user to pick one when the address holds several comma-separated names. searchNet posts the
 * request behind a progress dialog; its listener stores parsed stations in the shared
 * ResultContainer and sends a result code to mHandler, which shows a toast when nothing was found
 * and then calls showList. Tapping a station replaces ResultContainer.mPOIObject and opens the
 * detail screen, while Back goes to a screen chosen by ResultContainer.detail_frome_where.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.util.Vector;

/**途经此站搜索页面*/
public class ViaStationListActivity extends MSubActivity implements AdapterView.OnItemClickListener {

	private final static String TAG = "ViaStationListActivity";
	
	/**
	 * Holds the request started by searchNet so the progress dialog's Back key can cancel it.
	 */
	private NaviHttpHandler http;

	private TextView tv_favorite_manager_text;
	private ListView lv_favorite_manager_list;
	private LayoutInflater mInflater;
	
	/**
	 * Set by search() before the request goes out, so onItemClick can label the opened station
	 * with this line name when there is no busLine_info.
	 */
	private String lineNameSelected;
	/**
	 * The line chooser; init checks whether it is showing so a resume while it is open does not
	 * start a second choice or search.
	 */
	private Dialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG,"====================onCreate");
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.layer_favorite_manager);
		tv_favorite_manager_text = (TextView) findViewById(R.id.tv_favorite_manager_text);
		lv_favorite_manager_list = (ListView) findViewById(R.id.lv_favorite_manager_list);
	}

	private void init() {
		lv_favorite_manager_list.setVisibility(View.VISIBLE);
		tv_favorite_manager_text.setVisibility(View.GONE);

		// A non-null cached list skips the network entirely; only a null list leads to a request.
		if (ResultContainer.busLine_viaStations == null) {
			// A line choice or a search still pending from before is kept rather than started again.
			if ((alertDialog != null && alertDialog.isShowing()) || (dialog != null && dialog.isShowing())) {
				return;
			}
			// busLine_info wins over mPOIObject when both are set, so its link is used as the
			// query as is.
			if (ResultContainer.busLine_info != null) {
				searchNet(ResultContainer.busLine_info.getLink());
			}
			else if (ResultContainer.mPOIObject != null) {
				POIObject poi = ResultContainer.mPOIObject;
				// For example, an address of "1,5" gives two names and opens the chooser, while
				// "1" searches directly.
				String[] lineNames = poi.getAddress().split(",");
				if (lineNames.length > 1) {
					showAlert(lineNames);
				}
				else {
					search(lineNames[0]);
				}
			}
		}
		else {
			showList();
		}
	}

	/**途经此站搜索*/
	private void search(String lineName) {
		lineNameSelected = lineName;
		POIObject poi = ResultContainer.mPOIObject;
		// The city comes from the POI's coordinates, giving a query such as "&ct=<city>&q=<line>"
		// that searchNet appends to the base URL.
		int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(poi.getLon(), poi.getLat());
		String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(cityID);
		String link = "&ct=" + cityName + "&q=" + lineName;
		searchNet(link);
	}

	/**选择公交线路*/
	private void showAlert(final String[] lineNames) {
		ListView view = (ListView) mInflater.inflate(R.layout.single_choice_list, null);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.simple_list_item, lineNames);
		view.setAdapter(adapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// 消掉对话框
				alertDialog.dismiss();
				search(lineNames[position]);
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(ViaStationListActivity.this);
		builder.setTitle(R.string.dialog_title_chose);
		builder.setView(view);
		builder.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent evnet) {
				// Returning false lets the dialog still handle Back itself, while showList shows
				// the empty-state text if no stations are cached.
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
					showList();
				}
				return false;
			}
		});
		alertDialog = builder.show();
	}

	/**
	 * A new adapter is set on every call, so the list always reads the current shared vector.
	 */
	private void showList() {
		if (ResultContainer.busLine_viaStations != null) {
			lv_favorite_manager_list.setAdapter(new FavoriteAdapter());
			lv_favorite_manager_list.setOnItemClickListener(this);
		}
		else {
			lv_favorite_manager_list.setVisibility(View.GONE);
			tv_favorite_manager_text.setVisibility(View.VISIBLE);
		}
	}

	/**联网搜索*/
	private void searchNet(String link) {
		// Dialog id 21 is built in onCreateDialog; while it shows, init will not start another
		// search.
		showDialog(21);
		// 公交搜索还使用了统一的url
		StringBuffer url = new StringBuffer();
		url.append("http://wireless.example/")
				.append("search/?gb=02&").append("&fd=2&ch=utf-8&rn=100&tp=7_3")
				.append(DataAnalysis.encodeUTF8(link));

		// Only the first "search" in the URL is replaced, so ".../search/?..." becomes
		// ".../bus/?..." while the query keeps its text.
		StringBuffer requestUrl = new StringBuffer(url.toString().replaceFirst(
				"search", "bus"));
		http = new NaviHttpHandler(this);
		http.setRequest(requestUrl.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			@Override
			public void onResponse(int stauts_code, String response_status,
					byte[] response_data) {
				// The response is acted on only when dismissProgressDialog() returns true;
				// otherwise no message is sent and the screen is left as it is.
				if (dismissProgressDialog()) {
					// Result 1 means stations were stored and 2 means no data or an empty parse;
					// on 2 any earlier cached list is left unchanged.
					int result = 1;
					if (response_data != null) {
						Vector<POIObject> poiList = DataAnalysis
								.getREQ_BUSLINE_STATION(new String(response_data));
						if (poiList == null || poiList.isEmpty()) {
							result = 2;
						}
						else{
							ResultContainer.busLine_viaStations = poiList;
						}
					} else {
						result = 2;
					}
					// 发消息
					Message msg = mHandler.obtainMessage();
					msg.arg1 = result;
					mHandler.sendMessage(msg);
				}
			}
		});
		http.execute(requestUrl.toString());
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int result = msg.arg1;

			switch (result) {
			case 1:
				break;
			case 2:
				// 没有找到结果
				Toast.makeText(ViaStationListActivity.this, getString(R.string.toast_text_noresult), 2000).show();
				break;
			default:
				break;
			}
			// showList runs for every result, so a failed search ends on the empty-state text.
			showList();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 21:
			// The progress dialog is also kept in the field dialog, which init reads to tell
			// whether a search is in progress.
			this.dialog = new ProgressDialog(this);
			this.dialog.setMessage(getString(R.string.dialog_message24));
			this.dialog.setIndeterminate(true);
			this.dialog.setCancelable(true);
			this.dialog.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent evnet) {
					boolean result = false;
					switch (keyCode) {
					// Search is swallowed so the dialog stays up; Back cancels the request and
					// returns false so the cancelable dialog also closes.
					case KeyEvent.KEYCODE_SEARCH:
						result = true;
						break;
					case KeyEvent.KEYCODE_BACK:
						http.cancel(true);
						break;
					}
					return result;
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

	/**返回操作*/
	private void backActivity() {
		// The stored origin picks the return screen: 89 clears the POI and reopens
		// BusLineActivity, and any other value opens SearchResultNetActivity, each followed by a
		// different ResultContainer.destroy call.
		switch (ResultContainer.detail_frome_where) {
		case 89:
			ResultContainer.mPOIObject = null;
			// 进入公交线路搜索初始界面
			Intent intentBusLine = new Intent();
			intentBusLine.setClass(ViaStationListActivity.this, BusLineActivity.class);
			intentBusLine.putExtra("CURRENT_ITEM", 89);
			startActivity(intentBusLine);
			finish();
			ResultContainer.destroy(4);
			break;
		default:
			// 进入搜索结果界面
			Intent intentSearchResult = new Intent();
			intentSearchResult.setClass(ViaStationListActivity.this,SearchResultNetActivity.class);
			startActivity(intentSearchResult);
			finish();
			ResultContainer.destroy(87);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backActivity();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Caches a row's three views in its tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView item_ic;
		TextView item_title;
		TextView item_description;
	}

	private class FavoriteAdapter extends BaseAdapter {

		public FavoriteAdapter() {
		}

		@Override
		public int getCount() {
			int length = 0;
			if (ResultContainer.busLine_viaStations != null) {
				length = ResultContainer.busLine_viaStations.size();
			}
			// Zero rows while no stations are cached, so getView is not reached with a null
			// vector.
			return length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the station; getView and onItemClick read stations from
			// the shared vector by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			POIObject mPoi;
			mPoi = ResultContainer.busLine_viaStations.elementAt(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_spinner_item,
						null);
				holder = new ViewHolder();

				holder.item_ic = (ImageView) convertView.findViewById(R.id.icon1);
				holder.item_title = (TextView) convertView.findViewById(R.id.text1);
				holder.item_description = (TextView) convertView.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item_ic.setVisibility(View.GONE);
			// Numbering starts at 1, so position 0 named "X" shows as "1.X"; the icon and
			// description are always hidden.
			holder.item_title.setText(new StringBuilder(String
					.valueOf(position + 1)).append(".").append(mPoi.getName())
					.toString());
			holder.item_description.setVisibility(View.GONE);

			// 用id为项目增加标识符
			convertView.setId(position);
			return convertView;
		}

	}

	// 进入下级
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long row) {
		if (ResultContainer.busLine_viaStations != null) {
			
			// Stays empty when neither a bus line nor a POI is stored.
			String address = "";
			if (ResultContainer.busLine_info != null) {
				address = ResultContainer.busLine_info.getName();
			}
			else if (ResultContainer.mPOIObject != null) {
				address = lineNameSelected;
			}
			// The tapped station replaces the shared mPOIObject, so the POI this search started
			// from is no longer held there.
			ResultContainer.mPOIObject = POIObject.clonePOI(ResultContainer.busLine_viaStations.elementAt(position));
			ResultContainer.mPOIObject.setAddress(address);

			// 显示此条记录
			Intent intentDetail = new Intent();
			intentDetail.setClass(this, DetailAddressActivity.class);
			// 发出的是途径,进入的是详情
			intentDetail.putExtra("FROM_WHERE", 89);
			startActivity(intentDetail);
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG,"====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG,"====================onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG,"====================onResume");
		// Calling init here, not in onCreate, means each return to the screen shows cached
		// stations or resumes the lookup.
		init();
		MapbarExternal.onResume(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG,"====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG,"====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG,"====================onDestroy");
	}

}
