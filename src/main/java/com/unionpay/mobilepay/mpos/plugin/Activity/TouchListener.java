package com.unionpay.mobilepay.mpos.plugin.Activity;

/** New password of the reset-password form. Touching the field starts collecting its keys, one list entry per character. */
class TouchListener extends PasswordTouchListener {
	TouchListener(ManageUserActivity a) {
		super(a.newPasswordKeys);
	}
}
