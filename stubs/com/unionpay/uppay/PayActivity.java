/*
 * Stand-in for the UnionPay UPPay payment screen (com.unionpay.uppay.PayActivity), which no
 * registry serves. Called members only (the class, started by UPPayAssistEx). No bank can be
 * reached here, so every payment comes back UNPAID: the screen returns "pay_result" = "fail" at
 * once. Only a test's own code may set paid, and then it returns "success" for a trade number.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	/** Set by tests only. */
	public static boolean paid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra("tn");
		boolean ok = paid && tn != null && tn.length() > 0;
		Intent data = new Intent();
		data.putExtra("pay_result", ok ? "success" : "fail");
		setResult(RESULT_OK, data);
		finish();
	}
}
