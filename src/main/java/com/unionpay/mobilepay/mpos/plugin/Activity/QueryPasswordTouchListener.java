package com.unionpay.mobilepay.mpos.plugin.Activity;

/** PIN of the balance query. Touching the field starts collecting its keys, one list entry per character. */
class QueryPasswordTouchListener extends PasswordTouchListener {
	QueryPasswordTouchListener(ManageCardActivity a) {
		super(a.queryPasswordList);
	}
}
