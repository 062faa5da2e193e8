package com.ellaza.android.pay.utils;

/**
 * The UnionPay order answer (result, returnValue: the plugin's XML request) and the plugin's
 * response code and description.
 */
public class UnionPayEntity {

	private boolean result;
	private String returnValue;
	private String respCode;
	private String respDesc;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getReturnValue() {
		return returnValue;
	}

	public void setReturnValue(String returnValue) {
		this.returnValue = returnValue;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}
