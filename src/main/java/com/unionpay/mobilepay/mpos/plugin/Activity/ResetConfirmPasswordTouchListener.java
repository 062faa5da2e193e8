package com.unionpay.mobilepay.mpos.plugin.Activity;

/** Repeated new password of the reset-password form. Touching the field starts collecting its keys, one list entry per character. */
class ResetConfirmPasswordTouchListener extends PasswordTouchListener {
	ResetConfirmPasswordTouchListener(ManageUserActivity a) {
		super(a.confirmPasswordKeys);
	}
}
