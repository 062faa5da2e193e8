/*
 * Lets the user pick a city from the native engine's search-city list and search traffic (TMC)
 * events in it by keyword, showing the hits in a list whose rows open the map centered on the
 * chosen event. onCreate wires the views, registers this activity with the JNI instance and
 * restores a city. loadData starts a search and either reads results at once, when searchTMCByKey
 * returns 6, or leaves that to tmcSearchReady, which refetches with searchTMCByKeyBack.
 * updateResult stores a page of hits in the shared ResultContainer.tmcResult, and mHandler then
 * rebuilds the list from it. The chosen city id is kept in default shared preferences, so later
 * launches reuse it.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.TMCDataObject;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

public class TMCSearchActivity extends MSubActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** pageSize ：设置每页显示的条数 **/
	public static int pageSize = 100;
	/** pageIndex ：获取当前页的索引 **/
	private int pageIndex = 0;
	/** totalcount ：记录搜索到的总条数 **/
	private int totalCount = 0;

	/**
	 * -1 means no usable city; onClick refuses to search while it holds this value.
	 */
	private int cityId = -1;

	private ListView lv_online_msearch_list;
	// 显示城市
	private EditText tv_online_msearch_city;

	// 关键字搜索的内容
	private EditText et_online_msearch_keyword_text;

	private Button btn_online_msearch_keyword_go;

	/**
	 * Filled by getCitys in the engine's index order, so citySelectLis can map a clicked row
	 * position straight to jni.getSearchCityByIndex.
	 */
	private String[] citys;
	private MapbarJNI jni = null;

	private static final String TAG = "OnlineMSearchActivity";

	/**
	 * One icon per traffic type 0 to 3, filled by the static block at the end of the class;
	 * getView uses entry 0 for types above 3.
	 */
	private static int[] imageMap = new int[4]; // 路况图标队列
	static int imageIndex = 0;
	/**
	 * Kept so the city-list and OK listeners can cancel the dialog that createDialog last built.
	 */
	private AlertDialog cityListDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_tmc_search);
		// findView must run first because it assigns jni, which the following lines use.
		findView();
		listener();
		jni.setTMCSearchActivity(this);
		// A saved city is used only if it is still in the engine's list; otherwise the first
		// listed city is taken, and with no valid cities the label shows a notice and search is
		// disabled.
		String city = getDefaultCity();
		if (city == null) {
			String[] citys = getCitys();
			if (citys == null || citys.length == 0) {
				tv_online_msearch_city.setText(getString(R.string.tmc_no_valid_city));
				cityId = -1;
				// The city label gets no click listener in this branch, so the picker cannot be
				// opened.
				btn_online_msearch_keyword_go.setEnabled(false);
			}else{
				tv_online_msearch_city.setOnClickListener(this);
				tv_online_msearch_city.setText(citys[0]);
				cityId = jni.getSearchCityByIndex(0);
			}

		} else {
			tv_online_msearch_city.setOnClickListener(this);
			tv_online_msearch_city.setText(city);
			cityId = getLastTMCTermData(this);
		}
		// 设置list
		setList(1);
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		// 选择城市
		case R.id.tv_online_msearch_city:
			createDialog().show();
			break;
		// 点击搜索按钮
		case R.id.btn_online_msearch_keyword_go:
			// Hides the keyboard before any toast or progress dialog appears.
			InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// The TMC switch in the settings screen is checked before the city, so a closed TMC
			// reports that first.
			if (!TMCSettingActivity.isTmcOpen(this)) {
				Toast.makeText(this, R.string.tmc_is_closed, 3000).show();
				return;
			}
			if (cityId == -1) {
				Toast.makeText(this, R.string.tmc_search_no_city, 3000).show();
				return;
			}
			loadData();
			break;

		default:
			break;
		}
	}

	private void loadData() {
		String key = et_online_msearch_keyword_text.getText().toString();
		// The keyword is stored for onResume to restore, and the old result is cleared so a failed
		// search leaves the list empty.
		ResultContainer.tmcKeyword = key;
		ResultContainer.tmcResult = null;
		pageIndex = 0;
		totalCount = 0;
		// Id 5 builds the progress dialog in onCreateDialog; mHandler dismisses it when a message
		// arrives.
		showDialog(5);
		// Any return other than 6 posts message 1, which mHandler treats as a failed search.
		int state = jni.searchTMCByKey(cityId, key);
		switch (state) {
		case 6:
			updateResult();
			break;
		default:
			mHandler.sendEmptyMessage(1);
			break;
		}
	}

	/**
	 * TMC搜索回应
	 */
	public void tmcSearchReady(int param1, int param2) {
		// Only param1 == 0 is acted on; param2 0 re-queries with the keyword read again from the
		// text field, 1 reports failure, other values do nothing.
		if (param1 == 0) {
			if (param2 == 0) {
				String key = et_online_msearch_keyword_text.getText()
						.toString();
				if (jni.searchTMCByKeyBack(cityId, key) != 6) {
					mHandler.sendEmptyMessage(1);
				} else {
					updateResult();
				}
			} else if (param2 == 1) {
				mHandler.sendEmptyMessage(1);
			}
		}
	}

	// ****界面搜索数据，并显示结果*****
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages take effect only when dismissProgressDialog returns true.
			if (dismissProgressDialog()) {
				int action = msg.what;
				if (action == 1) {
					ResultContainer.tmcResult = null;
					setList(0);
					// Dialog 9 is the search-failed alert built in onCreateDialog.
					showDialog(9);
				} else {
					setList(action);
				}

			}
		}
	};

	public void updateResult() {
		// A count of 0 goes down the failure path; otherwise one page starting at pageIndex is
		// fetched for cityId before the success message is posted.
		totalCount = jni.getTMCResultTotalCount();
		if (totalCount > 0) {
			ResultContainer.tmcResult = jni.getNextPageTMC(pageIndex, pageSize,
					cityId);
			mHandler.sendEmptyMessage(2);
		} else {
			mHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registers because onPause clears the registration; the saved keyword is restored with
		// the cursor at its end.
		jni.setTMCSearchActivity(this);
		if (ResultContainer.tmcKeyword != null) {
			et_online_msearch_keyword_text
					.setText(ResultContainer.tmcKeyword);
			et_online_msearch_keyword_text
					.setSelection(ResultContainer.tmcKeyword.length());
		}
		// Rebuilds the list from any stored result, or empties it if TMC was switched off
		// meanwhile.
		setList(0);
		MapbarExternal.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		jni.setTMCSearchActivity(null);
		MapbarExternal.onPause(this);
	}

	private void listener() {
		et_online_msearch_keyword_text.addTextChangedListener(keywordTextWatcher);
		btn_online_msearch_keyword_go.setOnClickListener(this);
		lv_online_msearch_list.setOnItemClickListener(this);
	}

	// 设置分页显示
	private void setList(int action) {

		// The adapter reads ResultContainer.tmcResult live, so a new adapter is all it takes to
		// show the current result.
		if (ResultContainer.tmcResult == null
				|| !TMCSettingActivity.isTmcOpen(this)) {
			lv_online_msearch_list.setAdapter(null);
		} else {
			lv_online_msearch_list.setAdapter(new MyListAdapter(this));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 5:
			ProgressDialog progressDialog = new ProgressDialog(this);
			// 进度框保存在继承的 dialog 字段中
			this.dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.title_tmc_searching));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					// Consuming the search key keeps it from doing anything while the progress
					// dialog is up.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}

			});
			dialog = progressDialog;
			break;
		case 9:
			dialog = new AlertDialog.Builder(this).setMessage(
					getString(R.string.tmc_search_fail)).setPositiveButton(
					R.string.cmd_ok, null).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// position indexes the same vector the adapter displays.
		TMCDataObject tmc = ResultContainer.tmcResult
				.getResult().elementAt(position);
		if (tmc != null) {
			// The event's center point and a zoom level of 0 are left in ResultContainer, and
			// finish() removes this screen once the map activity is started.
			ResultContainer.tmc_center_point = tmc.mCtrPoint;
			ResultContainer.tmc_zoom_level = 0;
			Intent intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			intentMap.putExtra("FROM_WHERE", 52);
			intentMap.putExtra("ACTION_FLAG", 16);
			startActivity(intentMap);
			this.finish();
		}
	}

	/**
	 * 按下回退键的时候，回到地图界面。
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent IntentMap = new Intent();
			IntentMap.setClass(this, MMapActivity.class);
			startActivity(IntentMap);
			ResultContainer.destroy(52);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void findView() {
		lv_online_msearch_list = (ListView) findViewById(R.id.lv_online_msearch_list);
		tv_online_msearch_city = (EditText) findViewById(R.id.tv_online_msearch_city);
		et_online_msearch_keyword_text = (EditText) findViewById(R.id.et_online_msearch_keyword_text);
		btn_online_msearch_keyword_go = (Button) findViewById(R.id.btn_online_msearch_keyword_go);
		jni = MapbarJNI.getInstance(this);
	}

	Dialog createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.termdata_city));
		builder.setIcon(0);
		// Reloaded on each open so row positions match the engine's current city list.
		citys = getCitys();
		if (citys == null || citys.length == 0) {
			TextView text = new TextView(this);
			text.setText(getResources().getString(R.string.tmc_no_valid_city));
			builder.setView(text);
			// OK on the no-city notice leaves cityId at -1, so searches stay refused.
			builder.setPositiveButton(R.string.cmd_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					tv_online_msearch_city.setText(R.string.tmc_search_no_city);
					cityId = -1;
					cityListDialog.cancel();
				}
			});
		}else{
			ListView mList = (ListView) LayoutInflater.from(this).inflate(R.layout.single_choice_list, null);
			mList.setAdapter(new ArrayAdapter<String>(this,R.layout.simple_list_item, citys));
			mList.setOnItemClickListener(citySelectLis);
			builder.setView(mList);
		}
		builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle),
				null);
		cityListDialog = builder.create();
		return cityListDialog;
	}

	private String getDefaultCity() {
		// Returns the name of the saved city id if the engine lists it, else null. Example: saved
		// id 3 and engine ids [1, 3] give the name for id 3; with zero cities the loop is skipped
		// and null is returned.
		int num = jni.getSearchCityNumber();
		int defaultId = getLastTMCTermData(this);
		for (int i = 0; i < num; i++) {
			int id = jni.getSearchCityByIndex(i);
			if (id == defaultId) {
				return jni.getCityNameByCityId(id);
			}
		}
		return null;
	}

	private AdapterView.OnItemClickListener citySelectLis = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The pick is written to preferences at once, so getDefaultCity finds it on the next
			// launch.
			tv_online_msearch_city.setText(citys[arg2]);
			cityId = jni.getSearchCityByIndex(arg2);
			setLastTMCTermData(cityId, TMCSearchActivity.this);
			cityListDialog.cancel();
		}
	};

	private TextWatcher keywordTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String txt = s.toString();
			// The button is enabled for any non-empty text; onClick still rejects a search while
			// cityId is -1.
			if (txt != null && !"".equals(txt)) {
				btn_online_msearch_keyword_go.setEnabled(true);
			} else {
				btn_online_msearch_keyword_go.setEnabled(false);
			}
		}
	};

	private String[] getCitys() {
		int num = jni.getSearchCityNumber();
		// The array length is the engine's city count; any null or empty name makes the whole
		// result null, and a count of 0 gives an empty array, both of which callers treat as no
		// valid city.
		String[] citys = new String[num];
		for (int i = 0; i < num; i++) {
			citys[i] = jni.getCityNameByCityId(jni.getSearchCityByIndex(i));
			if ((citys[i] == null) || (citys[i].equals(""))) {
				citys = null;
				break;
			}
		}
		return citys;
	}

	// ********** ListView分页显示适配器 ************//
	private class MyListAdapter extends BaseAdapter {
		Context mContext = null;

		public MyListAdapter(Context _context) {
			mContext = _context;
		}

		public int getCount() {
			return ResultContainer.tmcResult == null ? 0
					: ResultContainer.tmcResult.getResult().size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		public Object getItem(int position) {
			return ResultContainer.tmcResult.getResult().elementAt(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are recycled; the ViewHolder kept in the view's tag avoids repeated
		 * findViewById calls.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.qw_message_item, parent, false);
				holder.name = (TextView) convertView
						.findViewById(R.id.locMeg_name);
				holder.des = (TextView) convertView
						.findViewById(R.id.locMeg_time);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.locMeg_statu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setTextColor(Color.BLACK);
			TMCDataObject tmc = ResultContainer.tmcResult
					.getResult().elementAt(position);
			if (tmc == null) {
				return null;
			}
			holder.name.setText(tmc.name);
			StringBuffer info = new StringBuffer();
			String space = "  ";
			// The description is type text and speed text, both derived from tmc.type, then the
			// length formatted by unit_meter, separated by two spaces.
			info.append(TMCDataObject.getType(tmc.type, TMCSearchActivity.this)).append(space);
			info.append(TMCDataObject.getSpeed(tmc.type, TMCSearchActivity.this)).append(space);
			info.append(getString(R.string.unit_meter, tmc.len));
			holder.des.setText(info.toString());
			// Types 0 to 3 pick their own icon; any higher type shows imageMap[0].
			if (tmc.type <= 3) {
				holder.icon.setImageResource(imageMap[tmc.type]);
			} else {
				holder.icon.setImageResource(imageMap[0]);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView name;
			TextView des;
			ImageView icon;
		}
	}

	/**
	 * Shared by setLastTMCTermData and getLastTMCTermData.
	 */
	private static String LAST_TMC_CITY_KEY = "last_tmc_city_key";

	public static void setLastTMCTermData(int id, Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// commit() writes synchronously, so a following read sees the new city.
		sp.edit().putInt(LAST_TMC_CITY_KEY, id).commit();
	}

	public static int getLastTMCTermData(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// When nothing is saved, the default comes from ResultContainer.default_cityTermData.arg1.
		return sp.getInt(LAST_TMC_CITY_KEY,
				ResultContainer.default_cityTermData.arg1);
	}

	static {
		// Fills imageMap in type order: entry 0 for tmc.type 0 through entry 3 for tmc.type 3.
		imageMap[imageIndex++] = R.drawable.roadcondition_lack;
		imageMap[imageIndex++] = R.drawable.roadcondition_jam;
		imageMap[imageIndex++] = R.drawable.roadcondition_slow;
		imageMap[imageIndex++] = R.drawable.roadcondition_checkless;
	}
}
