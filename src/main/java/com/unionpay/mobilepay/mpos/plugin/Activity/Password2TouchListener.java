package com.unionpay.mobilepay.mpos.plugin.Activity;

/** Repeated password of the register form. Touching the field starts collecting its keys, one list entry per character. */
class Password2TouchListener extends PasswordTouchListener {
	Password2TouchListener(ManageRegisterActivity a) {
		super(a.password2List);
	}
}
