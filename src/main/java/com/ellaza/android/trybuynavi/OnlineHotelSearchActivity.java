/*
 * Lets the user search hotels online by keyword, city, star level and price band, then open a
 * chosen result's detail screen. Search inputs and results are kept in ResultContainer fields, so
 * init, run from onResume, restores them each time the activity comes to the front. A search or
 * detail request goes through loadData, an optional network confirmation, then startLoadData.
 * startLoadData shows progress dialog 5, sends an HTTP POST and, in the response listener, stores
 * the parsed data and posts a message to mHandler. mHandler then either rebuilds the list from the
 * stored results or launches DetailActivity.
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

import com.ellaza.android.POIObject;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.util.Vector;

/**
 * 在线酒店搜索
 * 
 */
public class OnlineHotelSearchActivity extends MSubActivity implements
		View.OnClickListener,View.OnTouchListener,EventDialog,AdapterView.OnItemClickListener {
	
	private static final String TAG = "OnlineHotelSearchActivity";
	
	/** 关键字 */
	private EditText et_hotel_search_text;
	
	/** 酒店星级 */
	private EditText et_hotel_search_star;
	
	/** 酒店价格 */
	private EditText et_hotel_search_price;
	
	/** 搜索 */
	private Button btn_hotel_search_go;
	
	/** 结果列表 */
	private ListView lv_hotel_search_list;
	
	/** 城市 */
	private EditText et_hotel_search_city;
	
	/** 清空文本框 */
	private ImageButton btn_clear;
	
	/** 默认提示文字 */
	private String strDefaultKey = "";
	
	/** 无结果提示信息 */
	private String strNoResult = "";
	
	/** 当前点击的POI */
	private int currentPosition = -1;
	
	/**
	 * Receives the outcome of each request: arg1 is the request flag (0 search, 1 detail) and arg2
	 * is 1 for success or 0 for failure. Any failure shows the no-result toast. Flag 0 always
	 * rebuilds the list from whatever result is currently stored, while flag 1 only acts on
	 * success.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int action = msg.arg1;
			int resultCode = msg.arg2;
			if(resultCode == 0)
				Toast.makeText(OnlineHotelSearchActivity.this, strNoResult, 2000).show();
			if(action == 1)
			{
				// A successful detail request has already put the POI into
				// ResultContainer.mPOIObject before this message was sent, so this screen hands
				// over to DetailActivity and closes.
				if(resultCode == 1)
				{
					Intent intentDetail = new Intent();
					intentDetail.setClass(OnlineHotelSearchActivity.this, DetailActivity.class);
					intentDetail.putExtra("FROM_WHERE", 59);
					startActivity(intentDetail);
					finish();
				}
			}
			else
				showList();
		}
	};
	
	/**
	 * Keeps the search button enabled only while the keyword is non-empty and differs from the
	 * default prompt text in strDefaultKey.
	 */
	private TextWatcher tw = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String txt = s.toString();
			if(txt != null && !"".equals(txt) && !strDefaultKey.equals(txt))
				btn_hotel_search_go.setEnabled(true);
			else
				btn_hotel_search_go.setEnabled(false);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG,"====================onCreate");
		this.setContentView(R.layout.layer_hotel_search);
		btn_hotel_search_go = (Button)findViewById(R.id.btn_hotel_search_go);
		et_hotel_search_text = (EditText)findViewById(R.id.et_hotel_search_text);
		lv_hotel_search_list = (ListView)findViewById(R.id.lv_hotel_search_list);
		et_hotel_search_city = (EditText)findViewById(R.id.et_hotel_search_city);
		et_hotel_search_star = (EditText)findViewById(R.id.et_hotel_search_star);
		et_hotel_search_price = (EditText)findViewById(R.id.et_hotel_search_price);
		btn_clear = (ImageButton)findViewById(R.id.btn_clear);
		et_hotel_search_text.addTextChangedListener(tw);
		btn_hotel_search_go.setOnClickListener(this);
		et_hotel_search_city.setOnClickListener(this);
		// Each picker field gets both a touch and a click listener; onTouch opens the picker on
		// finger-up and consumes the touch, and onClick maps the same ids to the same dialogs.
		et_hotel_search_city.setOnTouchListener(this);
		et_hotel_search_star.setOnClickListener(this);
		et_hotel_search_star.setOnTouchListener(this);
		et_hotel_search_price.setOnClickListener(this);
		et_hotel_search_price.setOnTouchListener(this);
		btn_clear.setOnClickListener(this);
		lv_hotel_search_list.setOnItemClickListener(this);
		strDefaultKey = getString(R.string.default_text_keyword_search_hotel);
		strNoResult = getString(R.string.toast_text_noresult);
	}
	
	/**
	 * Restores the last keyword and enables search for it, the last used city from default shared
	 * preferences with a fixed fallback name, the stored star and price choices, and the list for
	 * the currently stored result.
	 */
	private void init()
	{
		if(ResultContainer.hotel_serchkeyword != null)
		{
			et_hotel_search_text.setText(ResultContainer.hotel_serchkeyword);
			et_hotel_search_text.setSelection(ResultContainer.hotel_serchkeyword.length());
			btn_hotel_search_go.setEnabled(true);
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		et_hotel_search_city.setText(sp.getString(OnlineCityList.hotCityListLastUsed,"北京市"));
		setHotelStar(ResultContainer.hotel_star_selected);
		setHotelPrice(ResultContainer.hotel_price_selected);
		showList();
	}
	
	/**
	 * 返回选中城市名称
	 */
	@Override
	public void returnResult(TermDataInfo termDataInfo) {
		if(termDataInfo != null)
		{
			et_hotel_search_city.setText(termDataInfo.name);
		}
		// Dialog 2 is the city list built in onCreateDialog; it is dismissed whether or not a city
		// came back, and a null result leaves the city field unchanged.
		dismissDialog(2);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// 点击POI
		currentPosition = (ResultContainer.hotel_searchPage - 1)*100 + position;
		loadData(1);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		// Opens the matching picker on finger-up and returns true so the field's own touch
		// handling does not run; other touch actions return false and pass through.
		if(action == MotionEvent.ACTION_UP)
		{
			int viewID = view.getId();
			switch(viewID)
			{
			case R.id.et_hotel_search_star:
				showDialog(0);
				break;
			case R.id.et_hotel_search_price:
				showDialog(1);
				break;
			case R.id.et_hotel_search_city:
				showDialog(2);
				break;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 加载数据
	 * @param flag	0:关键字搜索,1:POI详情
	 */
	private void loadData(int flag)
	{
		// When Configs.SETTINGS_NET is 0, the request first asks for confirmation; confirming
		// clears ResultContainer.alertNet, so later requests skip the prompt while it stays false.
		if(Configs.SETTINGS_NET == 0 && ResultContainer.alertNet)
		{
			showAlert(getString(R.string.dialog_message38),flag);
		}
		else
		{
			startLoadData(flag);
		}
	}
	
	/**
	 * Cancel only closes the alert: no request is sent and alertNet stays set, so the next request
	 * asks again.
	 */
	private void showAlert(String word,final int flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(OnlineHotelSearchActivity.this);
		builder.setMessage(word);
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ResultContainer.alertNet = false;
						startLoadData(flag);
					}
				});
		builder.setNegativeButton(
				getString(R.string.button_text_disclaimer_cancle), null);
		builder.show();
	}
	
	private void startLoadData(final int dataFlag)
	{
		// Dialog 5 is the progress dialog that ignores back and search keys; the response listener
		// closes it after posting the result.
		showDialog(5);
		StringBuffer url = new StringBuffer();
		if(dataFlag == 0)
		{
			// The keyword is saved before the request so init can restore it later. The price
			// choice indexes a string of the form min-max that is split on '-', its two halves
			// becoming minprice and maxprice, and the star index picks the level value from a
			// parallel array. Both arrays must line up with the picker arrays used in setHotelStar
			// and setHotelPrice.
			ResultContainer.hotel_serchkeyword = et_hotel_search_text.getText().toString();
			String[] starLevels = getResources().getStringArray(R.array.hotel_search_star_level);
			String[] priceValues = getResources().getStringArray(R.array.hotel_search_price_value);
			String[] price = priceValues[ResultContainer.hotel_price_selected].split("-");
			url.append("http://wireless.navi-host.example/").append("search/?gb=02&")
			.append("&tp=1_2&ch=UTF-8&fd=1&pn=1&rn=100&ct=").append(DataAnalysis.encodeUTF8(et_hotel_search_city.getText().toString()))
			.append("&q=").append(DataAnalysis.encodeUTF8(ResultContainer.hotel_serchkeyword))
			.append("&level=").append(starLevels[ResultContainer.hotel_star_selected])
			.append("&minprice=").append(price[0])
			.append("&maxprice=").append(price[1]);
		}
		else
		{
			if(ResultContainer.hotel_searchResult == null)
				return;
			Vector<POIObject> vPois = ResultContainer.hotel_searchResult.getPOIs();
			if(vPois == null || currentPosition >= vPois.size())
				return;
			// The detail request appends the encoded link of the POI at currentPosition, which
			// onItemClick computed as an index over the whole result vector.
			url.append("http://wireless.navi-host.example/").append("search/?gb=02&")
			.append("&fd=2&ch=utf-8&rn=100&tp=3")
			.append(DataAnalysis.encodeUTF8(vPois.elementAt(currentPosition).getLink()));
		}
		NaviHttpHandler http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				// resultCode starts at 1 and drops to 0 when no data came back or parsing yields
				// nothing.
				int resultCode = 1;
				if(data != null)
				{
					if(dataFlag == 0)
					{
						// A new search resets the page to 1 and drops the old result before
						// parsing, so a parse that returns null leaves no stored result.
						ResultContainer.hotel_searchPage = 1;
						ResultContainer.hotel_searchResult = null;
						ResultContainer.hotel_searchResult = DataAnalysis.getREQ_POI_SIMPLES(new String(data));
						if(ResultContainer.hotel_searchResult == null)
							resultCode = 0;
					}
					else
					{
						Vector<POIObject> result = DataAnalysis.getREQ_POI_DETAIL(new String(data));
						if(result == null || result.isEmpty())
							resultCode = 0;
						else
							ResultContainer.mPOIObject = result.elementAt(0);
					}
				}
				else
				{
					resultCode = 0;
				}
				// The result goes through mHandler so list and navigation updates run on the
				// thread that created the activity and its handler.
				Message msg = mHandler.obtainMessage();
				msg.arg1 = dataFlag;
				msg.arg2 = resultCode;
				mHandler.sendMessage(msg);
				dismissDialog(5);
			}
		});
		http.execute(url.toString());
	}

	public void onClick(View view) {
		int viewID = view.getId();
		switch(viewID)
		{
		case R.id.btn_hotel_search_go: 
			// 搜索完成时，进行搜索操作
			loadData(0);
			break;
		case R.id.et_hotel_search_star: 
			// 酒店星级
			showDialog(0);
			break;
		case R.id.et_hotel_search_price: 
			// 酒店价格
			showDialog(1);
			break;
		case R.id.et_hotel_search_city: 
			// 城市
			showDialog(2);
			break;
		case R.id.btn_clear: 
			// 清空文本
			et_hotel_search_text.setText("");
			// Clearing the keyword also empties the list, and the watcher then disables the search
			// button because the text is empty.
			lv_hotel_search_list.setAdapter(null);
			break;
		}
	}
	
	/**
	 * Shows the label at index which and stores that index as the selection used by the next
	 * search's level lookup and by init.
	 */
	private void setHotelStar(int which)
	{
		// 酒店星级
		String[] items = getResources().getStringArray(
				R.array.hotel_search_star);
		et_hotel_search_star.setText(items[which]);
		ResultContainer.hotel_star_selected = which;
	}
	
	private void setHotelPrice(int which)
	{
		// 酒店价格
		String[] items = getResources().getStringArray(
				R.array.hotel_search_price);
		et_hotel_search_price.setText(items[which]);
		ResultContainer.hotel_price_selected = which;
	}
	
	/**
	 * Dialog ids are 0 for the star picker, 1 for the price picker, 2 for the city list and 5 for
	 * progress. Under the Activity managed-dialog mechanism each is built on its first showDialog
	 * and then reused, so the pickers' initial checked item comes from the selection at creation
	 * time.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2:
			dialog = new OnlineCityList(this, 0);
			((OnlineCityList)dialog).setEventDialog(this);
			break;
		case 5:
			ProgressDialog mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.dialog_message2));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			// Swallowing the search and back keys keeps the progress dialog open until the
			// response listener dismisses it.
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
					if(keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)
					{
						return true;
					}
					return false;
				}
			});
			dialog = mProgressDialog;
			break;
		case 0:
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.termdata_star).setSingleChoiceItems(
					R.array.hotel_search_star,
					ResultContainer.hotel_star_selected,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							setHotelStar(which);
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.cmd_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.termdata_price)
					.setSingleChoiceItems(R.array.hotel_search_price,
							ResultContainer.hotel_price_selected,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									setHotelPrice(which);
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.cmd_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
	
	private void showList()
	{
		lv_hotel_search_list.setAdapter(createAdapter());
	}
	
	/**
	 * 创建adapter
	 * @return
	 */
	private ArrayAdapter<CharSequence> createAdapter()
	{
		// Builds at most 100 numbered rows for the current page. With 37 POIs on page 1, startNum
		// is 0, endNum is clamped from 100 to 37, and rows read "1. name" to "37. name". Returns
		// null when there is no stored result (resetting the page to 1) or no POIs, which empties
		// the list.
		ArrayAdapter<CharSequence> adapter = null;
		if(ResultContainer.hotel_searchResult == null)
			ResultContainer.hotel_searchPage = 1;
		else
		{
			Vector<POIObject> vPois = ResultContainer.hotel_searchResult.getPOIs();
			if(vPois == null || vPois.isEmpty())
				return null;
			int count = vPois.size();
			// 取值
			int startNum = (ResultContainer.hotel_searchPage - 1)*100;
			int endNum = ResultContainer.hotel_searchPage*100;
			if(endNum > count)
				endNum = count;
			String[] strs = new String[endNum-startNum];
			for(int i=startNum ; i<endNum ; i++)
			{
				POIObject mPoi = vPois.elementAt(i);
				// 添加序号和名称
				strs[i-startNum] = (i-startNum+1)+". "+mPoi.getName();
			}
			adapter = new ArrayAdapter<CharSequence>(this,
					R.layout.station_spinner_item, strs);
		}
		return adapter;
	}
	
	/**
	 * When hotel_from_where is 57 it reopens MoreServicesActivity; in every case it then calls
	 * ResultContainer.destroy(58) and closes this screen.
	 */
	private void backActivity() {
		switch(ResultContainer.hotel_from_where)
		{
		case 57:
			Intent intentMap = new Intent();
			intentMap.setClass(this, MoreServicesActivity.class);
			startActivity(intentMap);
			break;
		}
		ResultContainer.destroy(58);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled entirely by backActivity and consumed; other keys get the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			backActivity();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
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
        MapbarExternal.onResume(this);
		DebugManager.println(TAG,"====================onResume");
		// init runs on every resume, so the fields are refilled from ResultContainer and
		// preferences each time the screen returns.
		init();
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
