/*
 * Bridge whose public methods a web page in ServiceWebActivity calls to reach native features:
 * search history and weather cities in the suggestion store, dialing, sharing, map, city, bus and
 * settings screens, current position, and date and filter dialogs. Results go back either as
 * return values or, for dialogs, by loading a javascript: URL into the activity's web view, with
 * jsString quoting each argument. UI work is posted to mActivity.handler. screeningResult,
 * MyAdapter and the dialog's OK handler share spinner_items and spinnerCheck; useAndroidGoBack is
 * static and shared by every instance.
 */
package com.ellaza.android.trybuynavi.service;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.POIObject;
import com.ellaza.android.alipay.client.StringUtil;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.trybuynavi.CityBusSearchActivity;
import com.ellaza.android.trybuynavi.CityManagerActivity;
import com.ellaza.android.trybuynavi.MMapActivity;
import com.ellaza.android.trybuynavi.MoreActivity;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.ResultContainer;
import com.ellaza.android.trybuynavi.util.DialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MapbarJavaScript {
	
	/**
	 * JS见调用返回模式
	 */
	public static final int BACKBYANDROID = 0;
	public static final int BACKBYJS = 1;
	
	/**
	 * 确认直接使用返回键或者由js控制
	 */
	public static int useAndroidGoBack = 0;
	
	private Bundle mBundle;
	private ListView lv_sp ;
	private myDatePickerDialog dpDialog;
	private String date;
	private Context context;
	/**
	 * Maps each filter title to its option labels. Filled by screeningResult and read by
	 * MyAdapter.
	 */
	private HashMap<String, String[]> spinner_items;
	/**
	 * Maps each filter title to the selected option index. Replaced by each new MyAdapter, and
	 * read when OK is pressed.
	 */
	private HashMap<String, Integer> spinnerCheck;
	private POISearcher poiSearcher;
	private ServiceWebActivity mActivity;
	/**
	 * The last viewMap input, after its quotes and brackets are stripped.
	 */
	private String pois_ = "";
	public MapbarJavaScript(ServiceWebActivity activity) {
		mActivity = activity;
		poiSearcher = new POISearcherImpl(activity);
	}

	public void viewMapBySearch(String POIName, String cityName) {
		poiSearcher.searchPoiByKeyword(POIName, cityName, 0, 0, "", null, true);
	}

	/**
	 * 清除传入网址浏览过程中的搜索记录
	 * 
	 * @param string
	 * @param type
	 */
	public void clearSearchHis(String string, int type) {
		SuggestionProviderUtil.deleteSuggestion(mActivity, string, type, null);
	}

	public void setSearchHis(String str, int type) {
		SuggestionProviderUtil.insertSuggestion(mActivity, str, type, null);
	}

	public String getSearchHis(int type) {
		String results = "";
		ArrayList<String> suggesttions = SuggestionProviderUtil.getAlls(mActivity, null, type);
		// 只保留前5条记录，其余的删除
		if (suggesttions != null && suggesttions.size() >5) {
			ArrayList<String> newsuggesttions=new ArrayList<String>();
			for(int i=0;i<suggesttions.size();i++){
				if(i<5){
					newsuggesttions.add(suggesttions.get(i));
				}else{
					clearSearchHis(suggesttions.get(i),type);
				}
			}
			suggesttions=newsuggesttions;
		}
		// The entries are joined with commas and no trailing comma, e.g. "a,b,c".
		for (int i = 0; i < suggesttions.size(); i++) {
			results += suggesttions.get(i);
			if (i != suggesttions.size() - 1) {
				results += ",";
			}
		}
		return results;
	}

	public void getSearch(String str) {
	}

	
	public void goHisBack() {
		mActivity.backActivity();
	}
	public void tel(final String mobile) {
		// Posted to the activity's handler. A valid number only opens the dialer prefilled with
		// "tel:" plus the number; an invalid one shows a toast.
		mActivity.handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (StringUtil.isPhoneNumberValid(mobile)) {
					final Intent myIntentDial = new Intent("android.intent.action.DIAL", Uri
							.parse("tel:" + mobile));
					mActivity.startActivity(myIntentDial);
				}else{
					DialogUtil.showToast(mActivity,
							R.string.mapview_get_phone_fail);
				}
			}
		});
		
	}
	
	public void goToMap() {
		mActivity.startActivity( new Intent(mActivity,MMapActivity.class));
		// Finishing the web activity means Back from the map does not return to this page.
		mActivity.finish();
	}
	
	public void goToSettingNet(){
		Intent pIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		mActivity.startActivity(pIntent);
	}
	
	public void viewMap(String pois) {
		final String pois_ = pois;
		mActivity.handler.post(new Runnable() {
			
			@Override
			public void run() {
				if (StringUtil.isEmpty(pois_) == false) {
					// Removes the enclosing single quotes when present, then "[{" and "}]",
					// leaving "key:value,key:value,...". Example:
					// "[{n:Cafe,p:,r:East,a:Main,x:,lon:100,lat:200}]" yields seven fields.
					MapbarJavaScript.this.pois_ = pois_.startsWith("\'")? pois_.substring(1,pois_.length()-1).replaceAll("\\[\\{","").replaceAll("\\}\\]","") :pois_.replaceAll("\\[\\{","").replaceAll("\\}\\]","");
					String[] strs = MapbarJavaScript.this.pois_.split(",");
					// 至少需要名称、电话、区域、地址、(保留)、经度、纬度
					if (strs.length >= 7) {
						String str = null;
						String datas[] = new String[strs.length];
						for (int i = 0; i < strs.length; ++i) {
							String[] values = strs[i].split(":");
							str = (values.length == 2 ? values[1] : "");
							datas[i] = str;
						}
						POIObject poiObj = new POIObject();
						poiObj.setName(StringUtil.isNull(datas[0]) ? null : datas[0]);
						poiObj.setPhone(StringUtil.isNull(datas[1]) ? null
								: datas[1]);
						poiObj.setRegionName(StringUtil.isNull(datas[2]) ? null
								: datas[2]);
						poiObj.setAddress(StringUtil.isNull(datas[3]) ? null : datas[3]);
						// Coordinates must be integers; other text throws NumberFormatException
						// inside the posted runnable.
						poiObj.setLon(StringUtil.isNull(datas[5]) ? 0
								: Integer.parseInt(datas[5]));
						poiObj.setLat(StringUtil.isNull(datas[6]) ? 0
								: Integer.parseInt(datas[6]));
						// The object is stored globally before the coordinate check. A 0,0 result
						// stays in ResultContainer, but only a toast is shown and the map is not
						// opened.
						ResultContainer.mPOIObject = poiObj;
						if (poiObj.getLon() == 0 && poiObj.getLat() == 0) {
							DialogUtil.showToast(mActivity,
									R.string.mapview_get_address_fail);
						} else {
							if(datas.length>7){
								poiObj.setDetail(StringUtil.isNull(datas[7]) ? "" : datas[7].replaceAll("@", ",").replaceAll("#", ";").replaceAll("~", ":"));
							}
							Intent intent = new Intent();
							intent.setClass(mActivity, MMapActivity.class);
							intent.putExtra("FROM_WHERE", 9);
							intent.putExtra("ACTION_FLAG", 3);
							mActivity.startActivity(intent);
						}
					}
				}
			}
		});
	}
	
	public void gatCityList(String url_) {
		Intent intent = new Intent(mActivity, CityManagerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("web_key", 0);
		// The URL is stored on the activity before the city picker starts, so it is available when
		// control returns.
		mActivity.url = url_;
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}
	
	public void getPersonCenter() {
		Intent intent = new Intent(mActivity, MoreActivity.class);
		intent.putExtra("CURRENT_ITEM", 83);
		mActivity.startActivity(intent);
	}
	
	public void goToBus() {
		Intent intent = new Intent(mActivity, CityBusSearchActivity.class);
		intent.putExtra("sign", "defaultcity");
		mActivity.startActivity(intent);
	}

	public String getTelInfo() {
		// A new NaviApplication is created on every call and kept in the field.
		app = new NaviApplication(mActivity);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("version", StringUtil.isNull(app.getDevicesoftware()) ? ""
					: app.getDevicesoftware());
			jsonObj.put("width", StringUtil.isNull(Integer.valueOf(app.getScreenWidth())) ? ""
					: Integer.valueOf(app.getScreenWidth()));
			// The key is spelled "heigth", so the page must read that exact key.
			jsonObj.put("heigth",
					StringUtil.isNull(Integer.valueOf(app.getScreenHeight())) ? ""
							: Integer.valueOf(app.getScreenHeight()));
			jsonObj.put("imei", StringUtil.isNull(app.getImei()) ? "" : app
					.getImei());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
	private NaviApplication app;
	public String getCityForWeather() {
		// Weather cities live under suggestion type 4, which setWeatherCity and delWeatherCity
		// share. They are returned comma-joined.
		ArrayList<String> list = SuggestionProviderUtil.getAlls(mActivity, null, 4);
		String strs = "";
		for(int i = 0; i < list.size();i++) {
			strs += list.get(i);
			if(i != list.size()-1) {
				strs += ",";
			}
		}
		return strs;
	}
	
	public String setWeatherCity(String name) {
		SuggestionProviderUtil.insertSuggestion(mActivity, name, 4, null);
		DialogUtil.showToast(mActivity,
				R.string.favorite_collection_successful);
		// Returns the full list after the insert so the page can redraw it.
		return getCityForWeather();
	}
	
	public void delWeatherCity(String name) {
		SuggestionProviderUtil.deleteSuggestion(mActivity, name, 4, null);
		DialogUtil.showToast(mActivity,
		R.string.weather_city_delete_success);
	}
	
	/**
	 * 获取当前位置
	 */
	public void getPosition() {
		// Passes 0,0 when neither GPS nor cell location is connected. The result is handled by the
		// activity's searcher, not returned here.
		mActivity.inverseGeocodeSearcher.getInverseGeocding(getMyLocLatitude(), getMyLocLongitude());
	}
	
	private int getMyLocLatitude() {
		return (GpsInfo.mConnected || GpsInfo.bCellConnected) ? GpsInfo.mLatitude : 0;
	}
	
	private int getMyLocLongitude() {
		return (GpsInfo.mConnected || GpsInfo.bCellConnected) ? GpsInfo.mLongitude : 0;
	}
	
	/**
	 * 分享团购
	 * 
	 */
	public void shareTuan(String shareStr) {
		//添加分享功能
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.mapbar_alert_share));
		intent.putExtra(Intent.EXTRA_TEXT, shareStr);
		mActivity.startActivity(Intent.createChooser(intent, mActivity.getTitle()));
	}
	
	public void setFunction(final String json) {
	}
	
	public void getDate(String dateStr, final String domid) {
		Calendar c = Calendar.getInstance();
		// 日期对话框
		// 当传过来的日期为空或者为空串时，默认当天日期
		int tYear = 0;
		int tMonth = 0;
		int tDayOfMonth = 0;
		// dateStr is expected as year-month-day with a 1-based month. The month is reduced by 1
		// because DatePicker months are zero-based, so "3" becomes 2. A string with fewer than
		// three parts throws.
		if(dateStr == null || "".equals(dateStr)) {
			tYear = c.get(Calendar.YEAR);
			tMonth = c.get(Calendar.MONTH);
			tDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		} else {
			String[] ds = dateStr.split("-");
			tYear = Integer.parseInt(ds[0]);
			tMonth = Integer.parseInt(ds[1]) - 1;
			tDayOfMonth = Integer.parseInt(ds[2]);
		}
		final DatePickerDialog.OnDateSetListener setDateListener = new DatePickerDialog.OnDateSetListener() {
			// 设置日期
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The month is shown 1-based again. The text is kept in the date field, which the
				// posted runnable reads.
				date = year + "年" + (monthOfYear + 1)+ "月" + dayOfMonth  + "日";
				//返回js
				mActivity.handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Calls the page's setDate with the quoted date text and domid, so the
						// page knows which element to fill.
						mActivity.wv_myWebView.loadUrl("javascript:setDate(" + jsString(date) + "," + jsString(domid) + ")");   
					}
				});
				
			}
		};
        dpDialog = new myDatePickerDialog(mActivity, setDateListener, tYear, tMonth, tDayOfMonth);
		// 显示当前的年月日   
		String alertTitle = dpDialog.getContext().getString(R.string.mapbar_alert_date_title,tYear,tMonth+1,tDayOfMonth);
		dpDialog.setTitle(alertTitle);
		dpDialog.show();
	}
	
	private class MyAdapter extends BaseAdapter {

		private Context context = null;
		private ArrayAdapter<String> adapter;

		/**
		 * Building an adapter replaces spinnerCheck, so selections from an earlier filter dialog
		 * are dropped.
		 */
		public MyAdapter(Context context) {
			this.context = context;
			spinnerCheck = new HashMap<String, Integer>();
		}

		@Override
		public int getCount() {
			return spinner_items == null ? 0 : spinner_items.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, ignoring convertView, so each call rebinds the
			// spinner and its listener.
			View viewItem = LayoutInflater.from(context).inflate(R.layout.dialog_spinner_list_item, parent, false);
			TextView tv_tip_title = (TextView) viewItem.findViewById(R.id.tv_tip_title);
			Spinner spinner_i = (Spinner)viewItem.findViewById(R.id.spinner_i);
			// The position maps to a title through HashMap iteration order, not input order. The
			// map is not changed while the dialog is open, so positions stay stable.
			final String key = spinner_items.keySet().toArray()[position].toString();
			String[] items = spinner_items.get(key);
			adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_i.setAdapter(adapter);
			// Restores an earlier choice when a row is rebuilt, e.g. after scrolling.
			Integer checked = spinnerCheck.get(key);
			if (checked != null) {
				spinner_i.setSelection(checked);
			}
			tv_tip_title.setText(key);
			spinner_i.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Spinner spinner = (Spinner)parent;
					// Records the selected index under this row's title. onNothingSelected stores
					// 0.
					spinnerCheck.put(key, spinner.getSelectedItemPosition());
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					spinnerCheck.put(key, 0);
				}});
			return viewItem;
		}
	}
	
	/**
	 * Input format: "title:opt,opt;title2:opt". For example, "sort:near,price;type:all" gives two
	 * rows, with two options and one option.
	 */
	public void screeningResult(final String spinnerIds_Limits) {
		if (StringUtil.isEmpty(spinnerIds_Limits) == false) {
			
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			View item = inflater.inflate(R.layout.my_favorites_list, null);
			lv_sp = (ListView) item.findViewById(R.id.lv_my_favorites_list);
			spinner_items = new HashMap<String, String[]>();
			String[] orders_1 = spinnerIds_Limits.split(";");
			for (int i = 0; i < orders_1.length; i++) {
				String[] orders_2 = orders_1[i].split(":");
				// A segment without ':' throws ArrayIndexOutOfBoundsException. A repeated title
				// keeps its last options.
				spinner_items.put(orders_2[0], orders_2[1].split(","));
			}
			if(spinner_items != null){
				lv_sp.setAdapter(new MyAdapter(mActivity));
			}
			DialogUtil
					.dialogCustom(
							mActivity,
							mActivity.getString(R.string.service_orderby_prompt),
							item,
							mActivity.getString(R.string.cmd_ok),
							null,
							null,
							new DialogUtil.DialogOnClickListener() {

								@Override
								public void onDialogClick(DialogInterface dialog,
										int whichButton, int source) {
									//返回js
									mActivity.handler.post(new Runnable() {
										
										@Override
										public void run() {
											String result = "";
											Set<String> keySet = spinnerCheck.keySet();
											for (String key : keySet) {
												// Builds "title:index;" for each title with a
												// recorded selection; choosing "price" above gives
												// "sort:1;type:0;" in HashMap order.
												result+=key+":"+ spinnerCheck.get(key)+";";
											}
										
											mActivity.wv_myWebView.loadUrl("javascript:setScreeningResult(" + jsString(result) + ")");   
										}
									});
								}
							}).show();
		}
	}
	
	private static String jsString(String value) {
		return JSONObject.quote(value == null ? "" : value).replace("%", "\\u0025");
	}
	
	private class myDatePickerDialog extends DatePickerDialog {

		public myDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			// The title follows the picker as the user changes the date, with a 1-based month.
			String alertTitle = super.getContext().getString(R.string.mapbar_alert_date_title,year,month+1,day);
			setTitle(alertTitle);
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			super.onClick(dialog, which);
		}

		@Override
		public void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
		}

		@Override
		public Bundle onSaveInstanceState() {
			return super.onSaveInstanceState();
		}

		@Override
		public void show() {
			super.show();
		}

		@Override
		public void updateDate(int year, int monthOfYear, int dayOfMonth) {
			super.updateDate(year, monthOfYear, dayOfMonth);
		}
	}
	
	
	/**
	 * Get which way will be used to goback the website after tapping the back key on android.
	 * <p>
	 * 0:go back
	 * <p>
	 * 1:call js prevPage function
	 * @return
	 */
	public int getUseAndroidGoBack() {
		// Reads the static setting shared by all bridge instances.
		return useAndroidGoBack;
	}

	/**
	 * Set the way that how the website is backed after tapping the back key on android. 
	 * <p>
	 * 0:use system key and go back implement.
	 * <p>
	 * 1:call prevPage function of js to go back.
	 * @param userAndroidGoBack
	 */
	public void setUseAndroidGoBack(int userAndroidGoBack) {
		// Any int is stored as given. Only 0 and 1 are described by the constants above.
		useAndroidGoBack = userAndroidGoBack;
	}
	
	
}
