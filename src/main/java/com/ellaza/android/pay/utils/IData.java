/*
 * Shared payment constants: operator codes for prepaid cards with SZX as the default, a three-row
 * table of amount labels, and integer payment-type codes where -1 is the default.
 */
package com.ellaza.android.pay.utils;

/**
 * 支付数据类
 */
public interface IData {
	
	/** 中国移动充值卡 **/
	public final static String OPERATORS_TYPE_SZX = "SZX";
	/** 中国电信充值卡 **/
	public final static String OPERATORS_TYPE_TELECOM = "TELECOM";
	/** 中国联通充值卡 **/
	public final static String OPERATORS_TYPE_UNICOM = "UNICOM";
	/**默认值**/
	public final static String OPERATORS_TYPE_DEFAULT = OPERATORS_TYPE_SZX;
	
	//支付金额
	public final static String[][] PARVALUES={
		{"30元"},
		{"30元"},
		{"30元"}
	};
	
	public final static int PAY_TYPE_DEFAULT = -1;
	public final static int PAY_TYPE_ALIPAY = 0;
	public final static int PAY_TYPE_UNIONPAY=1;
	public final static int PAY_TYPE_YEEPAY = 2;
	public final static int PAY_TYPE_HUAFUBAO=3;
   

}
