package com.unionpay.mobilepay.mpos.plugin.Activity;

/** Repeated new password of the reset-password form. Touching the field starts collecting its keys, one list entry per character. */
class TouchListener2 extends PasswordTouchListener {
	TouchListener2(ManageUserActivity a) {
		super(a.confirmPasswordKeys);
	}
}
