package com.unionpay.mobilepay.mpos.Const;

/** The plugin's entry for the host app: keeps the result XML the plugin hands back on leaving. */
public class UPOMP {
	private static String payResult = "";

	public static String getPayResult() {
		return payResult;
	}

	public void onResult(String result) {
		payResult = result;
	}
}
