package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web links in the page's WebView; tel:, sms: and other non-web links go to the system.
 */
public class MyWebViewClient extends WebViewClient {
	private Activity mActivity;

	public MyWebViewClient(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null && !url.startsWith("http") && !url.startsWith("file")) {
			try {
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				// no installed app handles this link
			}
			return true;
		}
		return false;
	}
}
