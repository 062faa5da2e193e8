/*
 * Holds the actions an ad page can trigger on the app. Back navigation is passed to AdViewEvent,
 * and other methods dial a number, report device information as JSON, open the city picker, and
 * read or edit the weather-city history kept by SuggestionProviderUtil. The back-mode flag is
 * static, so every instance and AdView share one value. setWeatherCity and delWeatherCity write
 * suggestions under category 6, while getCityForWeather reads the list under the "weather_flag"
 * key.
 */
package com.ellaza.android.trybuynavi.ad.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.city.CityActivity;
import com.ellaza.android.trybuynavi.pojo.CityInfo;
import com.ellaza.android.trybuynavi.util.DialogUtil;
import com.ellaza.android.trybuynavi.service.SuggestionProviderUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdJavaScript{

	/**
	 * Starts at 0 (BACKBYANDROID) as a static int. AdView sets it back to 0 when the page fails to
	 * load.
	 */
	public static int useAndroidGoBack;// 1页面上点击返回1使用js，0使用android返回
	public static final int BACKBYANDROID = 0; // 0使用android返回
	public static final int BACKBYJS = 1; // 1使用js返回

	AdView mOptionWebView;
	private AdViewEvent mOptionWebViewEvent;
	private NaviApplication app;
	private Context mContext;

	public AdJavaScript(AdViewEvent aWebViewEvent, AdView aWebView,
			Context context) {
		mOptionWebViewEvent = aWebViewEvent;
		mOptionWebView = aWebView;
		mContext = context;
	}


	/**
	 * 获得返回方式标识
	 * @return
	 */
	public int getUseAndroidGoBack() {
		return AdJavaScript.useAndroidGoBack;
	}

	/**
	 * 设置点击返回方式
	 * @param useAndroidGoBack
	 */
	public void setUseAndroidGoBack(int useAndroidGoBack)
	{
		AdJavaScript.useAndroidGoBack = useAndroidGoBack;
	}

	/**
	 * 网页中后退
	 */
	public void goWebViewHis() {
		// Moves back through the page history via the event's goBack. goBack below calls back()
		// instead, which leaves the window.
		mOptionWebViewEvent.goBack();
	}
	/**
	 * 退出网页窗口
	 */
	public void goBack() {
		mOptionWebViewEvent.back();
	}
	//打电话
	public void tel(String phone){
		if (phone != null) {
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call.
			Intent myIntentDial = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+phone));
			mContext.startActivity(myIntentDial);
			
		}
	}
	//获取手机信息
	public String  getTelInfo(){
		// The cast requires the application object to be a NaviApplication.
		app = (NaviApplication)mContext.getApplicationContext();	         
		JSONObject json = new JSONObject();
		try {
		// Any value that StringUtil.isNull flags is written as "". Page code must read the height
		// under the key spelled "heigth".
		json.put("version", (StringUtil.isNull(app.getVersion())?"":app.getVersion()));
		json.put("width", (StringUtil.isNull(app.getScreenWidth())?"":app.getScreenWidth()));
		json.put("heigth", (StringUtil.isNull(app.getScreenHeight())?"":app.getScreenHeight()));
		json.put("imei", (StringUtil.isNull(app.getIMEI())?"":app.getIMEI()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	//打开城市列表
	public void gatCityList(String url_){
	
		// mContext must be an Activity for the cast below. The picker's result returns to that
		// activity's onActivityResult with request code 16.
		Intent intent = new Intent(mContext, CityActivity.class);
		((Activity)mContext).startActivityForResult(intent, 16);
	
	}
	//列出常用天气地点
	public String getCityForWeather() {
		List<CityInfo> cityList = SuggestionProviderUtil.getHistoryCityList(
				mContext, "weather_flag");
		String result = "";
		// Example: history entries A, B, C give "A,B,C". An empty list gives "".
		for (int i = 0; i < cityList.size(); i++) {
			result += cityList.get(i).getName();
			if (i != cityList.size()-1) {
				result += ",";				
			}
		}
		return result;
	}
	//添加天气地点
	public String setWeatherCity(String city){
		// Stores the city under category 6, shows a toast, then returns the refreshed
		// comma-separated list from getCityForWeather.
		SuggestionProviderUtil.insertSuggestion(mContext, city,
				6, null);
		DialogUtil.showToast(mContext, R.string.favorite_collection_successful);
		return getCityForWeather();
	}
	//删除天气地点
	public  void delWeatherCity(String city){
		SuggestionProviderUtil.deleteSuggestion(mContext, city,6);
		DialogUtil.showToast(mContext, R.string.weather_city_delete_success);
	}
}
