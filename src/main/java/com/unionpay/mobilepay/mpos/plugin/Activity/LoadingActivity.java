/*
 * Serves as a loading screen for a payment flow. onResume finishes the other registered activities
 * and reads the merchant id from the "xml" extra. Offline, it shows a retry dialog; otherwise it
 * clears the stored order fields for ACTION_VIEW launches and starts loadRunnable on a new thread.
 * queryOrderAndStart sends a CheckOrder request built from the same order, keeps the reply in
 * AppState, and either opens MainActivity or shows an error dialog before starting QueryTask.
 * State is shared through the static fields of AppState and ActivityRegistry, and the helper
 * runnables, handlers and listeners are all built with this activity.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.unionpay.mobilepay.mpos.Const.ActivityRegistry;
import com.unionpay.mobilepay.mpos.Const.AppState;
import com.unionpay.mobilepay.mpos.Const.CardNumber;
import com.unionpay.mobilepay.mpos.Const.InputValidator;
import com.unionpay.mobilepay.mpos.http.CryptoUtil;
import com.unionpay.mobilepay.mpos.json.JsonMapper;
import com.unionpay.mobilepay.mpos.model.OrderInfo;
import com.unionpay.mobilepay.mpos.plugin.Activity.parser.OrderXmlParser;
import com.unionpay.mobilepay.mpos.util.ResourceUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class LoadingActivity extends Activity {
	Intent intent;
	String action;
	TextView versionText;
	ResourceUtil resourceHelper = new ResourceUtil();

	/**
	 * Each helper gets this activity; loadRunnable is the body of the thread that onResume starts.
	 */
	Runnable loadRunnable = new LoadRunnable(this);
	Handler versionHandler = new VersionHandler(this);
	Handler networkHandler = new NetworkHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ResourceUtil is initialised with the activity before any getResId call, because the
		// layout and views are found by type and name at runtime.
		ResourceUtil.initActivity(this);
		setContentView(ResourceUtil.getInstance()
				.getResId("layout", "unionpay_loadingview"));
		versionText = (TextView) findViewById(ResourceUtil.getInstance()
				.getResId("id", "txtLoding2"));
		ResourceUtil.initContext(this.getApplicationContext());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press opens the exit confirmation; both buttons share
		// one ExitListener.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle("系统提示");
			dialog.setMessage("确定要退出吗");
			DialogInterface.OnClickListener ocListener = new ExitListener(this,
					dialog);
			dialog.setButton("确定", ocListener);
			dialog.setButton2("取消", ocListener);
			dialog.show();
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Leaves ActivityRegistry holding only this activity: every other entry is finished, the
		// list is cleared and this one is re-added.
		for (int i = 0; i < ActivityRegistry.activities.size(); i++) {
			if (null != ActivityRegistry.activities.get(i)
					&& ActivityRegistry.activities.get(i) != this) {
				((Activity) ActivityRegistry.activities.get(i)).finish();
			}
		}
		ActivityRegistry.activities.clear();
		ActivityRegistry.activities.add(this);
		versionText.setText("版本号：" + AppState.version);
		intent = this.getIntent();
		action = intent.getAction();
		Bundle extras = intent.getExtras();
		String xml = extras.getString("xml");
		OrderXmlParser parser = new OrderXmlParser();
		OrderInfo order = new OrderInfo();
		order = parser.parse(xml);
		AppState.merchantId = order.getMerchantId();
		// Offline, a dialog that cannot be cancelled hands control to NetworkRetryListener and the
		// loading thread is not started.
		if (!InputValidator.isNetworkAvailable(this)) {
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle("网络异常");
			dialog.setMessage("请检查网络!");
			DialogInterface.OnClickListener ocListener = new NetworkRetryListener(
					this);
			dialog.setCancelable(false);
			dialog.setButton("确定", ocListener);
			dialog.show();
		} else {
			// A VIEW launch begins a new order, so the order and payment fields in AppState are
			// cleared before loading.
			if (Intent.ACTION_VIEW.equals(action)) {
				AppState.orderData = null;
				AppState.orderId = "";
				AppState.orderTime = "";
				AppState.merchantSign = "";
				AppState.orderDesc = "";
				AppState.merchantName = "";
				AppState.paymentData = null;
				AppState.paymentStatus = "";
			}
			new Thread(loadRunnable).start();
		}
		super.onResume();
	}

	final void queryOrderAndStart() {
		try {
			// The order check runs only for ACTION_VIEW; other actions go straight to QueryTask.
			if (Intent.ACTION_VIEW.equals(action)) {
				String xml = intent.getExtras().getString("xml");
				OrderXmlParser parser = new OrderXmlParser();
				OrderInfo o = new OrderInfo();
				o = parser.parse(xml);
				String merchantId = o.getMerchantId();
				String merchantOrderId = o.getMerchantOrderId();
				String merchantOrderTime = o.getMerchantOrderTime();
				String sign = o.getSign();
				Intent intent = new Intent();
				intent.setAction("ump.pay.rid");
				// LinkedHashMap iterates in insertion order, so the request is built with the
				// fields in the order shown; fields not known yet are sent as empty strings.
				Map<String, String> map = Collections
						.synchronizedMap(new LinkedHashMap<String, String>());
				map.put("merchantName", "");
				map.put("merchantId", merchantId);
				map.put("merchantOrderId", merchantOrderId);
				map.put("merchantOrderTime", merchantOrderTime);
				map.put("merchantOrderAmt", "");
				map.put("merchantOrderDesc", "");
				map.put("transTimeout", "");
				map.put("backEndUrl", "");
				map.put("sign", sign);
				map.put("merchantPublicCert", "");
				map.put("respCode", "");
				map.put("respDesc", "");

				Map<String, String> signMap = Collections
						.synchronizedMap(new LinkedHashMap<String, String>());
				// The second map carries only the request type, "CheckOrder.Req".
				signMap.put("application", "CheckOrder.Req");

				JsonMapper jm = new JsonMapper();
				String xmlData = jm.buildRequest(map, signMap);
				CardNumber StrXmlData = new CardNumber(xmlData);

				// The built request is wrapped in CardNumber before sending, and the reply is
				// wrapped again; any reply value other than "1" counts as success.
				AppState.checkOrderResult = new CardNumber(CryptoUtil
						.request((String) StrXmlData.getValue()));
				if (AppState.checkOrderResult != null
						&& !"1".equals(AppState.checkOrderResult.getValue())) {
					// On success, the transaction flag is set, MainActivity is started with the
					// order sign, and this screen finishes.
					AppState.transactionFlag = "1";
					// 跳转activity
					Intent mainActivityIntent = new Intent(this,
							MainActivity.class);
					// 附带参数到新的activity
					mainActivityIntent.putExtra("sign", sign);
					mainActivityIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mainActivityIntent);
					finish();
				} else {
					// 查询失败弹出对话框
					final AlertDialog dialog = new AlertDialog.Builder(this)
							.create();
					dialog.setTitle(getResources().getString(
							ResourceUtil.getInstance().getResId("string",
									"unionpay_prompt_unknownerror")));
					dialog.setMessage(getResources().getString(
							ResourceUtil.getInstance().getResId("string", "unionpay_getAg")));
					DialogInterface.OnClickListener ocListener = new OkListener(
							this);
					dialog.setButton(getResources().getString(
							ResourceUtil.getInstance().getResId("string",
									"unionpay_affirm")), ocListener);
					dialog.show();
					dialog.setCancelable(false);
				}
			}

		} catch (Exception e) {
			// Any failure, including in the request, shows the network error dialog and returns,
			// so QueryTask is not started.
			e.printStackTrace();
			showNetworkErrorDialog();
			return;
		}

		// Runs after a successful check, a failed check, and for actions other than ACTION_VIEW.
		Runnable runnable = new QueryTask(this);
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Timeout prompt whose single button is handled by TimeoutListener.
	 */
	final void showTimeoutDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("连接服务器超时");
		dialog.setMessage("请稍后再试!");
		DialogInterface.OnClickListener ocListener = new TimeoutListener(this);
		dialog.setButton("确定", ocListener);
		dialog.show();
	}

	final void showNetworkErrorDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("网络异常");
		dialog.setMessage("请检查网络!");
		DialogInterface.OnClickListener ocListener = new NetworkErrorListener(
				this);
		dialog.setButton("确定", ocListener);
		dialog.show();
	}

	@Override
	protected void onStop() {
		// Finishing on stop means the screen never stays in the back stack once hidden.
		this.finish();
		super.onStop();
	}

}
