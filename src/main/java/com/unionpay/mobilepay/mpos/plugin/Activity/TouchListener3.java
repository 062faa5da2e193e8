package com.unionpay.mobilepay.mpos.plugin.Activity;

/** New password of the change-password form. Touching the field starts collecting its keys, one list entry per character. */
class TouchListener3 extends PasswordTouchListener {
	TouchListener3(ManageUserActivity a) {
		super(a.changeNewPasswordKeys);
	}
}
