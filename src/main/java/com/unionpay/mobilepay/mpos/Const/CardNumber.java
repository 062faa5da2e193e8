package com.unionpay.mobilepay.mpos.Const;

/** Holds one value handed between the screens and the back end (a card number or a message). */
public class CardNumber {
	private final Object value;

	public CardNumber(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
