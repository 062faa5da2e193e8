/*
 * Searches bus routes by keyword within the chosen city and lists the results. The query runs on a
 * worker thread behind a progress dialog: search writes the keyword and the native result into
 * ResultContainer, then the handler shows a toast if nothing was found and rebuilds the list from
 * that shared state. onResume calls init, which restores the last keyword, the city name and any
 * earlier result, so results remain when the user returns. Tapping the city field opens a city
 * chooser whose choice comes back through returnResult; tapping a row opens the line detail
 * screen.
 */
package com.ellaza.android.trybuynavi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.android.BusInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.Vector;

/**
 * 公交路线搜索
 */
public class SearchBusLineActivity extends MSubActivity
					implements View.OnClickListener, View.OnTouchListener, EventDialog, View.OnFocusChangeListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SearchBusLineActivity";

	private Button btn_search_crossing_go;
	private EditText et_search_crossing_city;
	private EditText et_search_crossing_text;
	private ListView lv_search_crossing_list;

	private ImageButton btn_clear;
	
	/**
	 * Created on first use in showTermDataDialog and reused for later city choosers; dialog 4 in
	 * onCreateDialog needs it to exist.
	 */
	private CreateShortcut mCreateShortcut;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		
		setContentView(R.layout.layer_search_crossing);
		
		btn_search_crossing_go = (Button) findViewById(R.id.btn_search_crossing_go);
		et_search_crossing_text = (EditText) findViewById(R.id.et_search_crossing_text);
		lv_search_crossing_list = (ListView) findViewById(R.id.lv_search_crossing_list);
		et_search_crossing_city = (EditText) findViewById(R.id.et_search_crossing_city);

		btn_clear = (ImageButton) findViewById(R.id.btn_clear);

		et_search_crossing_text.setHint(R.string.default_text_bus_line_search);
		et_search_crossing_text.setOnFocusChangeListener(this);
		// The watcher enables the go button only while the field holds text.
		et_search_crossing_text.addTextChangedListener(tw);
		btn_search_crossing_go.setOnClickListener(this);

		et_search_crossing_city.setOnClickListener(this);
		et_search_crossing_city.setOnTouchListener(this);

		lv_search_crossing_list.setOnItemClickListener(this);

		btn_clear.setOnClickListener(this);
	}

	/**
	 * Runs on every resume. The go button is enabled only when a keyword is stored; the list comes
	 * from whatever result ResultContainer still holds.
	 */
	private void init() {
		if (ResultContainer.searchBusLine_keyword != null) {
			et_search_crossing_text.setTextColor(Color.BLACK);
			et_search_crossing_text.setText(ResultContainer.searchBusLine_keyword);
			btn_search_crossing_go.setEnabled(true);
		}
		
		// The city name is looked up natively from the last saved city id.
		et_search_crossing_city.setText(MapbarJNI.getInstance(this).getCityNameByCityId(ResultContainer.getLastTermData(this)));
		showList();
	}

	@Override
	public void onClick(View view) {
		int viewID = view.getId();
		switch (viewID) {
			case R.id.btn_search_crossing_go:
				showDialog(5);

				// The native search runs off the UI thread; the view update waits for the handler
				// message sent after search returns.
				new Thread(new Runnable() {

					@Override
					public void run() {
						search();

						dismissDialog(5);
						// The message carries no data; the handler reads the result from
						// ResultContainer.
						mHandler.sendMessage(mHandler.obtainMessage());
					}
				}).start();

				break;
			case R.id.et_search_crossing_city:
				// Saves the request code so returnResult knows that the choice is a city.
				getTermData(Configs.GET_CITY_TERMDATA, 0);
				break;
			case R.id.btn_clear:
				et_search_crossing_text.setText("");
				// Only the visible list is cleared; the stored keyword and result stay in
				// ResultContainer, so the next init lists them again.
				lv_search_crossing_list.setAdapter(null);
				break;
		}
	}

	/**
	 * 搜索字符串
	 */
	private void search() {
		// Cleared first so that a failed search leaves no stale result for the handler to list.
		ResultContainer.searchBusLine_BusInfo  = null;

		int cityID = ResultContainer.getLastTermData(this);
		// The keyword is stored before the query so init can restore it later.
		ResultContainer.searchBusLine_keyword = et_search_crossing_text.getText().toString();
		ResultContainer.searchBusLine_BusInfo = MapbarJNI.getInstance(this)
									.searchBusRouteByKeyword(cityID, ResultContainer.searchBusLine_keyword);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A null result shows the no-result toast; showList then sets a null adapter, which
			// empties the list.
			if (ResultContainer.searchBusLine_BusInfo == null) {
				Toast.makeText(SearchBusLineActivity.this,
						getString(R.string.toast_text_noresult), 2000).show();
			}
			showList();
		}
	};

	/**
	 * 显示结果
	 */
	private void showList() {
		ArrayAdapter<CharSequence> adapter = null;
		CharSequence[] strs;
		
		// Rows are numbered from 1, so item index 2 titled X shows as "3. X". Row positions still
		// match vBusInfos indexes.
		if (ResultContainer.searchBusLine_BusInfo != null) {
			Vector<BusInfo.InfoItem> vBusInfos = ResultContainer.searchBusLine_BusInfo.vBusInfos;
			int count = vBusInfos.size();
			strs = new CharSequence[count];
			BusInfo.InfoItem mInfoItem;
			for (int i=0; i< count; i++) {
				mInfoItem = vBusInfos.elementAt(i);
				strs[i] = (i+1)+". "+mInfoItem.title;
			}

			adapter = new ArrayAdapter<CharSequence> (this, R.layout.station_spinner_item, strs);
		}
		lv_search_crossing_list.setAdapter(adapter);
	}


	/**
	 * 返回功能界面
	 */
	private void backActivity() {
		Intent intentMap = new Intent();
		intentMap.setClass(this, FunctionActivity.class);
		startActivity(intentMap);

		// Frees the shared state for code 34 before finishing.
		ResultContainer.destroy(34);
		
		finish();
	}

	/**
	 * 得到城市数据
	 */
	private void getTermData(int requestCode, int type){
		// Kept in a field because returnResult receives only the chosen data, not the request
		// code.
		termData_requestCode = requestCode;
		showTermDataDialog(type, false);
	}

	/**
	 * 显示选择城市的对话框
	 */
	private void showTermDataDialog(int type, boolean normal) {
		if (mCreateShortcut == null) {
			mCreateShortcut = new CreateShortcut(this);
			mCreateShortcut.setEventDialog(this);
		}

		mCreateShortcut.init(type, normal);
		showDialog(4);
	}

	private int termData_requestCode = -1;
	@Override
	public void returnResult(TermDataInfo termDataInfo) {
		// A null result or another request code changes nothing, but the chooser dialog is
		// dismissed in every case.
		if (termDataInfo != null) {
			if (termData_requestCode == Configs.GET_CITY_TERMDATA) {
				ResultContainer.searchBusLine_cityTermData = termDataInfo;
				// arg1 becomes the last city id, the same value that init and search read through
				// getLastTermData.
				ResultContainer.setLastTermData(termDataInfo.arg1 ,this);

				et_search_crossing_city.setText(termDataInfo.name);
			}
		}
		dismissDialog(4);
	}


	private TextWatcher tw = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String txt = s.toString();
			// An empty field disables the go button.
			if (txt == null || "".equals(txt)) {
				btn_search_crossing_go.setEnabled(false);
			} else {
				btn_search_crossing_go.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
			// Back is consumed here: it opens the function screen and returns true instead of
			// passing the event on.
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

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Clicks do nothing when no result is stored; otherwise the row position is stored for the
		// detail screen before this screen finishes.
		if (ResultContainer.searchBusLine_BusInfo != null) {
			ResultContainer.searchBusLine_currentPosition = position;
			
			Intent intentBusLineDetail = new Intent();
			intentBusLineDetail.setClass(this, BusLineDetailActivity.class);
			
			startActivity(intentBusLineDetail);
			finish();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean ret = false;
		int evtID = event.getAction();
		// Opens the city chooser on ACTION_UP and consumes only that action; every other action
		// returns false.
		if (evtID == MotionEvent.ACTION_UP) {
			int viewID = view.getId();
			switch (viewID) {
				case R.id.et_search_crossing_city:
					getTermData(Configs.GET_CITY_TERMDATA, 0);
					break;
			}
			ret = true;
		}
		return ret;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case 4:
				// showTermDataDialog creates mCreateShortcut before it calls showDialog(4).
				dialog = mCreateShortcut.createDialog();
				break;
			case 5:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.dialog_message2));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				// Returning true for the search and back keys consumes them, so back does not
				// cancel the progress dialog even though it is set cancelable.
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialogInterface,
							int keyCode, KeyEvent evnet) {
						return keyCode==KeyEvent.KEYCODE_SEARCH||keyCode==KeyEvent.KEYCODE_BACK;
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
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
		DebugManager.println(TAG, "====================onResume");

		// init runs after super.onResume so the fields and list reflect the shared state each time
		// the screen returns.
		init();
		MapbarExternal.onResume(this);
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
