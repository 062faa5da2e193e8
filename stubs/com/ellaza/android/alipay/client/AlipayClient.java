/*
 * Stand-in for the Alipay client library (com.ellaza.android.alipay.client.AlipayClient), which
 * can't be had. Called members only. No Alipay service can be reached here, so every payment comes
 * back UNPAID, on the main thread: an order with no trade number or a price that is not a positive
 * amount gets 4001 (bad order data), any other 4006 (order not paid). Only a test's own code may
 * set paid, and then a well-formed order gets 9000.
 */
package com.ellaza.android.alipay.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AlipayClient {
	/** Set by tests only. */
	public static boolean paid = false;

	private final String tradeNo;
	private final String price;
	private PayResultListener listener;

	public AlipayClient(Context context, String tradeNo, String subject, String body, String price,
			String notifyUrl) {
		this.tradeNo = tradeNo;
		this.price = price;
	}

	public void setListener(PayResultListener listener) {
		this.listener = listener;
	}

	public void pay() {
		final int code;
		final String message;
		if (!isOrderValid()) {
			code = 4001;
			message = "订单数据格式不正确";
		} else if (paid) {
			code = 9000;
			message = "支付成功";
		} else {
			code = 4006;
			message = "订单支付失败";
		}
		final PayResultListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l != null) {
					l.onResult(code, message, tradeNo);
				}
			}
		});
	}

	private boolean isOrderValid() {
		if (tradeNo == null || tradeNo.trim().length() == 0 || price == null) {
			return false;
		}
		try {
			return Double.parseDouble(price.trim()) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
