/*
 * Holds one back-end answer as a map from element name to text. The named getters are shortcuts
 * into that map. get returns an empty string for any name never set, and for one set to null, so
 * callers can compare or display the value without null checks.
 */
package com.unionpay.mobilepay.mpos.model;

import java.util.HashMap;
import java.util.Map;

/** One back-end answer: its fields by element name. */
public class ResponseInfo {
	private final Map<String, String> fields = new HashMap<String, String>();

	public void set(String name, String value) {
		// Setting the same name again replaces the earlier value.
		fields.put(name, value);
	}

	public String get(String name) {
		String v = fields.get(name);
		return v == null ? "" : v;
	}

	public String getRespCode() { return get("respCode"); }
	public String getRespDesc() { return get("respDesc"); }
	public String getMerchantName() { return get("merchantName"); }
	public String getMerchantId() { return get("merchantId"); }
	public String getMerchantOrderId() { return get("merchantOrderId"); }
	public String getMerchantOrderTime() { return get("merchantOrderTime"); }
	public String getMerchantOrderAmt() { return get("merchantOrderAmt"); }
	public String getCupsQid() { return get("cupsQid"); }
	public String getCupsTraceNum() { return get("cupsTraceNum"); }
	public String getCupsTraceTime() { return get("cupsTraceTime"); }
	public String getCupsRespCode() { return get("cupsRespCode"); }
	public String getSign() { return get("sign"); }
	/**
	 * getResultMessage, and getFailReason below, both read respDesc, exactly as getRespDesc does.
	 */
	public String getResultMessage() { return get("respDesc"); }
	public String getFailReason() { return get("respDesc"); }
}
