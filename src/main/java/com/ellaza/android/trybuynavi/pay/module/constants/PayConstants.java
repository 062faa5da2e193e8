package com.ellaza.android.trybuynavi.pay.module.constants;

/**
 * Payment kinds; their ordinals travel in ViewPara.arg2 between the pay tasks and the result
 * screen.
 */
public class PayConstants {
	public enum PayType {
		ALIPAY, UNIONPAY, MOBILE, INTEGRAL, TELCOM, YEEPAY
	}
}
