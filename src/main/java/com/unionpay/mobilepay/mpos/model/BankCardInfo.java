/*
 * Bean for one bound card with six string properties. Each starts empty, so a getter returns null
 * only after a setter was given null. The quick-pay chooser reads the bank name, card number,
 * mobile, bind id and type.
 */
package com.unionpay.mobilepay.mpos.model;

/** One bank card bound to the user. */
public class BankCardInfo {
	private String bindId = "", cardNumber = "", bankName = "", cardType = "", defaultFlag = "", mobile = "";

	public String getBindId() {
		return bindId;
	}

	public void setBindId(String bindId) {
		this.bindId = bindId;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	/**
	 * Where the chooser shows the last four digits, the card number must have at least four
	 * characters or substring throws.
	 */
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getDefaultFlag() {
		return defaultFlag;
	}

	public void setDefaultFlag(String defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
