/*
 * Shows a WebView with JavaScript on, exposes this activity to page scripts under the name
 * MoreNetServicesActivity, and loads a fixed page. The FROM_WHERE extra is read at creation and
 * decides where the back key leads: 1 starts MMapActivity before this screen finishes, and any
 * other value just finishes. Resume and pause report to the statistics helper.
 */
package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ellaza.android.statistics.MapbarExternal;

public class MoreNetServicesActivity extends Activity {
	private WebView mWebView;

	/**
	 * 0 when the extra is absent.
	 */
	public int iFromWhere;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_more_net_services);

		initView();

		getFromWhere();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.main_web_view);

		inintWebView(mWebView, this);
		/* 给webView加入js接口,js的根活动名是MoreNetServicesActivity */
		mWebView.addJavascriptInterface((Object) this, "MoreNetServicesActivity");

		mWebView.loadUrl("http://life.example/1_1_1");

	}

	private void inintWebView(WebView myWebView, Activity activity) {

		WebSettings ws = myWebView.getSettings();

		// 支持javascript
		ws.setJavaScriptEnabled(true);
		// 支持SDCard文件访问
		ws.setAllowFileAccess(true);

		ws.setSupportZoom(true);
		ws.setSaveFormData(true);
		ws.setSavePassword(false);
		// 不支持多窗口
		ws.setSupportMultipleWindows(false);
		// 是否屏蔽图片
		ws.setBlockNetworkImage(false);
		// Cached copies are used when present, with the network as the fallback.
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		myWebView.setWebViewClient(new MyWebViewClient(activity));
		myWebView.setWebChromeClient(new MyWebChromeClient(activity));
	}

	/**
	 * 获得传递过来的参数
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();

		if (tmpIntent != null) {
			Bundle tmpBundle = tmpIntent.getExtras();
			if (tmpBundle != null) {
				iFromWhere = tmpBundle.getInt("FROM_WHERE");
			}

		}

	}

	private void backActivity() {
		// Only 1 gets a follow-up screen; every value ends in finish.
		switch (iFromWhere) {
		case 1: // 来自地图
			Intent intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			startActivity(intentMap);
			break;
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
		}

		// The back key still reaches the superclass after backActivity has already called finish.
		return super.onKeyDown(keyCode, event);
	}

}
