package com.unionpay.mobilepay.mpos.plugin.Activity;

/** Debit card number of the payment. Writes the card number in groups of four digits. */
class DebitPanFormatWatcher extends CardNumberFormatWatcher {
	DebitPanFormatWatcher(ManageTransactionActivity a) {
		super(a.debitPanField);
	}
}
