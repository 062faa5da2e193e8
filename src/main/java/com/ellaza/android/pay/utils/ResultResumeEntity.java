/*
 * Holds one payment result as plain strings, set field by field. Only merchantOrderId and respCode
 * have getters, so they are the only values that can be read back through this class.
 */
package com.ellaza.android.pay.utils;

/**
 * The UnionPay plugin's payment result (the XML ResultResumeEntityDecoder reads): the order it
 * paid, the bank's trace data and the response code ("0000" = paid) with its description.
 */
public class ResultResumeEntity {

	/**
	 * Every field stays null until its setter runs, and nothing is parsed or checked, so amounts
	 * and times keep the exact strings received.
	 */
	private String application;
	private String merchantId;
	private String merchantOrderId;
	private String merchantOrderTime;
	private String merchantOrderAmt;
	private String cupsQid;
	private String cupsTraceNum;
	private String cupsTraceTime;
	/**
	 * The bank-side code, kept apart from respCode; getRespCode returns respCode, not this one.
	 */
	private String cupsRespCode;
	private String respCode;
	private String respDesc;

	public void setApplication(String application) {
		this.application = application;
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

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public void setMerchantOrderAmt(String merchantOrderAmt) {
		this.merchantOrderAmt = merchantOrderAmt;
	}

	public void setCupsQid(String cupsQid) {
		this.cupsQid = cupsQid;
	}

	public void setCupsTraceNum(String cupsTraceNum) {
		this.cupsTraceNum = cupsTraceNum;
	}

	public void setCupsTraceTime(String cupsTraceTime) {
		this.cupsTraceTime = cupsTraceTime;
	}

	public void setCupsRespCode(String cupsRespCode) {
		this.cupsRespCode = cupsRespCode;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}
