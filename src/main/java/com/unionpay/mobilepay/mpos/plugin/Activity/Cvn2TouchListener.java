package com.unionpay.mobilepay.mpos.plugin.Activity;

/** CVN2 of the credit-card payment. Touching the field starts collecting its keys, one list entry per character. */
class Cvn2TouchListener extends PasswordTouchListener {
	Cvn2TouchListener(ManageTransactionActivity a) {
		super(a.creditKeyList);
	}
}
