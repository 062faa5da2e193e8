/*
 * Shows a web page in a WebView for the URL and title passed in the launching Intent's "url" and
 * "tittle" extras. onCreate appends the device's latitude and longitude when NaviManager has a
 * location and records the start host. It then configures JavaScript, DOM storage, app cache and
 * geolocation, and loads the page. The WebViewClient hands tel: and sms: links to other apps and
 * drives a one-time progress indicator through loadingState. The chrome client grants geolocation
 * only to the start host, and Back walks the WebView history before closing the activity.
 */
package com.ellaza.android.trybuynavi.nearby.view.custom;

import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.route.view.RouteTools;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;

public class WubaWebKit extends Activity {

	private WebView mWebView;
	private WebSettings webseting;
	private TitleBar titleBar;
	/**
	 * 0 before any page starts, 1 while the first page loads, 2 after it finishes, so the
	 * indicator is shown and hidden at most once per activity.
	 */
	private int loadingState = 0;
	private String mStartHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_wuba_web);

		String url = getIntent().getStringExtra("url");

		Location location = NaviManager.getNaviManager().getLocation();
		// Parameters are appended with &, so the passed URL must already carry a query string;
		// "...?a=1" becomes "...?a=1&lat=..&lon=..".
		if (location != null) {
			url = url + "&lat=" + location.getLatitude() + "&lon="
					+ location.getLongitude();
		}

		// Host of the URL actually loaded, including any appended coordinates; compared in
		// onGeolocationPermissionsShowPrompt and null when there is no URL.
		mStartHost = url != null ? Uri.parse(url).getHost() : null;

		String tittle = getIntent().getStringExtra("tittle");

		titleBar = (TitleBar) findViewById(R.id.wuba_tittle);
		titleBar.setOnActionListener(new TitleBar.OnActionListener() {

			@Override
			public void onClickRight() {
			}

			@Override
			public void onClickLeft() {
				finish();
			}
		});
		
		titleBar.setTitle(tittle);

		mWebView = (WebView) findViewById(R.id.wuba_webview);
		webseting = mWebView.getSettings();
		webseting.setJavaScriptEnabled(true);
		webseting.setDomStorageEnabled(true);
		// An initial app cache size of 2 MB (1024 * 1024 * 2 = 2097152 bytes);
		// onReachedMaxAppCacheSize raises it when a page needs more.
		webseting.setAppCacheMaxSize(1024 * 1024 * 2);
		String appCacheDir = this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		webseting.setAppCachePath(appCacheDir);
		webseting.setAllowFileAccess(false);
		webseting.setAppCacheEnabled(true);
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);

		webseting.setGeolocationEnabled(true);
		webseting.setGeolocationDatabasePath(getFilesDir().getPath());

		// 电话和短信链接交给系统处理
		mWebView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				if (url.startsWith("tel:") || url.startsWith("sms:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no installed app handles this link
					}
					// The link is reported as handled even when no app opens it, so the WebView
					// never tries to load it itself.
					ret = true;
				}
				return ret;
			}

			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoading();
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				hideLoading();
				super.onPageFinished(view, url);
			}
		});

		mWebView.setWebChromeClient(m_chromeClient);

		mWebView.loadUrl(url);
	}

	private WebChromeClient m_chromeClient = new WebChromeClient() {
		// For example, 1 MB already used and 0.5 MB needed gives a new quota of 2 MB.
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the space the page asked for, on top of the space already used.
			quotaUpdater.updateQuota(totalUsedQuota + spaceNeeded * 2);
		}

		// 允许所打开页面的站点定位
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			String originHost = origin != null ? Uri.parse(origin).getHost() : null;
			boolean allow = mStartHost != null && originHost != null
					&& mStartHost.equalsIgnoreCase(originHost);
			// Only an exact host match, ignoring case, is allowed, so a subdomain of the start
			// host is refused. Passing false for retain means the answer is not remembered, and
			// the prompt runs again on the next request.
			callback.invoke(origin, allow, false);
		}

	};

	/**
	 * The state check makes later page starts and finishes leave the indicator alone.
	 */
	private synchronized void showLoading() {
		if (loadingState == 0) {
			RouteTools.isProgressVisible(this, true);
			loadingState = 1;
		}
	}

	private synchronized void hideLoading() {
		if (1 == loadingState) {
			RouteTools.isProgressVisible(this, false);
			loadingState = 2;
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is one; otherwise the default handling closes
		// the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()
				) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
