package com.ellaza.android.trybuynavi.pay.util;

/**
 * The fields of a UnionPay plugin result, as ResultResumeEntityDecoder reads them.
 */
public class ResultResumeEntity {
	private String application;
	private String cupsQid;
	private String cupsRespCode;
	private String cupsTraceNum;
	private String cupsTraceTime;
	private String merchantId;
	private String merchantOrderAmt;
	private String merchantOrderId;
	private String merchantOrderTime;
	private String respCode;
	private String respDesc;

	public void setApplication(String application) {
		this.application = application;
	}

	public void setCupsQid(String cupsQid) {
		this.cupsQid = cupsQid;
	}

	public void setCupsRespCode(String cupsRespCode) {
		this.cupsRespCode = cupsRespCode;
	}

	public void setCupsTraceNum(String cupsTraceNum) {
		this.cupsTraceNum = cupsTraceNum;
	}

	public void setCupsTraceTime(String cupsTraceTime) {
		this.cupsTraceTime = cupsTraceTime;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setMerchantOrderAmt(String merchantOrderAmt) {
		this.merchantOrderAmt = merchantOrderAmt;
	}

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}
