package com.unionpay.mobilepay.mpos.plugin.Activity;

/** PIN of the debit card being bound. Touching the field starts collecting its keys, one list entry per character. */
class DebitPasswordTouchListener extends PasswordTouchListener {
	DebitPasswordTouchListener(ManageCardActivity a) {
		super(a.passwordList);
	}
}
