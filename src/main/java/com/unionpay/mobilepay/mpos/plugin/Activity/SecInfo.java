/*
 * Loads the native library "cashier" when the class is first used and exposes its string-returning
 * functions as static native methods. exitApp returns the session and transaction fields of
 * AppState to empty or new values, then finishes the registered activities and calls
 * AppCleaner.clearAll.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.app.Activity;
import android.content.Context;

import com.unionpay.mobilepay.mpos.Const.ActivityRegistry;
import com.unionpay.mobilepay.mpos.Const.AppState;
import com.unionpay.mobilepay.mpos.util.AppCleaner;

import java.util.ArrayList;

public class SecInfo {
	static {
		// If the library cannot be loaded, class initialization fails with UnsatisfiedLinkError
		// and no SecInfo member can be used.
		System.loadLibrary("cashier");
	}
	public static native String verifySign(String xData);
	public static native String getGM1();
	public static native String getGP1();
	public static native String getReplaceCharacter1();
	public static native String getReplaceCharacter2();
	
	// Resets the shared session state and finishes every registered activity.
	public String exitApp(Context context) {
		AppState.errorCount = 0;
		AppState.retryCount = 0;
		AppState.session = null;
		AppState.transactionNo = "";
		AppState.transactionDate = "";
		AppState.transactionType = "";
		AppState.loginToken = "";
		AppState.loginSession = "";
		AppState.payResult = new com.unionpay.mobilepay.mpos.model.PayResult();
		AppState.payAmount = "";
		AppState.cardId = "";
		AppState.cardNo = "";
		AppState.mobile = "";
		AppState.account = "";
		AppState.accountNo = "";
		AppState.securityInfo = new com.unionpay.mobilepay.mpos.model.SecurityInfo();
		AppState.currentTask = null;
		AppState.cookie = "";
		AppState.queryDate = "";
		AppState.queryTime = "";
		AppState.accountInfo = new com.unionpay.mobilepay.mpos.model.AccountInfo();
		AppState.bankName = "";
		AppState.bankCode = "";
		AppState.cardType = "";
		AppState.cardHolder = "";
		AppState.registerInfo = new com.unionpay.mobilepay.mpos.model.RegisterInfo();
		AppState.remark = "";
		AppState.history = new ArrayList();
		AppState.errorMessage = "";
		// balance is reset to "0" rather than to an empty string.
		AppState.balance = "0";
		// Null entries are skipped; finish() only requests closing, so each activity's onDestroy
		// runs later.
		for (int i = 0; i < ActivityRegistry.activities.size(); i++) {
			if (ActivityRegistry.activities.get(i) != null) {
				((Activity) ActivityRegistry.activities.get(i)).finish();
			}
		}
		AppCleaner.clearAll();
		// Always returns "ok".
		return "ok";
	}
}
