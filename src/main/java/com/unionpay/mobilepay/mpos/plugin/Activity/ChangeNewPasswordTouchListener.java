package com.unionpay.mobilepay.mpos.plugin.Activity;

/** New password of the change-password form. Touching the field starts collecting its keys, one list entry per character. */
class ChangeNewPasswordTouchListener extends PasswordTouchListener {
	ChangeNewPasswordTouchListener(ManageUserActivity a) {
		super(a.changeNewPasswordKeys);
	}
}
