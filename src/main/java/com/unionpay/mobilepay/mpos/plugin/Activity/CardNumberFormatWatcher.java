/*
 * After each edit, removes spaces from the field's text and reinserts one space after every fourth
 * character. The busy flag stops the watcher from reformatting its own replace.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Card number fields of the card screen and of the payment. Writes the card number in groups of four digits. */
class CardNumberFormatWatcher implements TextWatcher {
	private final EditText edit;
	private boolean busy;

	CardNumberFormatWatcher(ManageCardActivity a, EditText edit) {
		this(edit);
	}

	CardNumberFormatWatcher(EditText edit) {
		this.edit = edit;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		if (busy) {
			return;
		}
		// Only spaces are stripped; for example, "123456789" becomes "1234 5678 9".
		String digits = s.toString().replace(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(digits.charAt(i));
		}
		// Text already grouped, such as "1234 5", is left untouched, so no extra edit fires.
		if (!sb.toString().equals(s.toString())) {
			busy = true;
			s.replace(0, s.length(), sb.toString());
			busy = false;
		}
	}
}
