/*
 * Routes each link the service page's WebView tries to follow. Geo links are left to the WebView.
 * Links with a guid parameter, non-web schemes and http links to a host other than the activity's
 * appUrl are opened as ACTION_VIEW intents. Every other link is reloaded in place after its ver,
 * od and fromwhere parameters are set, and doTimeTask starts the activity's timeout task for it. A
 * load error cancels that task and shows a bundled error page; both paths reset
 * MapbarJavaScript.useAndroidGoBack to 0.
 */
package com.ellaza.android.trybuynavi.service;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient{
	private ServiceWebActivity mActivity;

	public MyWebViewClient(ServiceWebActivity activity) {
		this.mActivity = activity;
	}

	// Index of the parameter name in the query, or -1 when it is not a whole parameter name.
	private static int paramIndex(String url, String name) {
		// Matching only after '?' or '&' keeps 'server=' from counting as 'ver='. The +1 skips the
		// separator, so for 'a.html?x=1&ver=1' and 'ver=' the result is 11.
		int i = url.indexOf("?" + name);
		if (i == -1) {
			i = url.indexOf("&" + name);
		}
		return i == -1 ? -1 : i + 1;
	}
	
	// 重写时间，捕获URL链接的点击事件
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load geo links itself.
		if (url != null && url.startsWith("geo")) {
			return false;
        } else if (url != null && url.contains("guid=")) {
			String temp = url.substring(url.indexOf("guid="));

			// 去掉guid参数后交给系统打开
			if (temp.indexOf('&') != -1) {
				// The new temp is everything after the first '&', so guid and its value are cut
				// out: 'p?guid=7&a=1' becomes 'p?a=1'.
				temp = temp.substring(
						temp.substring(0, temp.indexOf('&')).length() + 1,
						temp.length());
				url = url.substring(0, url.indexOf("guid=")) + temp;
			} else {
				// With guid last, the cut also drops the one character before it: 'p?a=1&guid=7'
				// becomes 'p?a=1'.
				url = url.substring(0, url.indexOf("guid=") - 1);
			}

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mActivity.startActivity(intent);
			return true;
		} else if (url != null && !url.startsWith("http") && !url.startsWith("file")) {
			// Non-web schemes such as tel: or mailto: are handed to the system.
			try {
				// A scheme with no app to handle it throws ActivityNotFoundException, which is
				// swallowed. The link is still reported as handled, so the WebView never loads it.
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
			}
			return true;
		} else if (url != null && url.startsWith("http")
				&& !String.valueOf(Uri.parse(url).getHost()).equals(Uri.parse(mActivity.appUrl).getHost())) {
			// Pages of other hosts open in the system browser, away from the page's script bridge.
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}

		// Only links that stay inside the WebView reach this point.
		MapbarJavaScript.useAndroidGoBack = 0;
		// 追加或替换参数ver、od、fromwhere
		String strVer = "ver=1_2_2";

		// Each of the three blocks below handles one parameter the same way. A block is skipped
		// when the exact name=value text already appears. Otherwise any existing value, up to the
		// next '&', is replaced in place. Failing that, the pair is appended after '?' or '&'.
		// Example: 'p?ver=1_0&x=1' becomes 'p?ver=1_2_2&x=1', and 'p' becomes 'p?ver=1_2_2'.
		if (url != null && !url.contains(strVer)) {
			int verIndex = paramIndex(url, "ver=");
			if (verIndex != -1) {
				String OldVer = url.substring(verIndex);
				if (OldVer.contains("&")) {
					OldVer = OldVer.substring(0, OldVer.indexOf("&"));
				}
				if (!strVer.equals(OldVer)) {
					url = url.substring(0, verIndex) + strVer
							+ url.substring(verIndex + OldVer.length());
				}
			} else {
				if (url.contains("?")) {
					url += "&" + strVer;
				} else {
					url += "?" + strVer;
				}
			}
		}

		String strOD = "od=0_0";

		if (url != null && !url.contains(strOD)) {
			int odIndex = paramIndex(url, "od=");
			if (odIndex != -1) {
				String OldOD = url.substring(odIndex);
				if (OldOD.contains("&")) {
					OldOD = OldOD.substring(0, OldOD.indexOf("&"));
				}
				if (!strOD.equals(OldOD)) {
					url = url.substring(0, odIndex) + strOD
							+ url.substring(odIndex + OldOD.length());
				}
			} else {
				if (url.contains("?")) {
					url += "&" + strOD;
				} else {
					url += "?" + strOD;
				}
			}
		}

		String strFrom = "fromwhere=nav";

		if (url != null && !url.contains(strFrom)) {
			int fromIndex = paramIndex(url, "fromwhere=");
			if (fromIndex != -1) {
				String OldFrom = url.substring(fromIndex);
				if (OldFrom.contains("&")) {
					OldFrom = OldFrom.substring(0, OldFrom.indexOf("&"));
				}
				if (!strFrom.equals(OldFrom)) {
					url = url.substring(0, fromIndex) + strFrom
							+ url.substring(fromIndex + OldFrom.length());
				}
			} else {
				if (url.contains("?")) {
					url += "&" + strFrom;
				} else {
					url += "?" + strFrom;
				}
			}
		}

		// The pending load is stopped before the rewritten URL is loaded. Returning true keeps the
		// WebView from also loading the original URL.
		view.stopLoading();
		mActivity.doTimeTask(url);
		view.loadUrl(url);
		return true;
	}
	
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Grants a fixed 204801 bytes (200 KB plus one byte), whatever sizes are passed in.
		quotaUpdater.updateQuota((200 * 1024) + 1);
	}

	// 页面开始载入时
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	// 页面载入完毕时
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	// 每访问一次网络资源的时候会被执行
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	// 当加载页面发生错误时执行
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Cancels the timeout task that doTimeTask started, then replaces the page with a bundled
		// asset.
		MapbarJavaScript.useAndroidGoBack = 0;
		mActivity.cancelTimeTask();
		view.loadUrl("file:///android_asset/error.html");
	}
}
