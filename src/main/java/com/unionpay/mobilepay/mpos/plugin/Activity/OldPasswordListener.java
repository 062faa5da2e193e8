package com.unionpay.mobilepay.mpos.plugin.Activity;

/** Old password of the change-password form. Touching the field starts collecting its keys, one list entry per character. */
class OldPasswordListener extends PasswordTouchListener {
	OldPasswordListener(ManageUserActivity a) {
		super(a.oldPasswordKeys);
	}
}
