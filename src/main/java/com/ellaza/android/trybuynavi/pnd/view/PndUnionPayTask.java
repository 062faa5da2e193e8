/*
 * Starts a UnionPay payment in two steps. First, toPayByUnionpay posts a signed request for the
 * bundle's order to the URL under "sumit_url" while a progress dialog is shown, and the response
 * callback forwards the outcome to mHandler as a message. The handler then closes the dialog and
 * either launches the UnionPay payment activity with the returned transaction number or shows a
 * network-failure toast. The context must be an Activity because it is cast for the launch. The
 * object must be built on a thread with a Looper, since mHandler binds to the thread that creates
 * it.
 */
package com.ellaza.android.trybuynavi.pnd.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.pay.util.Md5Encrypt;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：银联支付的实现类
 */
 @SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
	public class PndUnionPayTask {

		private Map<String, Object> bundle;
		private Context context;
		private static final int MSG_START_UNION = 0;
		private static final int MSG_NET_FAILURE = 1;
		private String key = "YOUR_SIGN_KEY";
		private ProgressDialog mpDialog = null;
		
		// Package-private, so only classes in this package can create tasks.
		PndUnionPayTask(Map<String, Object> bundle, Context context) {
			
			this.bundle = bundle;
			this.context = context;
		}
		
		public void payTypeForData(){
			
			toPayByUnionpay();
		}
		
		private void toPayByUnionpay() {
			
			// The signature is the MD5 of the order number, the fixed product code and the key
			// joined as query pairs. Only the hash is sent, never the key itself.
			String sign = "orderNumber="+bundle.get("order")+"&product_code=pnd_sale&key="+key;

			sign = Md5Encrypt.md5(sign);
			String url = bundle.get("sumit_url")+"?orderNumber="+bundle.get("order")+"&product_code=pnd_sale&sign="+sign;
			showProgressDialog();
			MapHttpHandler mapHttpHandler = new MapHttpHandler(context);
			// Caching is off, so every call asks the server for a fresh transaction number.
			mapHttpHandler.setCache(HttpHandler.CacheType.NOCACHE);
			mapHttpHandler.setRequest(url, HttpHandler.HttpRequestType.POST);
			mapHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int statusCode, String statusText,
						byte[] response) {
					// Only a JSON body whose status is "000" yields a transaction number from
					// "tn". A null body, any other status or unparsable JSON all send
					// MSG_NET_FAILURE, and each of these paths dismisses the dialog.
					if(response != null) {
						try {
							JSONObject jo = new JSONObject(new String(response));
							if(jo.getString("status").equals("000")) {
								String tn = jo.getString("tn");
								Message message = mHandler.obtainMessage();
								message.obj = tn;
								message.what = MSG_START_UNION;
								mHandler.sendMessage(message);
							} else {
								mHandler.sendEmptyMessage(MSG_NET_FAILURE);
							}
						} catch (JSONException e) {
							mHandler.sendEmptyMessage(MSG_NET_FAILURE);
							e.printStackTrace();
						}
					} else {
						mHandler.sendEmptyMessage(MSG_NET_FAILURE);
					}
				}
				
			});
			mapHttpHandler.execute();
		}
		
		private String mMode = "00";

		// Runs on the creating thread's Looper, where the dialog and toast calls are made; for
		// MSG_START_UNION, msg.obj carries the transaction number.
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_START_UNION:
					disMiss();
					UPPayAssistEx.startPayByJAR((Activity) context, PayActivity.class, null,
							null, msg.obj.toString(), mMode);
					
					break;
				case MSG_NET_FAILURE:
					disMiss();
					Toast.makeText(context, "联网失败，请确认已开通联网或检查网络状态后再试。", Toast.LENGTH_LONG).show();
					break;
					
				default:
					break;
				}
			}
		};
		
		/**
		 * 显示progressDialog
		 */
		private void showProgressDialog() {
			// Reuses a dialog that is still held. The dismiss and cancel listeners clear the
			// field, so a closed dialog is replaced by a new one on the next call.
			if (mpDialog == null) {
				mpDialog = new ProgressDialog(context);
			}
			mpDialog.setMessage("正在加载数据请稍后...");
			mpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mpDialog = null;
				}
			});
			mpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					mpDialog = null;
				}
			});
			mpDialog.show();
		}
		
		// Does nothing when no dialog exists or it is already hidden; dismissing fires the
		// listener that clears mpDialog.
		private void disMiss() {
			if(mpDialog != null && mpDialog.isShowing()) {
				mpDialog.dismiss();
			}
		}
	}
