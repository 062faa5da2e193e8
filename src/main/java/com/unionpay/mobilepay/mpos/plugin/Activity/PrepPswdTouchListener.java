package com.unionpay.mobilepay.mpos.plugin.Activity;

/** Password of the prepaid card. Touching the field starts collecting its keys, one list entry per character. */
class PrepPswdTouchListener extends PasswordTouchListener {
	PrepPswdTouchListener(ManageTransactionActivity a) {
		super(a.prepaidKeyList);
	}
}
