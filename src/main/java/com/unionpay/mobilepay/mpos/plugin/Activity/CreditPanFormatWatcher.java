package com.unionpay.mobilepay.mpos.plugin.Activity;

/** Credit card number of the payment. Writes the card number in groups of four digits. */
class CreditPanFormatWatcher extends CardNumberFormatWatcher {
	CreditPanFormatWatcher(ManageTransactionActivity a) {
		super(a.creditPanField);
	}
}
