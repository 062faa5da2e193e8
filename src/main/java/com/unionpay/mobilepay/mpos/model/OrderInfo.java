/*
 * Bean for the order the host app hands the plugin: the merchant id, the merchant's order id and
 * time, and a signature, each an empty string until set.
 */
package com.unionpay.mobilepay.mpos.model;

/** The order the host app hands the plugin. */
public class OrderInfo {
	private String merchantId = "", merchantOrderId = "", merchantOrderTime = "", sign = "";

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
