/*
 * Defines the callback a payment task uses to report a success or fail state together with a
 * message.
 */
package com.ellaza.android.trybuynavi.pnd.view;

/**
 * 类说明：支付结果的接口
 */
public interface PayResult {

	public static final int success = 0;
	
	public static final int fail = 1;
	
	/**
	 * 回调支付结果
	 */
	public void onPayResult(int state, String message);
	
	
}
