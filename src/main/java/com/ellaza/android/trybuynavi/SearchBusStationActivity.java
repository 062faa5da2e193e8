/*
 * Lets the user search for bus stations by keyword within a chosen city, using MapbarJNI, and
 * lists the matches. The keyword, page number, city and result are kept in static ResultContainer
 * fields, so init can rebuild the screen from them on every resume. Pressing search shows progress
 * dialog 5 and runs the search on a worker thread, which then posts to mHandler so the list is
 * rebuilt on the UI thread. Tapping the city field opens picker dialog 4 through CreateShortcut,
 * which calls back into returnResult. Tapping a listed station hands that POI to DetailActivity.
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

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.Vector;

public class SearchBusStationActivity extends MSubActivity  implements View.OnClickListener,View.OnTouchListener,EventDialog,View.OnFocusChangeListener,AdapterView.OnItemClickListener
{
	
	private static final String	TAG	= "SearchBusStationActivity";
	// 最下面的搜索按钮
	private Button				btn_search_crossing_go;
	// 搜索项输入框
	private EditText			et_search_crossing_text;
	// 搜索项列表
	private ListView			lv_search_crossing_list;

	private ImageButton			btn_clear;

	// 城市输入框
	private EditText			et_search_crossing_city;
	/**
	 * Created lazily by showTermDataDialog; onCreateDialog(4) calls createDialog on it, so dialog
	 * 4 may only be shown after that method has run.
	 */
	private CreateShortcut		mCreateShortcut;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DebugManager.println(TAG, "====================onCreate"); 
		
		setContentView(R.layout.layer_search_crossing);

		btn_search_crossing_go	= (Button) findViewById(R.id.btn_search_crossing_go);
		et_search_crossing_text	= (EditText) findViewById(R.id.et_search_crossing_text);
		lv_search_crossing_list	= (ListView) findViewById(R.id.lv_search_crossing_list);
		et_search_crossing_city	= (EditText) findViewById(R.id.et_search_crossing_city);
		btn_clear				= (ImageButton) findViewById(R.id.btn_clear);

		et_search_crossing_text.setHint(R.string.default_text_bus_station_search);

		// 对输入框设置监听
		et_search_crossing_text.setOnFocusChangeListener(this);
		et_search_crossing_text.addTextChangedListener(tw);
		btn_search_crossing_go.setOnClickListener(this);
		et_search_crossing_city.setOnClickListener(this);
		et_search_crossing_city.setOnTouchListener(this);
		lv_search_crossing_list.setOnItemClickListener(this);
		btn_clear.setOnClickListener(this);

	}
	
	/**
	 * Remembers which picker request is pending so returnResult knows how to apply the choice; -1
	 * until the first request, and only GET_CITY_TERMDATA is acted on.
	 */
	private int	termData_requestCode	= -1;

	/**
	 * Runs from onResume, so coming back to this screen restores the keyword, the city name and
	 * the last result list from the static fields.
	 */
	private void init()
	{

		// 恢复搜索关键字
		if (ResultContainer.searchBusStation_keyword != null) {
			// 恢复颜色
			et_search_crossing_text.setTextColor(Color.BLACK);
			et_search_crossing_text.setText(ResultContainer.searchBusStation_keyword);
			btn_search_crossing_go.setEnabled(true);
		}

		// 恢复城市
		et_search_crossing_city.setText(MapbarJNI.getInstance(this).getCityNameByCityId(ResultContainer.getLastTermData(this)));

		// 恢复搜索结果列表
		showList();
	}
	
	@Override
	public void onClick(View view)
	{

		int viewID = view.getId();

		switch (viewID) {
		
		case R.id.et_search_crossing_city:
			getTermData(Configs.GET_CITY_TERMDATA, 0);
			break;
		case R.id.btn_search_crossing_go:
		
			// Id 5 is the indeterminate progress dialog built in onCreateDialog.
			showDialog(5);
			
		    // The native search runs on this worker thread; the list is redrawn through mHandler,
		    // which was created on the UI thread, so view changes happen there.
		    new Thread( new Runnable()
    		{

				@Override
				public void run()
				{
					// A search started from the button always begins at page 1.
					ResultContainer.searchBusStation_currentPage = 1;
						
				    search();
			    	
			    	dismissDialog(5);
					
			    	// The message carries no data; handleMessage reads the result from
			    	// ResultContainer.
			    	mHandler.sendMessage(mHandler.obtainMessage());
				}
    		}).start();
		
			break;
		case R.id.btn_clear:
			
			et_search_crossing_text.setText("");
			// Only the view is cleared. The stored result stays in ResultContainer, so init's
			// showList brings it back on the next resume.
			lv_search_crossing_list.setAdapter(null);
			
			break;
		default:
			break;
		}

	}
	
	private void search()
	{
		// Cleared first so no earlier result remains in the shared field while the native call
		// runs.
		ResultContainer.searchBusStation_SearchResult = null;
		
		int cityID = ResultContainer.getLastTermData(this);
		// Pages hold 100 items with a 1-based, inclusive range: page 1 gives 1..100, page 2 gives
		// 101..200.
		int startNum = 1+(ResultContainer.searchBusStation_currentPage-1)* 100;
		int endNum = ResultContainer.searchBusStation_currentPage * 100;
		// Saved so init can put the keyword back into the field later.
		ResultContainer.searchBusStation_keyword = et_search_crossing_text.getText().toString();
		ResultContainer.searchBusStation_SearchResult = MapbarJNI.getInstance(this).searchBusStation(cityID, startNum, endNum, ResultContainer.searchBusStation_keyword, 0);

	}
	
	/**
	 * Created in a field initializer during activity construction, so its messages are handled on
	 * the UI thread.
	 */
	private Handler	mHandler	= new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			if (ResultContainer.searchBusStation_SearchResult == null) {
				
				Toast.makeText(SearchBusStationActivity.this, getString(R.string.toast_text_noresult), 2000).show();
			}
		
			showList();
		}
	};

	/**
	 * Turns the stored result into numbered lines in vector order, so list positions match POI
	 * indices; with no result it sets a null adapter, which empties the list.
	 */
	private void showList()
	{
		ArrayAdapter<CharSequence> adapter = null;

		if (ResultContainer.searchBusStation_SearchResult != null)
		{

			Vector<POIObject> vPois = ResultContainer.searchBusStation_SearchResult.getPOIs();

			int count = vPois.size();
			String[] strs = new String[count];
			for (int i = 0; i < count; i++) {
				POIObject mPoi = vPois.elementAt(i);
				String address = mPoi.getAddress();
				if (address == null) {
					address = "";
				}
				
				// 加括号
				if (address != null && !"".equals(address.trim()))
				{
					address = "(" + address + ")";
				}
			
				strs[i] = (i+1)+". "+mPoi.getName()+address;
			}
			adapter = new ArrayAdapter<CharSequence>(this, R.layout.station_spinner_item, strs);
		}
		
		lv_search_crossing_list.setAdapter(adapter);
	}

	/**
	 * Opens FunctionActivity explicitly, clears result state through ResultContainer.destroy(34),
	 * then finishes this screen.
	 */
	private void backActivity()
	{


		Intent intentMap = new Intent();
		intentMap.setClass(this, FunctionActivity.class);
		startActivity(intentMap);

		ResultContainer.destroy(34);
		finish();
	}

	private void getTermData(int requestCode, int type)
	{
		this.termData_requestCode = requestCode;
		showTermDataDialog(type, false);
	}

	/**
	 * The picker object is reused across requests; init is run again each time so the dialog
	 * reflects the requested type.
	 */
	private void showTermDataDialog(int type, boolean normal)
	{
		if (mCreateShortcut == null) {
			mCreateShortcut = new CreateShortcut(this);
			mCreateShortcut.setEventDialog(this);
		}
		mCreateShortcut.init(type, normal);

		showDialog(4);
	}
	
	/**
	 * Invoked through EventDialog once a picker choice is made; a null value applies nothing, but
	 * dialog 4 is dismissed in either case.
	 */
	@Override
	public void returnResult(TermDataInfo termDataInfo)
	{

		// update ui when did get termData

		if (termDataInfo != null) {
			if (termData_requestCode == Configs.GET_CITY_TERMDATA) {
				ResultContainer.searchBusStation_cityTermData = termDataInfo;
				// arg1 becomes the last term data, which search uses as the city id and init turns
				// back into a city name.
				ResultContainer.setLastTermData(termDataInfo.arg1, this);
				et_search_crossing_city.setText(termDataInfo.name);
			}

		}
		dismissDialog(4);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// Back is consumed by returning true, so the default key handling does not run and
		// backActivity decides where to go.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			backActivity();
			ret = true;

		} else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
    // 焦点监听
	@Override
	public void onFocusChange(View view, boolean isFocus)
	{
	}
	
	/**
	 * The checks cover a missing result, an empty POI vector, and a position beyond the vector,
	 * returning without navigating in each case.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
	{
		if (ResultContainer.searchBusStation_SearchResult == null) {
    		return;
    	}
    	Vector<POIObject> vPois = ResultContainer.searchBusStation_SearchResult.getPOIs();
    	
    	if (vPois == null || vPois.isEmpty()) {
    		return;
        }
    	if (position>= vPois.size()) {
    		return;
   	    }
    	
    	// The chosen POI goes through the static field; DetailActivity receives 35 in the
    	// FROM_WHERE extra, then this activity finishes.
    	ResultContainer.mPOIObject = vPois.elementAt(position);
        
        Intent intentDetail = new Intent();
		intentDetail.setClass(this, DetailActivity.class);
		intentDetail.putExtra("FROM_WHERE", 35);
		startActivity(intentDetail);
		finish();
	}

	// 输入框文字变化监听
	private TextWatcher	tw	= new TextWatcher(){

		public void afterTextChanged(Editable s)
		{
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		// The search button is enabled only while the field holds text; toString does not return
		// null, so in effect this is an emptiness test.
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{	
			String txt = s.toString();
			if (txt != null && !"".equals(txt)) {
				btn_search_crossing_go.setEnabled(true);
			} else {
				btn_search_crossing_go.setEnabled(false);
			}
				
			
		}

	};
	
	/**
	 * Handles the city field alongside onClick. Returning true on ACTION_UP consumes that event,
	 * so the field's own handling of it is skipped; every other action returns false.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP) {
			int viewID = view.getId();
			switch (viewID) {
			
			case R.id.et_search_crossing_city:
				
				getTermData(Configs.GET_CITY_TERMDATA, 0);
					
				break;
			default:
				break;
			}
			return true;
		}
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		switch (id) {
		case 4:
			dialog = mCreateShortcut.createDialog();
			break;
		case 5:
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			
			progressDialog.setMessage(getString(R.string.dialog_message2));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			// Consuming Back and Search keeps those keys from closing the dialog while the search
			// is running; the worker thread closes it with dismissDialog(5).
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet)
				{
					if(keyCode == KeyEvent.KEYCODE_SEARCH ||keyCode == KeyEvent.KEYCODE_BACK){
						return true;
					}
					return false;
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
	public void onResume()
	{
		super.onResume();

		DebugManager.println(TAG, "====================onResume");  
		
		init();

		// Paired with MapbarExternal.onPause in onPause.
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
