/*
 * Hosts the device purchase web page in a WebView and connects its payment calls to native pay
 * tasks. The page calls window.pnd.aliPay or unionPay with an order JSON. Each call is parsed on
 * the UI thread into a key-to-value map and handed to the matching task, and JSON that fails to
 * parse is answered at once as a failure. Results reach the page through onPayResult: from the
 * Alipay task's listener, or from onActivityResult for UnionPay.
 */
package com.ellaza.android.trybuynavi.pnd.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellaza.android.trybuynavi.util.URLConfigs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 车载导航设备（PND）购买页：网页里下的订单由页面交给本页支付（window.pnd.aliPay / unionPay，
 * 参数是订单的 JSON：name、content、price、callbackurl、order、sumit_url），支付结果回给页面的
 * onPayResult(state, message)，state 0 成功、1 失败
 */
public class PndViewActivity extends Activity implements PayResult {
	/** 设备购买页 */
	public static final String PND_URL = "http://" + URLConfigs.OBD_ORDER + "/pnd/index.jsp";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		// Page script sees this object as window.pnd, and only its @JavascriptInterface methods
		// can be called.
		mWebView.addJavascriptInterface(new PndJavaScript(), "pnd");
		setContentView(mWebView);
		mWebView.loadUrl(PND_URL);
	}

	/**
	 * Copies every top-level key of the order JSON into the map, with values kept as org.json
	 * returns them. Invalid JSON throws, and the callers turn that into a failure sent to the
	 * page.
	 */
	private static Map<String, Object> order(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);
		Map<String, Object> bundle = new HashMap<String, Object>();
		for (Iterator<?> keys = jo.keys(); keys.hasNext();) {
			String key = (String) keys.next();
			bundle.put(key, jo.get(key));
		}
		return bundle;
	}

	/** 页面调用的支付接口 */
	private class PndJavaScript {
		@JavascriptInterface
		public void aliPay(final String json) {
			// Bridge methods run off the UI thread, so creating the task and any callback to the
			// page are posted to it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						PndAliPayTask task = new PndAliPayTask(order(json), PndViewActivity.this);
						task.setPayResultListener(PndViewActivity.this);
						task.start();
					} catch (JSONException e) {
						onPayResult(PayResult.fail, "订单有误");
					}
				}
			});
		}

		@JavascriptInterface
		public void unionPay(final String json) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						new PndUnionPayTask(order(json), PndViewActivity.this).payTypeForData();
					} catch (JSONException e) {
						onPayResult(PayResult.fail, "订单有误");
					}
				}
			});
		}
	}

	/** 银联支付插件的结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without a pay_result string extra is ignored, so the page is never told about
		// it.
		if (data == null || data.getExtras() == null || data.getExtras().getString("pay_result") == null) {
			return;
		}
		String result = data.getExtras().getString("pay_result");
		// Only "success", in any letter case, counts as success, and the raw text goes along as
		// the message.
		onPayResult("success".equalsIgnoreCase(result) ? PayResult.success : PayResult.fail, result);
	}

	@Override
	public void onPayResult(int state, String message) {
		// quote turns the message into a JavaScript string literal, and null becomes "". For
		// example, a failure runs javascript:onPayResult(1,"订单有误").
		mWebView.loadUrl("javascript:onPayResult(" + state + "," + JSONObject.quote(message == null ? "" : message) + ")");
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
