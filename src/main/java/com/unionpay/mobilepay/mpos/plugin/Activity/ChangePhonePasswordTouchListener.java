package com.unionpay.mobilepay.mpos.plugin.Activity;

/** Password of the change-phone form. Touching the field starts collecting its keys, one list entry per character. */
class ChangePhonePasswordTouchListener extends PasswordTouchListener {
	ChangePhonePasswordTouchListener(ManageUserActivity a) {
		super(a.changePhonePasswordKeys);
	}
}
