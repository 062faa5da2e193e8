/*
 * Layout that hosts a configurable web page. initview stores the WebViewEvent and a
 * ConfigurationContent taken from viewPara, then binds the title bar, bottom bar, check box and
 * WebView. loadwebview must run after initview, because it uses mWebView and cfg. Page loads drive
 * a three-state flag so the progress indicator is shown at most once and hidden at most once, and
 * downloads are handed to an ACTION_VIEW intent. Toggling the check box calls
 * MapActivityButtonSetter.open or close, and the left title button forwards to the listener's
 * onBack.
 */
package com.ellaza.android.trybuynavi.ad.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.route.view.RouteTools;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;

public class AdWebView extends RelativeLayout implements
		CompoundButton.OnCheckedChangeListener, ChinesePokerInterface {

	public Context mContext = null;// 上下文对象
	private TitleBar title; // 标题栏
	private WebView mWebView;// 网页视图
	private LinearLayout layout_bottom; // 底部可选择布局
	public CheckBox mCheckBox;// 底部是否显示勾选框
	private ChinesePokerInterface.OnActionListener mListener; // 事件实现
	private WebViewEvent mViewEvent = null;// 窗口事件
	private MapActivityButtonSetter.ConfigurationContent cfg = null;// 配置文件

	public AdWebView(Context context) {
		super(context);
		this.mContext = context;
	}

	public AdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * The state only moves forward: NOT_START becomes STARTED on the first page start, and STARTED
	 * becomes FINISHED on the first page finish. Later link loads do not show the indicator again.
	 */
	private static final int WEBVIEW_LOADING_NOT_START = 0;
	private static final int WEBVIEW_LOADING_STARTED = 1;
	private static final int WEBVIEW_LOADING_FINISHED = 2;
	private int loadingState = WEBVIEW_LOADING_NOT_START;

	private synchronized void showLoading() {
		if (WEBVIEW_LOADING_NOT_START == loadingState) {
			RouteTools.isProgressVisible(mContext,true);
			loadingState = WEBVIEW_LOADING_STARTED;
		}
	}

	private synchronized void hideLoading() {
		if (WEBVIEW_LOADING_STARTED == loadingState) {
			RouteTools.isProgressVisible(mContext,false);
			loadingState = WEBVIEW_LOADING_FINISHED;
		}
	}


	public void initview(WebViewEvent viewEvent, ViewPara viewPara) {
		mViewEvent = viewEvent;
		// If getObj is not a ConfigurationContent, cfg stays null and the calls on cfg below throw
		// NullPointerException.
		if (viewPara.getObj() instanceof MapActivityButtonSetter.ConfigurationContent) {
			cfg = (MapActivityButtonSetter.ConfigurationContent) viewPara.getObj();
		}
		layout_bottom = (LinearLayout) findViewById(R.id.chinesepoker_bottom_layout);
		title = (TitleBar) findViewById(R.id.chinesepoker_top_layout);
		title.setTitle(cfg.getActivityTitle());
		title.setOnActionListener(new TitleBar.OnActionListener() {

			@Override
			public void onClickRight() {
			}

			@Override
			public void onClickLeft() {
				if (getOnActionListener() != null) {
					getOnActionListener().onBack();
				}
			}
		});
		// When isHideTittleBar() returns true both bars are made visible, and when it returns
		// false both are set to GONE.
		if (cfg.isHideTittleBar()) {
			layout_bottom.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
		} else {
			layout_bottom.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
		}
		mCheckBox = (CheckBox) findViewById(R.id.chinesepoker_bottom_check);
		// The box is checked before the listener is attached, so this starting state does not call
		// MapActivityButtonSetter.open.
		mCheckBox.setChecked(true);
		mCheckBox.setOnCheckedChangeListener(this);
		mWebView = (WebView) findViewById(R.id.chinesepoker_webview);
		if (!cfg.isMapAdCheckBoxShow()) {
			mCheckBox.setVisibility(View.GONE);
		}
	}

	public void loadwebview() {
		mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示小方块
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		mWebView.getSettings().setJavaScriptEnabled(true);// 可用JS
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");// 设置编码格式
		mWebView.getSettings().setUseWideViewPort(true);// 调整到适合webview的大小
		mWebView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		mWebView.getSettings().setSupportZoom(true);// 设置缩放

		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mWebView.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Only the first call has an effect, because showLoading acts only in the
				// NOT_START state.
				showLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading();
				// Focus is requested again after each finished page.
				mWebView.requestFocus();
			}

		});
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// The WebView does not save the file itself; the URL goes to whichever app handles
				// ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			}
		});
		// This first load triggers onPageStarted, which moves loadingState to STARTED.
		mWebView.loadUrl(cfg.getPageUrl());
		Log.e("data", "url=" + cfg.getPageUrl());
	}

	@Override
	public void setOnActionListener(ChinesePokerInterface.OnActionListener listener) {
		mListener = listener;
	}

	@Override
	public ChinesePokerInterface.OnActionListener getOnActionListener() {
		return mListener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged
	 * (android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle calls MapActivityButtonSetter directly; the new state is not stored in this
		// view.
		if (isChecked) {
			MapActivityButtonSetter.open();
		} else {
			MapActivityButtonSetter.close();
		}
	}

}
