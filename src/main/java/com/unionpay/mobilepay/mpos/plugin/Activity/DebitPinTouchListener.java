package com.unionpay.mobilepay.mpos.plugin.Activity;

/** PIN of the debit-card payment. Touching the field starts collecting its keys, one list entry per character. */
class DebitPinTouchListener extends PasswordTouchListener {
	DebitPinTouchListener(ManageTransactionActivity a) {
		super(a.debitKeyList);
	}
}
