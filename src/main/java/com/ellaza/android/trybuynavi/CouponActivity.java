/*
 * Drives a coupon browser through levels stored in ResultContainer.requestType: 0 city list, 1
 * coupon types for the chosen city, 2 coupon POI list, 3 coupon detail. onResume, item clicks and
 * back presses all call loadData, which may first ask about network use. startLoadData then builds
 * a request URL only when that level has no cached data, and otherwise fills the list with
 * setList. getData posts the request, parses the reply into ResultContainer by level and reports
 * to mHandler, which shows a toast on failure and either refreshes the list or opens the detail
 * screen. Selection indexes are static, so they outlast the activity.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

/**
 *  优惠劵
 */
public class CouponActivity extends MSubActivity implements AdapterView.OnItemClickListener{

	private static final String TAG = "CouponCityActivity";
	
	/**
	 * Last row clicked at any level; level 2 reads it as a type index and level 3 as a coupon
	 * index.
	 */
	private static int currentPosition = -1;
	/**
	 * Row picked at level 0, used as a column index into couponCityList.
	 */
	private static int citySelected = -1;
		
	/**当前界面列表*/
	private ListView lv_coupon_list;
	private String strNoResult = "";

	MenuInflater mMenuInflater = null;
	Menu mMenu = null;
	/**
	 * Only builds the views; data is loaded in onResume.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		
		getWindow().setTitle(getText(R.string.coupon_title));

		setContentView(R.layout.layer_function);
		lv_coupon_list = (ListView) findViewById(R.id.lv_function_list);
		lv_coupon_list.setOnItemClickListener(this);

		strNoResult = getString(R.string.toast_text_noresult);
	}

	private void loadData(){
		// When the network setting is 0 and the alert flag is still set, the user must confirm
		// first; OK clears the flag so later loads skip the prompt, and cancel loads nothing.
		if(Configs.SETTINGS_NET == 0 
				&& ResultContainer.alertNet ){
			showAlert(getString(R.string.dialog_message38));
		}else{
			startLoadData();
		}
	}
	
	private void showAlert(String word){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(word);
		builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ResultContainer.alertNet = false;
				startLoadData();
			}
		});
		
		builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle),null);
		builder.show();
	}
	
	private void startLoadData(){
		/**组织请求字符串*/
		StringBuffer url = new StringBuffer();
		
		// Level 0 requests cities only when none are cached.
		if(ResultContainer.requestType == 0){
			if(ResultContainer.couponCityList == null ||
					ResultContainer.couponCityList.length == 0){
				url.append("http://wireless.example/")
				.append("search/?gb=02&")
				.append("&ch=utf-8&pn=1&rn=300&tp=11_7&st=pro");
			}
		}else if(ResultContainer.requestType == 1){
			// Level 1 needs no request because onItemClick already split the types; with none it
			// steps back to level 0 and returns without touching the list.
			if(ResultContainer.couponTypeList == null || ResultContainer.couponTypeList.length == 0){
				Toast.makeText(this, getString(R.string.toast_text_coupon_notype), 3000).show();
				ResultContainer.requestType--;
				return;
			}
		}else if(ResultContainer.requestType == 2){
			if(ResultContainer.couponList == null || ResultContainer.couponList.size() == 0){
				url.append("http://wireless.example/")
				.append("search/?gb=02&")
				.append("&ch=utf-8&pn=1&rn=100&tp=1_7&ct=")
				.append(DataAnalysis.encodeUTF8(ResultContainer.couponCityList[0][citySelected]))
				.append("&ptp=")
				.append(DataAnalysis.encodeUTF8("&ctp="))
				.append(DataAnalysis.encodeUTF8(ResultContainer.couponTypeList[currentPosition]));				
			}
		}else if(ResultContainer.requestType == 3){
			/**组织请求字符串*/
			POIObject poi = ResultContainer.couponList.elementAt(currentPosition);
			String couponTitle = poi.couponTitle;
			// A title shorter than 3 characters triggers a fetch of the detail by the POI link;
			// otherwise the cached object is shown directly.
			if(couponTitle == null || couponTitle.length() < 3){
				//查询网络，获得当前POI的附加描述
				url.setLength(0);
				url.append("http://wireless.example/")
				.append("search/?gb=02&")
				.append("&ch=utf-8&tp=3_7&q=")
				.append(poi.getLink())
				.append("&sp=")
				.append(ResultContainer.mobileOperatorID);
			}else{
				//直接显示详情
				ResultContainer.mPOIObject = ResultContainer.couponList.elementAt(currentPosition);
				showDetail();
			}
		}
		// A short or empty URL means no request was built, so cached data is shown.
		if(url.length() < 10){
			setList();
		}else{
			getData(url.toString());
		}
	}

	/**
	 * Shows progress dialog 5 and posts the URL. The listener sets resultCode to 0 for no data, a
	 * null city list or a null detail; a null POI list still reports 1 and setList then clears the
	 * list.
	 */
	private void getData(String url) {
		showDialog(5);
		NaviHttpHandler http = new NaviHttpHandler(this);
		http.setRequest( url , HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int responseCode, String responseStatusLine,byte[] data) {
				int resultCode = 1;
				if(data != null){
					if(ResultContainer.requestType == 0){	
						/**城市列表*/	
						ResultContainer.couponCityList = null;
						ResultContainer.couponCityList = DataAnalysis.getREQ_COUPON_CITY(data);
						if(ResultContainer.couponCityList == null){
							resultCode = 0;
						}	
					}else if(ResultContainer.requestType == 2){
						/**POI列表*/	
						ResultContainer.couponList = DataAnalysis.getREQ_POI_SIMPLE(data);
					}else if(ResultContainer.requestType == 3){
						/**优惠劵详情*/	
						POIObject poi = DataAnalysis.getREQ_COUPON_DETAIL(data);
						if(poi == null){
							resultCode = 0;
						}else{
							ResultContainer.mPOIObject = poi;
							// Writes the parsed detail back into the cached list so showDetail,
							// which reads couponList again, shows the new object.
							ResultContainer.couponList.setElementAt(poi, currentPosition);
						}
					}
				}else{
					resultCode = 0;
				}		
				Message msg = mHandler.obtainMessage();
				msg.arg2 = resultCode;			
				// The dialog is dismissed before the message is sent, and arg2 carries 1 for
				// success or 0 for failure.
				dismissDialog(5);
				mHandler.sendMessage(msg);
			}
		});
		http.execute(url);		
	}
	
	private void showDetail(){
		/**POI详情*/	
		ResultContainer.mPOIObject = ResultContainer.couponList.elementAt(currentPosition);
		final Intent intentDetail = new Intent();
		intentDetail.setClass(this, DetailActivity.class);
		// Starts the detail screen and closes this one.
		intentDetail.putExtra("FROM_WHERE", 54);
		startActivity(intentDetail);
		finish();
	}
	
	/**
	 * couponCityList is two rows: row 0 holds city names, row 1 holds one comma-joined type string
	 * per city. Level 2 rows are numbered from 1, as in "1.Name".
	 */
	private void setList() {
		ArrayAdapter<CharSequence> adapter = null;
		if(ResultContainer.requestType == 0){	
			/**城市列表*/	
			if(ResultContainer.couponCityList == null ){
				lv_coupon_list.setAdapter(null);
				return;
			}
			// Passes the type string of the first city.
			CouponManagerActivity.initCouponType(this , ResultContainer.couponCityList[1][0]);
			adapter = new ArrayAdapter<CharSequence>(this, R.layout.station_spinner_item, ResultContainer.couponCityList[0]);
		}else if(ResultContainer.requestType == 1){
			/**优惠劵类型列表*/	
			if(ResultContainer.couponTypeList == null ){
				lv_coupon_list.setAdapter(null);
				return;
			}
			adapter = new ArrayAdapter<CharSequence>(this, R.layout.station_spinner_item, ResultContainer.couponTypeList);
		}else if(ResultContainer.requestType == 2){
			/**POI列表*/	
			if(ResultContainer.couponList == null ){
				lv_coupon_list.setAdapter(null);
				return;
			}
			String[] names = new String[ResultContainer.couponList.size()];
			
			for(int i = 0; i < ResultContainer.couponList.size(); i++){
				names[i] = (i+1) + "." +  ResultContainer.couponList.elementAt(i).getName();
			}
			adapter = new ArrayAdapter<CharSequence>(this, R.layout.station_spinner_item, names);
		}
		lv_coupon_list.setAdapter(adapter);
	}
	
	public void onStart(){
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}
	
	public void onStop(){
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
		// Runs on every return to the screen, so the current level is redrawn from cache or
		// fetched again.
		loadData();
		MapbarExternal.onResume(this);
	}
	
	public void onRestart(){
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");
	}
	
	public void onDestroy(){
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}
	
	/**
	 * Failure shows a toast; at level 3 the detail opens only on success, while other levels
	 * always redraw the list from whatever is cached.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int resultCode = msg.arg2;
			if (resultCode == 0) {
				Toast.makeText(CouponActivity.this, strNoResult, 2000).show();
			}	
			
			if(ResultContainer.requestType == 3){
				if(resultCode == 1){
					showDetail();
				}
			}else{
				setList();
			}
		}
	};
	
	public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
			long arg3) {
		// At level 0 the click also picks the city and splits its type string. The level rises by
		// one but stops at 3, since level 3 builds its URL from the coupon instead.
		currentPosition = arg2;
		if(ResultContainer.requestType == 0){
			citySelected = arg2;
			ResultContainer.couponTypeList = getTypes(ResultContainer.couponCityList[1][citySelected]);
		} 
		/**优惠劵详情组织URL稍微麻烦一点，不用级数加一的公式*/
		if(ResultContainer.requestType < 3){
			ResultContainer.requestType ++;
		}
		loadData();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Above level 0 it steps back one level; leaving level 2 drops couponList so another type is
	 * fetched fresh. At level 0 it opens FunctionActivity, clears the stored state and finishes.
	 */
	private void backActivity() {
		if (ResultContainer.requestType > 0) {
			if (ResultContainer.requestType == 2) {
				ResultContainer.couponList = null;
			}
			ResultContainer.requestType--;
			loadData();
		} else {
			Intent intentFunction = new Intent();
			intentFunction.setClass(CouponActivity.this,
					FunctionActivity.class);
			startActivity(intentFunction);
			ResultContainer.destroy(54);
			finish();
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 5:
			final ProgressDialog splashDialog = new ProgressDialog(this);
			dialog = splashDialog;
			splashDialog.setTitle(getString(R.string.dialog_title1));
			splashDialog.setMessage(getString(R.string.dialog_message24));
			splashDialog.setIndeterminate(true);
			splashDialog.setCancelable(true);
			// Back and search are consumed while the request runs, so those keys do not close the
			// progress dialog.
			splashDialog.setOnKeyListener( new DialogInterface.OnKeyListener(){

				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
			break;
		// OK retries the current level; cancel steps back as the back key would.
		case 9:
			dialog = new AlertDialog.Builder(CouponActivity.this)
			.setTitle(R.string.dialog_title_warn)
			.setMessage(getString(R.string.online_search_fail_and_refresh))
					.setPositiveButton(R.string.cmd_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							loadData();	
						}
					})
					.setNegativeButton(R.string.cmd_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							backActivity();
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Splits a comma-joined type string: "a,b" gives {"a","b"}; String.split drops trailing empty
	 * strings.
	 */
	private String[] getTypes(String res){
		return res.split(",");
	}
}
