/*
 * Lets the user enter a keyword by typing, by picking a saved history entry or by speaking into an
 * iflytek recognizer dialog, then searches points of interest either through the native engine on
 * a worker thread or through an HTTP request. Both paths store their results in static fields of
 * ResultContainer and post a message to mHandler, which opens the matching result screen or shows
 * a no-result notice. Every edit mirrors the keyword into ResultContainer.searchKey_keyword, so it
 * survives a trip to the city screen and is restored in onCreate. The search city comes from
 * getCityId, which reads ResultContainer.search_from_where and the static isSelectedCity flag that
 * onResume clears after use.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SearchKeywordActivity extends MSubActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, RecognizerDialogListener {

	private static final String TAG = "SearchKeywordActivity";
	private LinearLayout ll_search_keyword2;
	private LinearLayout ll_search_keyword;
	private ImageButton btn_search_keyword;
	private EditText et_search_keyword_text;
	private ListView lv_search_keyword_list;
	private Button btn_search_keyword_city;
	private Button btn_clear;
	private ImageButton btn_search_voice;
	private RecognizerDialog mIatDialog;

	private Bundle savedInstanceState;

	/**
	 * Cursor position read from the native engine when the city id must be derived from the map
	 * rather than from the last chosen city.
	 */
	private Point mCurCityPoint;
	/**
	 * Backing array of the history list; list positions index straight into it, which onItemClick
	 * relies on.
	 */
	private String[] hisKkeyword;

	/**
	 * True between onResume and onPause; searchLocal reads it to decide whether a progress dialog
	 * may be shown.
	 */
	private boolean isResume;

	/** 是否城市管理中选择了城市 */
	public static boolean isSelectedCity = false;

	/**
	 * Runs on the UI thread. Message 0 follows a local search, 1 follows a network search that
	 * returned data, and 2 follows a network search with no response body.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intentSearchResult;
			switch (msg.what) {
			// A null result list means nothing was found; with full function enabled the user is
			// offered the network search instead of a plain toast.
			case 0:
				// 数据处理//
				if (ResultContainer.search_result_vPois == null) {
					// 0 条搜索结果
					if (!ResultContainer.bFullFunction) {
						Toast.makeText(
								SearchKeywordActivity.this,
								getString(R.string.toast_text_noresult),
								2000).show();
					} else {
						// Confirming this dialog starts searchNet, so a failed local search can
						// fall through to the network search.
						showAlert(getString(R.string.toast_text_noresult_network));
					}
				} else {
					intentSearchResult = new Intent();
					intentSearchResult.setClass(SearchKeywordActivity.this,
							SearchResultActivity.class);
					intentSearchResult.putExtra("FROM_WHERE", 5);
					startActivity(intentSearchResult);
					finish();
				}
				break;
			// The network result screen is opened only when parsing produced a POI list.
			case 1:
				if (ResultContainer.search_result_vPois_byNet == null) {
					Toast.makeText(SearchKeywordActivity.this,
							getString(R.string.toast_text_noresult),
							2000).show();
				} else {
					intentSearchResult = new Intent();
					intentSearchResult.setClass(SearchKeywordActivity.this,
							SearchResultNetActivity.class);
					intentSearchResult.putExtra("FROM_WHERE", 5);
					startActivity(intentSearchResult);
					finish();
				}
				break;
			// Sent by searchNet when the response carried no data.
			case 2:
				Toast.makeText(SearchKeywordActivity.this,
						getString(R.string.dialog_message79),
						2000).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_search_keyword);
		ll_search_keyword = (LinearLayout) findViewById(R.id.ll_search_keyword);
		ll_search_keyword2 = (LinearLayout) findViewById(R.id.ll_search_keyword2);
		btn_search_keyword = (ImageButton) findViewById(R.id.btn_search_keyword);
		et_search_keyword_text = (EditText) findViewById(R.id.et_search_keyword_text);
		lv_search_keyword_list = (ListView) findViewById(R.id.lv_search_keyword_list);
		btn_search_keyword_city = (Button) findViewById(R.id.btn_search_keyword_city);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		btn_search_voice = (ImageButton) findViewById(R.id.btn_search_voice);
		btn_search_voice.setOnClickListener(this);
		et_search_keyword_text.addTextChangedListener(tw);
		btn_search_keyword.setOnClickListener(this);
		// Stays disabled until the TextWatcher sees a non-empty keyword that differs from the
		// default hint text.
		btn_search_keyword.setEnabled(false);
		btn_search_keyword_city.setOnClickListener(this);
		btn_clear.setOnClickListener(this);

		// Restores the keyword kept from an earlier visit, for example after returning from the
		// city screen, and places the cursor at its end.
		if (ResultContainer.searchKey_keyword != null) {
			et_search_keyword_text
					.setText(ResultContainer.searchKey_keyword);
			et_search_keyword_text.setSelection(ResultContainer.searchKey_keyword.length());
			btn_search_keyword.setEnabled(true);
		}

		// Labels of the "more" menu; doAction matches the tapped label against these entries by
		// position, so their order must match its branches.
		this.operates = new String[] { getString(R.string.title_history),
				getString(R.string.title_myfavorite),
				getString(R.string.loc_message),
				getString(R.string.title_location_photo),
				getString(R.string.menu_text_cancel)

		};

		// Reduced menu used when ResultContainer.bFullFunction is false; doActionNoChina handles
		// it.
		this.operates_no_china = new String[] {
				getString(R.string.title_history),
				getString(R.string.title_myfavorite),
				getString(R.string.menu_text_cancel) };

		// The recognizer delivers text to onResults through this activity, which is registered as
		// the listener.
		mIatDialog = new RecognizerDialog(this, "appid=YOUR_APP_ID");
		mIatDialog.setListener(this);
		mIatDialog.setEngine("mapbar", null, null);
		mIatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
        
		// 加载历史关键字//
		setHistoryKey();
	}

	/** 获得区域 id */
	private int getCityId() {
		int mCityId;
		// Because && binds tighter than ||, this holds exactly when search_from_where is 1 or 32;
		// in those cases the city follows the map cursor unless a city was just chosen in city
		// management.
		if (ResultContainer.search_from_where != -1
				&& ResultContainer.search_from_where == 1
				|| ResultContainer.search_from_where  == 32) {
			if (isSelectedCity) {
				mCityId = ResultContainer.getLastTermData(this);
			} else {
				mCurCityPoint = MapbarJNI.getInstance(this).getCursorPoint();
				mCityId = MapbarJNI.getInstance(this).getCityIDByPoint(
						mCurCityPoint.x, mCurCityPoint.y);
			}

		} else {
			mCityId = ResultContainer.getLastTermData(this);
		}
		return mCityId;
	}

	private void setHistoryKey() {
		String key = ResultContainer.getHistoryKeyword(this);
		ArrayAdapter<CharSequence> adapter = null;		
		// With no stored history the adapter stays null, which clears the list.
		if (key.length() > 0) {
			hisKkeyword = key.split("@");
			ArrayList<String> resStrs = new ArrayList<String>();
			for (int i = 0; i < hisKkeyword.length; i++) {
				if(hisKkeyword[i].length()==0||hisKkeyword[i].matches("^\\s*$")){
					
				}else{
					resStrs.add(hisKkeyword[i]);
				}
				
			}
			// When every entry is blank the filtered list is empty, and the unfiltered split array
			// is kept.
			if(resStrs.size()>0){
				hisKkeyword = resStrs.toArray(new String[resStrs.size()]);
			}
			adapter = new ArrayAdapter<CharSequence>(this,
					R.layout.station_spinner_item, hisKkeyword);
			lv_search_keyword_list.setOnItemClickListener(this);
		}
		lv_search_keyword_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.btn_search_keyword:
			startSearch(false);
			break;
		case R.id.btn_search_keyword_city:
			getCity();
			break;
		case R.id.btn_clear:
			// Once swapped, operates keeps the reduced array for the rest of this activity's life.
			if (!ResultContainer.bFullFunction)
				operates = operates_no_china;

			showAlert(operates, getString(R.string.title_more));
			break;
		case R.id.btn_search_voice:
			 // The text box is cleared before recognition because onResults appends to it rather
			 // than replacing it.
			 mIatDialog.show();
			 et_search_keyword_text.setText("");
			break;
		}
	}

	/** 插入历史关键字 */
	private void insertHisKey() {
		String key = ResultContainer.searchKey_keyword;
		if (key.length() >= 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(key);
			// Caps the saved history at the new keyword plus at most seven earlier entries, read
			// in order from hisKkeyword.
			int lastMax = 7;
			// 防止页面没有显示时，hisKkeyword为空
			if (hisKkeyword != null) {
				// An earlier copy of the new keyword is skipped and the limit is raised by one, so
				// the duplicate does not take a slot. Example: key "b", history a, b, c gives
				// "b@a@c".
				for (int i = 0; i < hisKkeyword.length && i < lastMax; i++) {
					if (hisKkeyword[i].equals(key)) {
						lastMax++;
					} else {
						sb.append("@" + hisKkeyword[i]);
					}
				}
			}

			// Stores the rebuilt string with the newest keyword first, which is the order
			// setHistoryKey shows.
			ResultContainer.setHistoryKeyword(sb.toString(), this);
		}

	}

	private void startSearch(boolean byNet) {
		// Trimmed before storing, so the search and the history entry both drop surrounding
		// spaces.
		ResultContainer.searchKey_keyword = et_search_keyword_text.getText()
				.toString().trim();
				
				
		insertHisKey();
		if (byNet) {
			// When SETTINGS_NET is 0 and the alertNet flag is still set, the user must confirm
			// before the network search; confirming clears alertNet.
			if(Configs.SETTINGS_NET == 0&&ResultContainer.alertNet){
				showAlert(getString(R.string.dialog_message38));
			}else{
				searchNet();
			}
		} else {		
			searchLocal();
		}
	}

	private void searchLocal() {
		// The progress dialog is shown only while the activity is in the foreground, and closed
		// when the search ends whenever it was shown.
		final boolean shown = isResume;
		// The captured flag keeps show and dismiss paired even if the activity is paused before
		// the worker finishes.
		if (shown) {
			showDialog(5);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Native calls are serialized on ResultContainer.lockCApi so this search cannot
				// overlap other engine use guarded by the same lock.
				synchronized (ResultContainer.lockCApi) {
					search();
				}
				if (shown)
					dismissDialog(5);
				// Posted whether or not the search found anything; the handler tells the cases
				// apart by checking search_result_vPois for null.
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void getCity() {
		// A blank box leaves the previously stored keyword untouched before switching to the city
		// screen.
		if (et_search_keyword_text.getText().toString().trim().length() > 0) {
			ResultContainer.searchKey_keyword = et_search_keyword_text
					.getText().toString().trim();
		}
		Intent intent = new Intent();
		intent.setClass(this, CityManagerActivity.class);
		intent.putExtra("FROM_WHERE", 5);
		startActivity(intent);
		finish();
	}

	// 当前城市和关键字查询
	private void search() {
		// Applies the POI type filter from ResultContainer.default_typeTermData before the keyword
		// search, so both calls must stay in this order.
		MapbarJNI.getInstance(SearchKeywordActivity.this)
				.setPoiType(ResultContainer.default_typeTermData.arg1,
						ResultContainer.default_typeTermData.arg2);
		SearchResult sr = MapbarJNI.getInstance(SearchKeywordActivity.this)
				.searchByKeyword(getCityId(), 0, 100,
				ResultContainer.searchKey_keyword, 0);
		// A null result leaves search_result_vPois unchanged.
		if (sr != null) {
			ResultContainer.search_result_vPois = sr.getPOIs();
		}

	}

	private void backActivity() {
		// Returns to the screen named by search_from_where: 1 the map, 15 the function screen and
		// 32 via-point planning; any other value only finishes this activity.
		switch (ResultContainer.search_from_where) {
		case 1:
			Intent intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			startActivity(intentMap);			
			break;
		case 15:
			Intent intentFunction = new Intent();
			intentFunction
					.setClass(SearchKeywordActivity.this, FunctionActivity.class);
			startActivity(intentFunction);
			break;
		case 32:
			Intent intentSearch;
			intentSearch = new Intent();
			intentSearch.setClass(SearchKeywordActivity.this,
					ViaPointPlanActivity.class);
			startActivity(intentSearch);
			finish();
			// The via-point type is reset unless the via-point screen has already marked its point
			// as accepted.
			if (!ViaPointPlanActivity.Via_Point_Ok) {
				ViaPointPlanActivity.Via_Point_Type = -1;
			}
			break;
		}
		
		// Clears search state in ResultContainer before leaving; all branches reach this step.
		ResultContainer.destroy(16);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back key returns to the previous page
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// hisKkeyword lines up with the adapter rows because the adapter was built from the same
		// array.
		et_search_keyword_text.setText(hisKkeyword[position]);
		// Reuses the search button handler, so a tapped history entry starts a local search at
		// once.
		onClick(btn_search_keyword);
	}

	// 添加弹出相应对话框的点击事件//
	private String[] operates;
	/**
	 * Both menu arrays are passed in and compared by label, so doAction and doActionNoChina must
	 * index the same array the dialog shows.
	 */
	private String[] operates_no_china;
	private Dialog alertDialog;

	private void showAlert(final String[] operates, final String title) {
		ListView listSelect;
		listSelect = (ListView) LayoutInflater.from(this).inflate(
				R.layout.layout_useful_list, null);
		ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(
				SearchKeywordActivity.this, R.layout.useful_list_item,
				operates);
		listSelect.setAdapter(adapter1);
		listSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// alertDialog was assigned when the dialog was shown, so it is set before any item
				// can be tapped.
				alertDialog.dismiss();

				// The full menu goes to doAction; the reduced one goes to doActionNoChina, whose
				// third entry is Cancel.
				if (!ResultContainer.bFullFunction) {
					doActionNoChina(operates, operates[position]);
				} else {
					doAction(operates, operates[position]);
				}
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(title);
		builder.setView(listSelect);
		alertDialog = builder.show();
		alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	private void doAction(String[] operates, String action) {
		Intent intentUseful;
		// Labels are compared with equals against the array entries, so two menu entries with the
		// same text would both hit the first match.
		if (action.equals(operates[0])) {
			intentUseful = new Intent();
			intentUseful.setClass(this, MyHistoryDestActivity.class);
			intentUseful.putExtra("FROM_WHERE", 5);
			intentUseful.putExtra("CURRENT_ITEM", 21);
			startActivity(intentUseful);
			finish();
		} else if (action.equals(operates[1])) {
			intentUseful = new Intent();
			intentUseful.setClass(this, MyFavoriteActivity.class);
			intentUseful.putExtra("FROM_WHERE", 5);
			intentUseful.putExtra("CURRENT_ITEM", 28);
			startActivity(intentUseful);
			finish();
		} else if (action.equals(operates[2])) {
			Intent intentLocMessage = new Intent();
			intentLocMessage.setClass(this, LocMessageActivity.class);
			intentLocMessage.putExtra("FROM_WHERE", 5);
			startActivity(intentLocMessage);
			finish();
		} else if (action.equals(operates[3])) {
			Intent intentLocationPhoto = new Intent();
			intentLocationPhoto.setClass(this, LocationPhotoActivity.class);
			intentLocationPhoto.putExtra("FROM_WHERE", 5);
			startActivity(intentLocationPhoto);
			finish();
		} else if (action.equals(operates[4])) {

		}

	}

	/**
	 * Same as doAction for history and favorites; the third entry is Cancel and needs nothing
	 * beyond the dialog dismissal already done.
	 */
	private void doActionNoChina(String[] operates, String action) {
		Intent intentUseful;
		if (action.equals(operates[0])) {
			intentUseful = new Intent();
			intentUseful.setClass(this, MyHistoryDestActivity.class);
			intentUseful.putExtra("FROM_WHERE", 5);
			intentUseful.putExtra("CURRENT_ITEM", 21);
			startActivity(intentUseful);
			finish();
		} else if (action.equals(operates[1])) {
			intentUseful = new Intent();
			intentUseful.setClass(this, MyFavoriteActivity.class);
			intentUseful.putExtra("FROM_WHERE", 5);
			intentUseful.putExtra("CURRENT_ITEM", 28);
			startActivity(intentUseful);
			finish();
		} else if (action.equals(operates[2])) {

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 5 guards the local search and dialog 21 guards the network request.
		switch (id) {
		case 5:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.dialog_message2));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					// Consuming the back and search keys keeps the local search dialog open until
					// the worker thread dismisses it.
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
			return progressDialog;
			
		case 21:
			// kept in the inherited field so dismissProgressDialog() can close it
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.dialog_message24));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					// Back is not consumed here: it cancels the HTTP task and the dialog's own
					// cancel handling then closes it.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}else if (keyCode == KeyEvent.KEYCODE_BACK) {
						http.cancel(true);
					}
					return false;
				}
			});
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	private void showAlert(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Clearing alertNet means later network searches start without this
						// confirmation.
						ResultContainer.alertNet = false;
						searchNet();
					}
				});
		builder.setNegativeButton(getString(R.string.button_text_cancle), null);
		builder.show();
		
	}

	private NaviHttpHandler http;

	private void searchNet() {
		showDialog(21);
		StringBuffer url = new StringBuffer();
		String encodedWor;
		// URLEncoder with UTF-8 normally succeeds; the DataAnalysis encoder is used only if that
		// charset is rejected.
		try {
			encodedWor= URLEncoder.encode(
					ResultContainer.searchKey_keyword,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedWor=DataAnalysis.encodeUTF8(ResultContainer.searchKey_keyword);
		}
		
		// The city name is taken from the city button text that onResume sets, and the keyword is
		// sent already encoded.
		url.append("http://wireless.search-service.example/").append("search/?").append("gb=02&").append("&ch=UTF-8")
				.append("&fd=2")
				.append("&pn=1").append("&rn=100")
				.append("&ct=").append(DataAnalysis.encodeUTF8(btn_search_keyword_city.getText().toString()))
				.append("&q=").append(encodedWor)
				.append("&tp=1");

		http = new NaviHttpHandler(this);

		http.setRequest(url.toString(),
				HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
				// The response is handled only when dismissProgressDialog() returns true.
				if (dismissProgressDialog()) {
				// Parsed POIs replace search_result_vPois_byNet only when parsing succeeds;
				// message 1 is sent either way and the handler checks for null.
				if (data != null) {
					SearchResult sr = DataAnalysis
							.getREQ_POILIST(new String(data));
					if (sr != null) {
						ResultContainer.search_result_vPois_byNet = sr.getPOIs();
					}
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
				}
			}
		});
		http.execute(url.toString());

	}

	private TextWatcher tw = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String txt = s.toString();
			String strDefaultKey = getString(R.string.default_text_keyword_search);
			// The default hint text counts as empty, so it cannot be searched.
			if (txt == null || "".equals(txt) || strDefaultKey.equals(txt)) {
				btn_search_keyword.setEnabled(false);
			} else {
				btn_search_keyword.setEnabled(true);
			}
			// Mirrors every edit into shared state, which startSearch, getCity and onCreate all
			// read.
			ResultContainer.searchKey_keyword = txt;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	};

	/**
	 * 根据屏幕方向设置布局
	 */
	public void setViewOrientation() {
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) btn_search_keyword_city
				.getLayoutParams();
		LinearLayout.LayoutParams ll2 = (LinearLayout.LayoutParams) ll_search_keyword2
				.getLayoutParams();
		// Vertical stacks the rows at full width; horizontal puts them side by side, the second
		// row wrapping its content while the city button keeps full width.
		if (ResultContainer.searchKey_isVertical) {
			ll_search_keyword.setOrientation(LinearLayout.VERTICAL);
			ll.width = LinearLayout.LayoutParams.FILL_PARENT;
			ll2.width = LinearLayout.LayoutParams.FILL_PARENT;
		} else {
			ll_search_keyword.setOrientation(LinearLayout.HORIZONTAL);
			ll.width = LinearLayout.LayoutParams.FILL_PARENT;
			ll2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
	}

	private void setCityCenter(int cityId) {
		Point pt = MapbarJNI.getInstance(this).getCityCenterPointById(cityId);
		// A point with either coordinate equal to 0 is treated as unusable and the map is not
		// moved.
		if (pt != null && pt.x != 0 && pt.y != 0) {
			// 进入后设置地图中心//
			ResultContainer.ctrPoint = pt;
			ResultContainer.bLockMap=false;
			MapbarJNI.getInstance(this).setCenterToCursor(pt.x, pt.y);
		}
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
		// Set before super.onResume so a search started during resume already sees the activity as
		// visible.
		isResume = true;
		super.onResume();
		// Computed before isSelectedCity is cleared below, since getCityId reads that flag.
		int mCityId = getCityId();
		// Only when coming from the map with a city chosen in city management is the map also
		// recentred on that city; every branch shows the city name on the button.
		if (ResultContainer.search_from_where != -1
				&& ResultContainer.search_from_where == 1) {
			// 城市管理中选择了城市
			if (isSelectedCity) {
				// 设置当前城市
				btn_search_keyword_city.setText(MapbarJNI.getInstance(this)
						.getCityNameById(mCityId));
				setCityCenter(mCityId);
			} else {
				// 设置当前城市
				btn_search_keyword_city.setText(MapbarJNI.getInstance(this)
						.getCityNameById(mCityId));
			}
		} else {
			// 设置当前城市
			btn_search_keyword_city.setText(MapbarJNI.getInstance(this)
					.getCityNameById(mCityId));
		}
		// Reset so a later resume follows the map cursor again unless a city is chosen anew.
		isSelectedCity = false;
		DebugManager.println(TAG, "====================onResume");
		setViewOrientation();
		MapbarExternal.onResume(this);		
	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause() {
		// Searches started after this point run without a progress dialog.
		isResume = false;
		super.onPause();
		DebugManager.println(TAG, "====================onPause");
		MapbarExternal.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
		

	}
	

	@Override
	public void onEnd(SpeechError arg0) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Each callback's pieces are joined and appended, so partial results arriving in several
		// calls build up in the text box; the cursor is then moved to the end.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		et_search_keyword_text.append(builder);
		et_search_keyword_text.setSelection(et_search_keyword_text.length());		
	}

}
