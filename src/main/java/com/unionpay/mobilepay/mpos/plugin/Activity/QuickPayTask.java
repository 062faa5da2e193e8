/*
 * Supplies the quick-pay fields for OrderPayTask's QuickPay.Req payment request, naming the
 * logged-in user and a bound card.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity;

import com.unionpay.mobilepay.mpos.Const.AppState;
import com.unionpay.mobilepay.mpos.Const.CardNumber;

import java.util.Map;

/** Pays the order with a card bound to the logged-in user. */
class QuickPayTask extends OrderPayTask {
	private final String password;
	private final String mobileMac;
	private final CardNumber card;

	QuickPayTask(ManageTransactionActivity a, String password, String mobileMac, CardNumber card) {
		super(a, "QuickPay.Req");
		this.password = password;
		this.mobileMac = mobileMac;
		this.card = card;
	}

	void putFields(Map form) {
		// Read when the task runs, not when it is built, so AppState.userInfo must still be set at
		// that point.
		form.put("loginName", AppState.userInfo.getLoginName());
		form.put("password", password);
		form.put("mobileMac", mobileMac);
		// getValue must return a String, or the cast throws.
		form.put("pan", (String) card.getValue());
	}
}
