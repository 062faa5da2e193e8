/*
 * Stand-in for the UnionPay UPPay payment screen (com.unionpay.uppay.PayActivity), which no
 * registry serves. Called members only (the class, started by UPPayAssistEx). No bank can be
 * reached here, so every payment comes back UNPAID: the screen returns "pay_result" = "fail" at
 * once.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", "fail");
		setResult(RESULT_OK, data);
		finish();
	}
}
