/*
 * Applies one shared set of WebView settings (JavaScript, file access, zoom, form saving,
 * cache-first loading). It then attaches the app's own view and chrome clients.
 */
package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MyWebView {
	public static void inintWebView(WebView myWebView, Activity activity) {
		WebSettings ws = myWebView.getSettings();
		// 设置支持JS
		ws.setJavaScriptEnabled(true);
		// 设置允许本地文件被访问
		ws.setAllowFileAccess(true);
		// 设置支持缩放
		ws.setSupportZoom(true);
		// 设置保存表单数据
		ws.setSaveFormData(true);
		// 设置密码是否可以被保存到本地
		ws.setSavePassword(false);
		// 设置是否可以开启多窗口
		ws.setSupportMultipleWindows(false);
		// 设置是否禁止加载图片
		ws.setBlockNetworkImage(false);
		// 设置缓存策略:有缓存时使用缓存,否则从网络获取内容
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// Both clients receive the activity, so each WebView set up here is tied to that activity.
		myWebView.setWebViewClient(new MyWebViewClient(activity));
		myWebView.setWebChromeClient(new MyWebChromeClient(activity));
	}
}
