package com.unionpay.mobilepay.mpos.plugin.Activity;

/** Prepaid card number of the payment. Writes the card number in groups of four digits. */
class PrepPanFormatWatcher extends CardNumberFormatWatcher {
	PrepPanFormatWatcher(ManageTransactionActivity a) {
		super(a.prepPanField);
	}
}
