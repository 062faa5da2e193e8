/*
 * Stand-in for the Alipay client library's result listener (com.ellaza.android.alipay.client),
 * which can't be had. Called members only: the result code, its message and the trade number.
 */
package com.ellaza.android.alipay.client;

public interface PayResultListener {
	void onResult(int payResultCode, String payResultMessage, String tradeNo);
}
