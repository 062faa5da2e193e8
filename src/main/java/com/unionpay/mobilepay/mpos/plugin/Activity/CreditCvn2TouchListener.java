package com.unionpay.mobilepay.mpos.plugin.Activity;

/** CVN2 of the credit card being bound. Touching the field starts collecting its keys, one list entry per character. */
class CreditCvn2TouchListener extends PasswordTouchListener {
	CreditCvn2TouchListener(ManageCardActivity a) {
		super(a.cvnList);
	}
}
