package com.unionpay.mobilepay.mpos.plugin.Activity;

/** Password of the change-phone form. Touching the field starts collecting its keys, one list entry per character. */
class TouchListener6 extends PasswordTouchListener {
	TouchListener6(ManageUserActivity a) {
		super(a.keyListF);
	}
}
