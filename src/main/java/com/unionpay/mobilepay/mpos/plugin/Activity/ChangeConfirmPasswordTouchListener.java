package com.unionpay.mobilepay.mpos.plugin.Activity;

/** Repeated new password of the change-password form. Touching the field starts collecting its keys, one list entry per character. */
class ChangeConfirmPasswordTouchListener extends PasswordTouchListener {
	ChangeConfirmPasswordTouchListener(ManageUserActivity a) {
		super(a.changeConfirmPasswordKeys);
	}
}
