package com.unionpay.mobilepay.mpos.plugin.Activity;

/** New password of the reset-password form. Touching the field starts collecting its keys, one list entry per character. */
class ResetNewPasswordTouchListener extends PasswordTouchListener {
	ResetNewPasswordTouchListener(ManageUserActivity a) {
		super(a.newPasswordKeys);
	}
}
