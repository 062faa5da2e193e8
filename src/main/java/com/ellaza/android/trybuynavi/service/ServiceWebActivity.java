/*
 * Shows a web service page in a portrait-only WebView and connects it to native location, back-key
 * and timeout handling. onCreate takes the page address from the intent, or builds a default
 * address with time and device-id parameters. If a network is up, initWebView sets up the WebView
 * and requests the page through WebViewNetUtil, with this activity as the listener; onResponse
 * then loads a 200 body or shows the asset error page. Reverse-geocode results reach the page
 * through the javascript function setposition. Back-key behaviour depends on static flags shared
 * with MyWebChromeClient and MapbarJavaScript. A 45-second Timer posts to a main-thread Handler,
 * which loads the error page.
 */
package com.ellaza.android.trybuynavi.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellaza.android.alipay.client.StringUtil;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGeocodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.android.search.util.Tools;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.MMapActivity;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.util.DialogUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceWebActivity extends MSubActivity implements
		DialogUtil.DialogOnClickListener, SearcherListener, Serializable,
		HttpHandler.HttpHandlerListener {

	/** 取服务的城市信息 由url重定向使用 */
	private static String cityName;

	public static final String KEY_BUNDLE_WEBACTIVITY = "web_key";

	public static final int Value_BUNDLE_WEBACTIVITY = 0;

	protected final int REQUESTCODE = 1;

	protected WebView wv_myWebView;

	private ProgressBar pb_webview;

	private TextView tv_loading;

	/*
	 * lastclear 是最后一次清除缓存的时间
	 */
	private final String LASTCLEARTIME = "lastcleartime";

	/**
	 * 48 × 60 × 60 × 1000 = 172,800,000 ms. initWebView clears the WebView cache once more than
	 * this has passed since the stored last-clear time.
	 */
	private final long clearTime = 48 * 60 * 60 * 1000;// 2天

	public static final String KEL_BUNDLE_TITLE = "title";

	public static final String KEY_BUNDLE_URL = "serviceUrl";

	protected InverseGeocodeSearcher inverseGeocodeSearcher;
	protected String url;
	/**
	 * Static. It is overwritten only when a geocode result has a non-blank city, so a blank city
	 * keeps the earlier value, which is still passed to setposition.
	 */
	public static String cCity;

	/**
	 * Used only when the intent carries no serviceUrl. onCreate then appends the at and imei query
	 * parameters to it.
	 */
	private String webkitUrl = "http://life.service.example/1_2_2/0_0/nav";

	/**
	 * onKeyDown compares the WebView's current URL with this. On the error page, the back key
	 * leaves the activity instead of navigating.
	 */
	private String errorUrl = "file:///android_asset/error.html";

	protected String appUrl;

	// 来源页面，1 为地图页面
	public int iFromWhere;

	/** The page shown now (a single task), for the search screen that sends its keyword to it. */
	static ServiceWebActivity running;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		running = this;
		setContentView(R.layout.layer_function_webview);
		setOrientation();
		pb_webview = (ProgressBar) findViewById(R.id.pb_webview);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		wv_myWebView = (WebView) findViewById(R.id.wv_myWebView);
		appUrl = getIntent().getStringExtra(KEY_BUNDLE_URL);
		// 获取Activity的来源
		getFromWhere();
		// 未传入url时，使用带时间和imei参数的默认服务地址
		if (StringUtil.isNull(appUrl)) {
			// Built from the current date with the pattern month-day-hour, so the default address
			// changes once per hour.
			webkitUrl += "?at=" + StringUtil.format("MMddHH", new Date());
			webkitUrl += "&imei="
					+ ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
							.getDeviceId();
			appUrl = webkitUrl;
		}
		// Without a network, the loading text is set to network_failed. onResume checks for that
		// exact text to know it must retry initWebView later.
		if (checkNetState()) {
			initWebView();
		} else {
			if (pb_webview.getVisibility() == View.VISIBLE) {
				pb_webview.setVisibility(View.GONE);
				tv_loading.setText(R.string.network_failed);
				setTitle(R.string.network_failed);
			}
			DialogUtil.dialogList(this,
					getString(R.string.mapbar_alert_location_nonet_title),
					new String[] { getString(R.string.mapbar_alert_location_nonet) },
					getString(R.string.net_setting),
					getString(R.string.cmd_cancel), null,
					new DialogUtil.DialogOnClickListener() {

						@Override
						public void onDialogClick(DialogInterface dialog,
								int whichButton, int source) {
							switch (whichButton) {
							case DialogInterface.BUTTON_POSITIVE:
								// 网络设置界面
								Intent intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								break;
							default:
								break;
							}
						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Removes every c=... pair together with its trailing &, then any trailing ? or &, and
		// appends a new c. Example: "h/p?a=1&c=old&b=2" becomes "h/p?a=1&b=2&c=<encoded>", and
		// "h/p?c=x" becomes "h/p" and then "h/p?c=<encoded>".
		if (!StringUtil.isNull(cityName) && !StringUtil.isNull(url)) {
			String reg = "(?<=[\\?&])c=[^&]*&?";
			url = url.replaceAll(reg, "").replaceAll("(\\?|&+)$", "");
			url += (url.indexOf('?') < 0 ? "?" : "&") + "c=" + StringUtil.encodeUTF8(cityName);
			WebViewNetUtil.loadServiceUrl(url, this, this);
			cityName = null;
		}

		String tv_string = tv_loading.getText().toString();
		// Retries the first load only after an earlier no-network start, and only if a network is
		// now available.
		if (checkNetState()
				&& getString(R.string.network_failed).equals(tv_string)
				&& !StringUtil.isNull(appUrl)) {
			setTitle(R.string.string_loading);
			tv_loading.setText(R.string.string_loading);
			pb_webview.setVisibility(View.VISIBLE);
			initWebView();
		}
		setOrientation();
		WebView.enablePlatformNotifications();
		MapbarExternal.onResume(this);
	}

	private void setOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private static final long serialVersionUID = 1L;

	/** 转义后放入javascript单引号字符串中 */
	private static String escapeJs(String value) {
		if (value == null) {
			return String.valueOf(value);
		}
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * 用于处理当前经纬度的返回
	 */
	@Override
	public void onResult(final Object result, int type, int flag) {
		final String address;
		switch (type) {
		// Only result type 201 is handled and is cast to InverseGeocodeObject; every other type is
		// ignored.
		case 201:
			StringBuffer centerText = new StringBuffer();
			final InverseGeocodeObject inverseDetail = (InverseGeocodeObject) result;
			centerText.append(inverseDetail.getPoiName());
			if (inverseDetail.getPoiDirection() != null
					&& inverseDetail.getPoiDirection().trim().length() > 0) {
				centerText
						.append(inverseDetail.getPoiDirection())
						.append(getString(R.string.map_layout_search_autoruntextview_direction));
			}

			// The distance is appended only when it is non-zero. The "near" text is always
			// appended.
			if (inverseDetail.getDistance() != 0) {
				centerText.append(inverseDetail.getDistance());
			}
			centerText
					.append(getString(R.string.map_layout_search_autoruntextview_near));

			if (inverseDetail.getPoiCity() != null
					&& inverseDetail.getPoiCity().trim().length() > 0) {
				cCity = inverseDetail.getPoiCity();
				System.out.println("cCity======="+cCity);
			}

			address = centerText.toString();
			System.out.println("address====="+address);
			// Posting to handler runs the WebView call on the thread that created the activity,
			// whichever thread delivered this callback.
			handler.post(new Runnable() {

				@Override
				public void run() {
					String location = Tools.getEncryptNum(inverseDetail.getLon())
							+ "," + Tools.getEncryptNum(inverseDetail.getLat());
					// Calls the page function setposition(address, "lon,lat", city) with three
					// single-quoted string arguments.
					wv_myWebView.loadUrl("javascript:setposition('" + escapeJs(address)
							+ "','" + location + "'," + "'" + escapeJs(cCity) + "'" + ")");
				}
			});

			break;
		default:
			break;
		}
	}

	public ServiceWebActivity() {
	}

	@Override
	public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
		switch (whichButton) {
		case DialogInterface.BUTTON_POSITIVE:
			// 网络设置界面
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {

		// 判断是否需要清理webView缓存
		long time = System.currentTimeMillis();
		SharedPreferences mPreferences = getPreferences(Activity.MODE_PRIVATE);
		// The default of 0 means the first run always clears the cache. getPreferences keeps this
		// timestamp private to this activity.
		long lastClearTime = mPreferences.getLong(LASTCLEARTIME, 0);
		Editor mEditor = mPreferences.edit();
		if (time - lastClearTime > clearTime) {
			wv_myWebView.clearCache(true);
			mEditor.putLong(LASTCLEARTIME, time);
			mEditor.commit();
		}

		// A new searcher is created on each initWebView call, and this activity receives its
		// results in onResult.
		inverseGeocodeSearcher = new InverseGeocodeSearcherImpl(this);
		inverseGeocodeSearcher.setOnResultListener(this);

		wv_myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		wv_myWebView.getSettings().setDomStorageEnabled(true);
		// 设置Application caches缓存目录
		String dir = getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();
		wv_myWebView.getSettings().setAppCachePath(dir);
		wv_myWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); // 8M
		wv_myWebView.getSettings().setAppCacheEnabled(true);
		wv_myWebView.getSettings().setJavaScriptEnabled(true);
		wv_myWebView.getSettings().setSaveFormData(false);
		wv_myWebView.getSettings().setSavePassword(false);
		wv_myWebView.getSettings().setSupportZoom(true);

		wv_myWebView.setHorizontalScrollBarEnabled(false);
		wv_myWebView.setVerticalScrollBarEnabled(true);
		wv_myWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// Page scripts reach native code through the global object "mapbar".
		wv_myWebView.addJavascriptInterface(new MapbarJavaScript(this),
				"mapbar");
		wv_myWebView.setWebViewClient(new MyWebViewClient(this));
		wv_myWebView.setWebChromeClient(new MyWebChromeClient(this));
		// 在webkit中如果不调这个方法，javascript中的数据库并不会实现，而且没有报错。
		wv_myWebView.getSettings().setDatabaseEnabled(true);
		// Downloads are not handled by the WebView. Each download URL is handed to whichever app
		// handles ACTION_VIEW for it.
		wv_myWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		// http请求的封装
		WebViewNetUtil.loadServiceUrl(appUrl, this, this);

	}

	public boolean checkNetState() {
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// Returns false when there is no active network or it is not available.
		if (info != null && info.isAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取Activity的来源
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle bundle = tmpIntent.getExtras();
			if (bundle != null) {
				iFromWhere = bundle.getInt("FROM_WHERE");
			}
		}
	}

	/**
	 * 返回上一级Activity
	 * 
	 */
	public void backActivity() {
		switch (iFromWhere) {
		case 1:// 从地图页面跳过来的
			Intent intentMap = new Intent();
			intentMap.setClass(ServiceWebActivity.this, MMapActivity.class);
			startActivity(intentMap);
			break;
		default:
			break;
		}
		// finish is always called, so the activity closes whether or not the map screen was
		// started.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back-key order: the error page exits first. During a load with history, the load
				// is stopped and useAndroidGoBack is set to 1; the next back press then calls the
				// page's KEYCODE_GOBACK and clears history instead of going back.
				if (errorUrl.equals(wv_myWebView.getUrl())) {
					backActivity();
					return true;
				}
				if (MyWebChromeClient.ISLOADING) {
					if (wv_myWebView.canGoBack() == true) {
						MapbarJavaScript.useAndroidGoBack = 1;
						wv_myWebView.stopLoading();
						MyWebChromeClient.ISLOADING = false;
						return true;
					}
					else {
						backActivity();
						return true;
					}
				} else {
					if (MapbarJavaScript.useAndroidGoBack == 1) {
						MapbarJavaScript.useAndroidGoBack = 0;
						wv_myWebView.loadUrl("javascript:KEYCODE_GOBACK()");
						wv_myWebView.clearHistory();
						return true;
					} else if (wv_myWebView.canGoBack()) {
						wv_myWebView.goBack();
						return true;
					}
					else {
						backActivity();
						return true;
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				// The menu key is handed to the page's KEYCODE_MENU function. Keys other than back
				// and menu return false, so default handling still applies.
				wv_myWebView.loadUrl("javascript:KEYCODE_MENU()");
				return true;
			}
		}
		return false;
	}

	Timer timeOutTimer;
	TimerTask task;

	private final long timeOut = 45 * 1000;

	public Handler handler = new Handler();

	private static final int HANDLER_MSG_TIMEOUT = 1;
	
	private static final int HANDLER_MSG_TIME_RELAOD = 2;

	/**
	 * Runs on the thread that created the activity. A timeout loads the error page; a reload
	 * message loads msg.obj as a URL, and any failure there cancels the timer.
	 */
	private Handler timeOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_TIMEOUT:
				MapbarJavaScript.useAndroidGoBack = 0;
				wv_myWebView.loadUrl("file:///android_asset/error.html");
				cancelTimeTask();
				break;
			case HANDLER_MSG_TIME_RELAOD:
				MapbarJavaScript.useAndroidGoBack = 0;
				try {
					wv_myWebView.loadUrl(msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
					cancelTimeTask();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 开启超时处理任务
	 */
	public void doTimeTask(final String url) {
		// Cancelling first leaves at most one pending timeout. A cancelled java.util.Timer cannot
		// schedule again, so a new daemon Timer is created each time.
		cancelTimeTask();
		if (timeOutTimer == null) {
			timeOutTimer = new Timer(true);
		}
		task = new TimerTask() {
			@Override
			public void run() {
				// 在新线程中无法刷新UI，需要发消息给主线程，在主线程中处理超时操作
				timeOutHandler.sendEmptyMessage(HANDLER_MSG_TIMEOUT);
			}
		};
		timeOutTimer.schedule(task, timeOut);
	}

	/** 取消超时处理任务 */
	public void cancelTimeTask() {
		if (task != null) {
			task.cancel();
		}
		if (timeOutTimer != null) {
			timeOutTimer.cancel();
		}
		// Both are set to null so that the next doTimeTask builds a fresh Timer and task.
		task = null;
		timeOutTimer = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops a pending timeout from loading the error page into a destroyed activity.
		cancelTimeTask();
		if (running == this) {
			running = null;
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	public static String getCityName() {
		return cityName;
	}

	public static void setCityName(String cityName) {
		ServiceWebActivity.cityName = cityName;
	}

	public ProgressBar getPb_webview() {
		return pb_webview;
	}

	public TextView getTv_loading() {
		return tv_loading;
	}

	@Override
	public void onPause() {
		super.onPause();
		WebView.disablePlatformNotifications();
		MapbarExternal.onPause(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setOrientation();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResponse(int statusCode, String message, byte[] body) {
		if (statusCode == 200) {
			String data = "";
			try {
				// If decoding fails, data stays empty, so an empty page is loaded instead of an
				// exception.
				data = new String(body, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			wv_myWebView.loadDataWithBaseURL(url, data, "text/html", "UTF-8",
					url);
			// Clearing url stops onResume from reloading this address unless setUrl is called
			// again.
			url = "";
		} else {
			MapbarJavaScript.useAndroidGoBack = 0;
			wv_myWebView.loadUrl("file:///android_asset/error.html");
		}
		// Called after both success and failure, once the reply has been handled.
		WebViewNetUtil.sotpHttp();
	}
}
