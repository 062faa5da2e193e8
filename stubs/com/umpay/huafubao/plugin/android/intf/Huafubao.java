/*
 * Stand-in for the UMPay Huafubao (phone-bill payment) plugin, which no registry serves. Called
 * members only. No operator can be billed here, so every payment comes back UNPAID: a request that
 * lacks a required field is refused with code 1, any other with code 2 (not paid), both through the
 * app's HuafubaoListener. Only a test's own code may set paid, and then no error is reported.
 */
package com.umpay.huafubao.plugin.android.intf;

import android.app.Activity;

import java.util.Map;

public class Huafubao {
	/** Set by tests only. */
	public static boolean paid = false;

	private static final String[] REQUIRED = { "merId", "goodsId", "orderId", "merDate", "amount" };

	private final Activity activity;
	private final HuafubaoListener listener;

	public Huafubao(Activity activity, HuafubaoListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void setRequest(Map<String, String> request, boolean showUi) {
		for (String key : REQUIRED) {
			String value = request == null ? null : request.get(key);
			if (value == null || value.trim().length() == 0) {
				listener.onError(1, "订单信息不完整：" + key);
				return;
			}
		}
		try {
			if (Integer.parseInt(request.get("amount")) <= 0) {
				listener.onError(1, "支付金额不正确");
				return;
			}
		} catch (NumberFormatException e) {
			listener.onError(1, "支付金额不正确");
			return;
		}
		if (!paid) {
			listener.onError(2, "话费支付未完成，本次未扣费");
		}
	}
}
