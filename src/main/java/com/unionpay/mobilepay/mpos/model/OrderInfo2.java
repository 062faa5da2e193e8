/*
 * Bean for the order result handed back to the host. It holds the application name, the merchant's
 * order fields and amount, the cups trace and response fields, and the overall response code and
 * description, all strings that start empty. PayResult extends it with a merchant name and mobile.
 */
package com.unionpay.mobilepay.mpos.model;

/** The order result the plugin hands back to the host app. */
public class OrderInfo2 {
	/**
	 * Every property except application has a ResponseInfo getter of the same name, so a result
	 * can be filled field by field from one back-end answer.
	 */
	private String application = "", merchantId = "", merchantOrderId = "", merchantOrderTime = "", merchantOrderAmt = "", cupsQid = "", cupsTraceNum = "", cupsTraceTime = "", cupsRespCode = "", respCode = "", respDesc = "";

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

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

	public String getMerchantOrderAmt() {
		return merchantOrderAmt;
	}

	public void setMerchantOrderAmt(String merchantOrderAmt) {
		// The amount is kept as text, so nothing here parses or rounds it.
		this.merchantOrderAmt = merchantOrderAmt;
	}

	public String getCupsQid() {
		return cupsQid;
	}

	public void setCupsQid(String cupsQid) {
		this.cupsQid = cupsQid;
	}

	public String getCupsTraceNum() {
		return cupsTraceNum;
	}

	public void setCupsTraceNum(String cupsTraceNum) {
		this.cupsTraceNum = cupsTraceNum;
	}

	public String getCupsTraceTime() {
		return cupsTraceTime;
	}

	public void setCupsTraceTime(String cupsTraceTime) {
		this.cupsTraceTime = cupsTraceTime;
	}

	public String getCupsRespCode() {
		return cupsRespCode;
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

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}
