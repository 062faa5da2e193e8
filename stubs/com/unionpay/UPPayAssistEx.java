/*
 * Stand-in for the UnionPay UPPay client helper (com.unionpay.UPPayAssistEx), which no registry
 * serves. Called members only: it opens the payment screen the app names for the trade number
 * (tn) its server issued; the screen hands its result ("pay_result") back to the calling activity.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	/** The request code under which the payment result comes back. */
	public static final int REQUEST_CODE = 10;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
