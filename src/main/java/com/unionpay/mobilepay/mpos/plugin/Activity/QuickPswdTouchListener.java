package com.unionpay.mobilepay.mpos.plugin.Activity;

/** Password of the quick-pay login. Touching the field starts collecting its keys, one list entry per character. */
class QuickPswdTouchListener extends PasswordTouchListener {
	QuickPswdTouchListener(ManageTransactionActivity a) {
		super(a.quickKeyList);
	}
}
