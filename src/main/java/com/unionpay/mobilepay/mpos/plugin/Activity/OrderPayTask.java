package com.unionpay.mobilepay.mpos.plugin.Activity;

import com.unionpay.mobilepay.mpos.http.CryptoUtil;
import com.unionpay.mobilepay.mpos.json.JsonMapper;
import com.unionpay.mobilepay.mpos.model.ResponseInfo;
import com.unionpay.mobilepay.mpos.plugin.Activity.helper.ResponseParser;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Pays the order of the payment page: the order's fields, then the way's own; the answer goes to the page's handler. */
abstract class OrderPayTask implements Runnable {
	final ManageTransactionActivity a;
	private final String application;

	OrderPayTask(ManageTransactionActivity a, String application) {
		this.a = a;
		this.application = application;
	}

	/** The way's own fields, after the order's. */
	abstract void putFields(Map form);

	public void run() {
		Map form = new LinkedHashMap();
		form.put("merchantId", a.payResult.getMerchantId());
		form.put("merchantOrderId", a.payResult.getMerchantOrderId());
		form.put("merchantOrderTime", a.payResult.getMerchantOrderTime());
		form.put("merchantOrderAmt", a.payResult.getMerchantOrderAmt());
		putFields(form);
		ResponseInfo r = new ResponseParser().parse(CryptoUtil.request(new JsonMapper().toJson(form,
				Collections.singletonMap("application", application))));
		a.messageHandler.sendMessage(a.messageHandler.obtainMessage(1, r));
	}
}
