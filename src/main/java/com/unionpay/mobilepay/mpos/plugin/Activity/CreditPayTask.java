/*
 * The credit-card form of OrderPayTask. It sends the "AuthPay.Req" request name to the superclass
 * and fills the form with the card, validity, CVN2 and validation code.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity;

import com.unionpay.mobilepay.mpos.Const.CardNumber;

import java.util.Map;

/** Pays the order with a credit card. */
class CreditPayTask extends OrderPayTask {
	private final String validateCode;
	private final CardNumber card;
	private final String validity;
	private final String cvn2;

	CreditPayTask(ManageTransactionActivity a, String validateCode, CardNumber card, String validity, String cvn2) {
		super(a, "AuthPay.Req");
		this.validateCode = validateCode;
		this.card = card;
		this.validity = validity;
		this.cvn2 = cvn2;
	}

	/**
	 * The mobile number comes from the activity's payResult when the form is filled, not when the
	 * task is built. The cast of card.getValue() throws ClassCastException if that value is not a
	 * String.
	 */
	void putFields(Map form) {
		form.put("mobileNumber", a.payResult.getMobile());
		form.put("pan", (String) card.getValue());
		form.put("validity", validity);
		form.put("cvn2", cvn2);
		form.put("validateCode", validateCode);
	}
}
