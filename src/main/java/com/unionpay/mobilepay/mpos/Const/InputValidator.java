package com.unionpay.mobilepay.mpos.Const;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The plugin's checks on user input and on the network. */
public class InputValidator {
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isMobileNumber(String number) {
		return number != null && number.matches("1[0-9]{10}");
	}

	// Login names and passwords take 6 to 20 characters.
	public boolean isLengthInvalid(int length) {
		return length < 6 || length > 20;
	}

	public boolean isInvalidLength(int length) {
		return isLengthInvalid(length);
	}

	// Free texts (welcome text, secure answer) take 1 to 30 characters.
	public boolean isTextLengthInvalid(int length) {
		return length < 1 || length > 30;
	}

	public boolean isEmailInvalid(String email) {
		return email == null || !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public boolean isAnswerLengthInvalid(int length) {
		return isTextLengthInvalid(length);
	}
}
