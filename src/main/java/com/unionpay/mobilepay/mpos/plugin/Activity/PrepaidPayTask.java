/*
 * Supplies the prepaid-card fields for OrderPayTask's payment request, which is sent under the
 * application name PrepaidPay.Req.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity;

import com.unionpay.mobilepay.mpos.Const.CardNumber;

import java.util.Map;

/** Pays the order with a prepaid card. */
class PrepaidPayTask extends OrderPayTask {
	private final String validateCode;
	private final CardNumber card;
	private final String pin;

	PrepaidPayTask(ManageTransactionActivity a, String validateCode, CardNumber card, String pin) {
		super(a, "PrepaidPay.Req");
		this.validateCode = validateCode;
		this.card = card;
		this.pin = pin;
	}

	void putFields(Map form) {
		// getValue is cast to String, so a card holding any other type throws ClassCastException
		// here, on the worker thread.
		form.put("pan", (String) card.getValue());
		form.put("pin", pin);
		form.put("validateCode", validateCode);
	}
}
