package com.unionpay.mobilepay.mpos.plugin.Activity;

/** Repeated new password of the change-password form. Touching the field starts collecting its keys, one list entry per character. */
class TouchListener9 extends PasswordTouchListener {
	TouchListener9(ManageUserActivity a) {
		super(a.changeConfirmPasswordKeys);
	}
}
