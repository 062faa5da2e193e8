package com.unionpay.mobilepay.mpos.model;

/** The result of paying an order, as the back end reports it, with the payment page's merchant name and mobile number. */
public class PayResult extends OrderInfo2 {
	private String merchantName = "", mobile = "", mobileMac = "";

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMobileMac(String mobileMac) {
		this.mobileMac = mobileMac;
	}
}
