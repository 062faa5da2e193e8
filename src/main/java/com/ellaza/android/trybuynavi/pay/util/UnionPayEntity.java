package com.ellaza.android.trybuynavi.pay.util;

/**
 * The payment server's answer to a UnionPay order request, read by Gson: whether the order was
 * taken, its transaction number for the UnionPay client, and the order number.
 */
public class UnionPayEntity {
	private boolean result;
	private String tn;
	private String orderNumber;

	public boolean isResult() {
		return result;
	}

	public String getTn() {
		return tn;
	}

	public String getOrderNumber() {
		return orderNumber;
	}
}
