/*
 * Activity that shows the insurance promotion page. onCreate sets the layout and shows the
 * progress indicator, then init sets up the title bar and calls loadWebView. loadWebView
 * configures the WebView and asks WebViewNetUtil to fetch the page, with this activity as the
 * listener. onResponse loads the fetched HTML into the WebView and hides the progress one second
 * later, or shows a timeout toast on a non-200 reply. Pause and resume are reported to
 * MobclickAgent. init sets Configs.isAdViewIsRunning to true.
 */
package com.ellaza.android.trybuynavi.ad.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.Configs;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.service.WebViewNetUtil;
import com.ellaza.android.trybuynavi.route.view.RouteTools;
import com.ellaza.android.trybuynavi.util.AndroidUtil;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class AdView extends Activity implements  HttpHandler.HttpHandlerListener {
	
	private TitleBar title;
	public Context mContext = null;
	public WebView mWebView;
	
	 /**
     * 页面跳转 url
     */
	private String tryurl = "http://life.navi-service.example/w/newYearActivity.jsp?";
	
	/**
	 * Message 0 hides the progress indicator and message 1 shows the timeout toast. The handler is
	 * created with the activity, so both run on the main thread.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				RouteTools.isProgressVisible(AdView.this, false);
				break;
				case 1:
					Toast.makeText(AdView.this,
							"网络超时，请重试!",
							Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_webview);
		RouteTools.isProgressVisible(this, true);
		init();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		}
		// Returning true consumes every key, so keys other than back get no default handling.
		return true;
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WebViewNetUtil.sotpHttp();
		setResult(RESULT_OK);
	}



	/**
	 * 初始化内容
	 */
	public void init() {
		RouteTools.isProgressVisible(mContext,true);
		Configs.isAdViewIsRunning = true;
		// 构建标题栏内容
		title = (TitleBar) findViewById(R.id.ad_top_layout);
		title.setTitle("领保险抽大奖");
		title.setOnActionListener(new TitleBar.OnActionListener() {

			@Override
			public void onClickRight() {

			}

			@Override
			public void onClickLeft() {
				finish();
			}
		});
		loadWebView();
	}

	private void loadWebView() {
		mWebView = (WebView) findViewById(R.id.ad_webview);
		// Example: appends "phoneToken=<id>&production=mapbar&time=<millis>" after the "?" at the
		// end of tryurl. The timestamp makes each request URL distinct.
		tryurl += "phoneToken="+AndroidUtil.getIdentifyId()+"&production=mapbar&time="+System.currentTimeMillis();
		mWebView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        mWebView.setVerticalScrollBarEnabled(true); //垂直可以显示小方块
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); 

        mWebView.getSettings().setJavaScriptEnabled(true);//可用JS
        mWebView.getSettings().setUseWideViewPort(true);//调整到适合webview的大小
        mWebView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小      
        mWebView.getSettings().setSupportZoom(true);//设置缩放
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码格式
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.setWebViewClient(new WebViewClient() {
           @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	   // Every link opens inside this WebView instead of being handed to another app.
            	   mWebView.loadUrl(url);
                return true;
            }
        });
        mWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				//将当前缩放比例写入WebView的默认缩放比例
				
				try 
	          { 
	        	  float scale = mWebView.getScale(); 
	        	 // The field is private and may not exist on a given WebView build. Any reflection
	        	 // failure is swallowed and leaves the zoom unchanged.
	        	 Field mDefaultScale = WebView.class.getDeclaredField("mDefaultScale"); 
	          mDefaultScale.setAccessible(true); 
	          mDefaultScale.setFloat(mWebView, scale); 
	          mWebView.requestLayout(); 
	          mWebView.invalidate(); 
	         
	          } 
	          catch (Exception e) 
	          { 
	          } 
				
			}
		});
	    // Passing this activity as the listener means the page arrives through onResponse, not
	    // through the WebView loading the URL itself.
	    WebViewNetUtil.loadServiceUrl(tryurl, this, this);

	}


	@Override
	public void onResponse(int arg0, String arg1, byte[] arg2) {
		// Queued before the status check, so the progress indicator is hidden one second later on
		// both branches.
		mHandler.sendEmptyMessageDelayed(0, 1000);
		if (200 == arg0) {
			String data = "";
			try {
				// If decoding fails, data stays "" and an empty page is loaded.
				data = new String(arg2, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (Configs.isPush) {
				// While Configs.isPush is set, pushContent serves as the base URL and history URL,
				// so relative links in the HTML resolve against it. Otherwise tryurl is used.
				mWebView.loadDataWithBaseURL(Configs.pushContent, data, "text/html","UTF-8",Configs.pushContent);
			}else {
				mWebView.loadDataWithBaseURL(tryurl, data, "text/html","UTF-8",tryurl);
			}

		} else {
			// 置空标识
			mHandler.sendEmptyMessage(1);
			// Sets the shared back mode to native back handling when the page did not load.
			AdJavaScript.useAndroidGoBack = 0;
		}
		WebViewNetUtil.sotpHttp();
	}
}
