/*
 * Screen for finding points of interest near a center point, by browsing a tree of place types or
 * typing a keyword. The center, keyword, browse depth and chosen type IDs live in static fields of
 * ResultContainer, so they survive this activity being finished and recreated. A type with no
 * children, or the go button, starts a search on a worker thread that holds
 * ResultContainer.lockCApi. The worker then posts to mHandler, which opens a result screen or
 * offers a network search. The network search sends an HTTP POST and reports back through the same
 * handler.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.PoiTypeObject;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.util.Vector;

public class SearchNearbyActivity extends MSubActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SearchNearbyActivity";

	private TextView tv_search_nearby_center;
	private EditText et_search_nearby_text;
	private Button btn_clear;
	private ImageButton btn_search_nearby_go;
	private ListView lv_search_nearby_typelist;

	private LayoutInflater mInflater;
	private TypedArray icons;

	private Vector<TermDataInfo> vTypes;

	private NaviHttpHandler http;

	/**
	 * Enables the go and clear buttons only when the text is non-empty and differs from the
	 * default search-nearby string.
	 */
	private TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String txt = s.toString();
			String strDefaultKey = getString(R.string.default_text_search_nearby);
			if (txt == null || "".equals(txt) || strDefaultKey.equals(txt)) {
				btn_search_nearby_go.setEnabled(false);
				btn_clear.setEnabled(false);
			} else {
				btn_search_nearby_go.setEnabled(true);
				btn_clear.setEnabled(true);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager
				.println(TAG, "====================onCreate");

		setContentView(R.layout.layer_search_near);

		mInflater = LayoutInflater.from(this);

		icons = getResources().obtainTypedArray(
				R.array.function_nearby_icon);

		tv_search_nearby_center = (TextView) findViewById(R.id.tv_search_nearby_center);
		et_search_nearby_text = (EditText) findViewById(R.id.et_search_nearby_text);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_search_nearby_go = (ImageButton) findViewById(R.id.btn_search_nearby_go);
		lv_search_nearby_typelist = (ListView) findViewById(R.id.lv_search_nearby_typelist);

		et_search_nearby_text.addTextChangedListener(tw);
		btn_clear.setOnClickListener(this);
		btn_search_nearby_go.setOnClickListener(this);

		lv_search_nearby_typelist.setOnItemClickListener(this);

		init();
	}

	/**
	 * Restores the last keyword and computes the center once, from the cursor point, if none is
	 * stored yet. If no named center point can be found, it shows a toast and backs out at once.
	 * Otherwise it shows the type list for the current depth, where a depth of -1 from an earlier
	 * exit is reset to 0.
	 */
	private void init() {
		btn_clear.setEnabled(false);
		if (ResultContainer.searchNearBy_keyword != null) {
			et_search_nearby_text
					.setText(ResultContainer.searchNearBy_keyword);
			btn_clear.setEnabled(true);
		}

		if (ResultContainer.searchNearBy_centerPoint == null) {
			ResultContainer.searchNearby_center = MapbarJNI
					.getInstance(this).getCursorPoint();
			ResultContainer.searchNearBy_centerPoint = ResultContainer
					.getNearbyPoint(this,
							ResultContainer.searchNearby_center);
		}

		if (ResultContainer.searchNearBy_centerPoint == null) {
			Toast.makeText(this, R.string.toast_text_searchnearby_nocenterpoint,
					2000).show();
			backActivity();
		} else {
			if(ResultContainer.searchNearBy_centerPoint != null){
				tv_search_nearby_center
						.setText(ResultContainer.searchNearBy_centerPoint
								.getName());
			}
			if(ResultContainer.searchNearby_state == -1) ResultContainer.searchNearby_state = 0;
			showType(ResultContainer.searchNearby_typeIDs[ResultContainer.searchNearby_state]);
		}
	}

	/**
	 * Shows the child types of parentID. It records parentID at the current depth and replaces
	 * vTypes only when the JNI lookup returns a non-empty list. Otherwise vTypes stays the same
	 * object, and onItemClick relies on that to detect a failed descent.
	 */
	private void showType(int parentID) {
		PoiTypeObject mPoiTypeObject = MapbarJNI
				.getInstance(SearchNearbyActivity.this).getNearByType(
						parentID);
		if (mPoiTypeObject != null) {
			Vector<TermDataInfo> vTemp = mPoiTypeObject.getTypes();
			if (vTemp != null && !vTemp.isEmpty()) {
				ResultContainer.searchNearby_typeIDs[ResultContainer.searchNearby_state] = parentID;
				vTypes = vTemp;
				showList();
			}
		}
	}

	/**
	 * A new adapter is set on each call rather than notifying the old one, so the list fully
	 * rebinds to the new vTypes and the current depth.
	 */
	private void showList() {
		lv_search_nearby_typelist.setAdapter(new FavoriteAdapter());
	}

	@Override
	public void onClick(View view) {
		int viewID = view.getId();
		switch (viewID) {
		case R.id.btn_clear:
			et_search_nearby_text.setText("");
			btn_clear.setEnabled(false);
			break;

		case R.id.btn_search_nearby_go:
			// The go button searches with the default type and whatever is typed. An empty keyword
			// cannot reach here because the text watcher disables the button.
			ResultContainer.searchNearby_type = ResultContainer.default_typeTermData.arg1;
			ResultContainer.searchNearBy_keyword = et_search_nearby_text.getText().toString();
			searchLocal();
			break;
		}
	}

	/**
	 * When arg2 is 1, the tapped type is searched directly under its own name as keyword. Any
	 * other value descends into its children, using arg1 as the parent ID.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		TermDataInfo mTermDataInfo = vTypes.elementAt(position);
		if (mTermDataInfo.arg2 == 1) {
			ResultContainer.searchNearby_type = mTermDataInfo.arg1;
			ResultContainer.searchNearBy_keyword = mTermDataInfo.name;
			et_search_nearby_text.setText("");
			searchLocal();
		} else {
			// The depth is raised before showType so the new parent ID is stored one level down.
			// For example, at depth 0, tapping an entry with arg1 = 7 sets depth 1 and typeIDs[1]
			// = 7. If 7 has no children, vTypes is unchanged and the depth drops back to 0.
			ResultContainer.searchNearby_state++;
			Vector<TermDataInfo> vBefore = vTypes;
			showType(mTermDataInfo.arg1);
			if (vTypes == vBefore) {
				ResultContainer.searchNearby_state--;
			}
		}
	}

	/**
	 * Dialog 5 is shown on the UI thread, and the native search runs on a new thread under
	 * lockCApi. Message 0 is sent only after the lock is released and the dialog dismissed.
	 */
	private void searchLocal() {
		showDialog(5);
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (ResultContainer.lockCApi) {
					search();
				}
				dismissDialog(5);
				mHandler.sendEmptyMessage(0);
			}
		}).start();

	}

	/**
	 * Offers a network search when the local search gave nothing; only the OK button acts.
	 */
	private void showAlert(String word) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(word);
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						searchNet();
					}
				});
		builder.setNegativeButton(getString(R.string.button_text_cancle), null);
		builder.show();

	}

	/**
	 * Queries the HTTP service with the stored center and keyword. The coordinates go through
	 * DataAnalysis.getEncryptNum, and the city name and keyword are UTF-8 encoded. The city is
	 * looked up from the center point. The http field is kept so the back key on dialog 21 can
	 * cancel this request.
	 */
	private void searchNet() {
		showDialog(21);
		Point ctrPt = ResultContainer.searchNearby_center;
		int cityID = MapbarJNI.getInstance(SearchNearbyActivity.this).getCityIDByPoint(ctrPt.x,ctrPt.y);
		String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(
				cityID);

		StringBuffer url = new StringBuffer();
		url.append("http://poi-search.example/").append("search/?gb=02&");
		url.append("&cp=").append(DataAnalysis.getEncryptNum(ctrPt.x))
				.append(",").append(DataAnalysis.getEncryptNum(ctrPt.y));
		url.append("&m=5000&tp=2&ch=utf-8&fd=1&pn=1&rn=100&ct=").append(
				DataAnalysis.encodeUTF8(cityName));
		url.append("&q=").append(
				DataAnalysis.encodeUTF8(ResultContainer.searchNearBy_keyword));

		http = new NaviHttpHandler(this);

		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int statusCode, String statueMessage,
					byte[] bytes) {

				// The response is processed only when dismissProgressDialog returns true.
				if (!dismissProgressDialog()) {
					return;
				}

				if (bytes != null) {

					SearchResult sr = DataAnalysis
							.getREQ_POI_SIMPLES(new String(bytes));

					// If parsing fails, the previous net result is left as it was, and message 1
					// is still sent.
					if (sr != null) {
						ResultContainer.search_result_vPois_byNet = sr
								.getPOIs();
					}
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}

			}

		});
		http.execute(url.toString());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {

		// The local-search dialog consumes search and back key presses, so back cannot dismiss it
		// even though it is marked cancelable.
		case 5:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.dialog_message2));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {

					return keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
			result = progressDialog;
			break;
		case 21:
			// inherited progress dialog, closed again by dismissProgressDialog()
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.dialog_message24));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {

					// On back, the HTTP request is cancelled. Returning false then lets the dialog
					// handle the key too, which closes it.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						http.cancel(true);
					}
					return false;
				}
			});
			result = dialog;
			break;

		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}

	/**
	 * Runs on the worker thread and must be called with lockCApi held. It sets the nearby type,
	 * then searches by keyword when one is stored, else by the city containing the center. The
	 * 5000 value matches the m parameter of the network query.
	 */
	private void search() {

		int cityID= MapbarJNI.getInstance(this).getCityIDByPoint(
				ResultContainer.searchNearby_center.x,
				ResultContainer.searchNearby_center.y);
		MapbarJNI.getInstance(this).setNearbyPoiType(
				ResultContainer.searchNearby_type, 3);

		SearchResult sr;
		if (ResultContainer.searchNearBy_keyword != null) {
			sr = MapbarJNI.getInstance(this).searchNearbyKeyword(5000,
					ResultContainer.searchNearby_center.x,
					ResultContainer.searchNearby_center.y, 0, 100, 1,
					ResultContainer.searchNearBy_keyword);
		} else {
			sr = MapbarJNI.getInstance(this).searchNearby(
					cityID, 5000,
					ResultContainer.searchNearby_center.x,
					ResultContainer.searchNearby_center.y, 1, 100);
		}

		// search_result_vPois is replaced only by a non-empty result. An empty or failed search
		// leaves any earlier list in place for message 0 to check.
		if (sr != null) {
			Vector<POIObject> vTmpPois = sr.getPOIs();
			if (vTmpPois != null && !vTmpPois.isEmpty()) {
				ResultContainer.search_result_vPois = vTmpPois;
			}
		}
	}

	/**
	 * Adapter over vTypes. Items and IDs are just positions.
	 */
	private class FavoriteAdapter extends BaseAdapter {

		public FavoriteAdapter() {

		}

		@Override
		public int getCount() {
			int count = 0;
			if (vTypes != null)
				count = vTypes.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.nearby_list_item,
						null);
				holder = new ViewHolder();

				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.text3 = (TextView) convertView.findViewById(R.id.text3);
				holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				holder.icon2 = (ImageView) convertView.findViewById(R.id.icon2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// text2 is hidden on every bind because recycled rows share the same layout.
			holder.text2.setVisibility(View.GONE);

			TermDataInfo mTermDataInfo = vTypes.elementAt(position);
			// At the top level, icons come from the typed array by position, so that array must
			// have an entry for each top-level type. Deeper levels use a plain icon for searchable
			// leaves (arg2 == 1) and a next-page arrow for entries with children.
			if (ResultContainer.searchNearby_state != 0) {
				if (mTermDataInfo.arg2 == 1) {
					holder.icon1.setImageResource(R.drawable.ic_no_item);
				} else {
					holder.icon1
							.setImageResource(R.drawable.ic_settings_indicator_next_page);
				}
			} else {
				holder.icon1.setImageResource(icons.getResourceId(position, 0));
			}
			holder.text1.setText(mTermDataInfo.name);

			// The row view's ID is set to its position.
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			ImageView icon1;
			ImageView icon2;
			TextView text1;
			TextView text2;
			TextView text3;
		}
	}

	/**
	 * Runs on the UI thread with the message codes sent above. 0 means the local search finished,
	 * 1 means a network body was parsed, and 2 means the network returned no body. On success it
	 * opens the matching result screen with FROM_WHERE 14 and finishes this one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (ResultContainer.search_result_vPois == null) {
					showAlert(getString(R.string.toast_text_noresult_network));
				} else {
					Intent intentSearchResult = new Intent();
					intentSearchResult.setClass(SearchNearbyActivity.this,
							SearchResultActivity.class);
					intentSearchResult.putExtra(
							"FROM_WHERE",
							14);
					startActivity(intentSearchResult);
					finish();
				}
				break;
			case 1:
				if (ResultContainer.search_result_vPois_byNet == null) {
					Toast.makeText(SearchNearbyActivity.this,
							getString(R.string.toast_text_noresult),
							2000).show();
				} else {
					Intent intentSearchResult = new Intent();
					intentSearchResult.setClass(SearchNearbyActivity.this,
							SearchResultNetActivity.class);
					intentSearchResult.putExtra(
							"FROM_WHERE",
							14);
					startActivity(intentSearchResult);
					finish();
				}
				break;
			case 2:
				Toast.makeText(SearchNearbyActivity.this,
						getString(R.string.dialog_message79),
						2000).show();
				break;
			}
		}
	};

	/**
	 * Steps up one level of the type tree. Leaving level 0 (depth becomes -1) returns to the map,
	 * clears ResultContainer state with code 14, and finishes. Any other depth re-shows the parent
	 * type list stored at that depth.
	 */
	private void backActivity() {
		ResultContainer.searchNearby_state--;
		if (ResultContainer.searchNearby_state == -1) {
			Intent intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			startActivity(intentMap);
			ResultContainer.destroy(14);
			finish();
		} else if (ResultContainer.searchNearby_state >= 0) {
			int typeID = ResultContainer.searchNearby_typeIDs[ResultContainer.searchNearby_state];
			showType(typeID);
		}
	}

	/** KeyBack */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it walks up the type tree instead of closing the screen at
		// once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG,
				"====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG,
				"====================onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MapbarExternal.onPause in onPause.
		MapbarExternal.onResume(this);
		DebugManager
				.println(TAG,
						"====================onResume");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG,
				"====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager
				.println(TAG,
						"====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the typed array obtained in onCreate; getView must not run after this.
		icons.recycle();
		DebugManager.println(TAG,
				"====================onDestroy");
	}

}
