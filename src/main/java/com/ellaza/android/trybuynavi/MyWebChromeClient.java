package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's loading progress and its title on the activity.
 */
public class MyWebChromeClient extends WebChromeClient {
	private Activity mActivity;

	public MyWebChromeClient(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		mActivity.setProgress(newProgress * 100);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		mActivity.setTitle(title);
	}
}
