/*
 * Shows or hides a clear button as the text of one EditText changes. The two constructors that
 * take an activity ignore it and hand off to the plain constructor, so every instance behaves the
 * same way.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/** Register, card, user and payment forms. Shows the clear button while the focused field holds text. */
class ClearButtonTextWatcher implements TextWatcher {
	private final Button button;
	private final EditText edit;

	ClearButtonTextWatcher(ManageRegisterActivity a, Button button, EditText edit) {
		this(button, edit);
	}

	ClearButtonTextWatcher(ManageCardActivity a, Button button, EditText edit) {
		this(button, edit);
	}

	ClearButtonTextWatcher(Button button, EditText edit) {
		this.button = button;
		this.edit = edit;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// The button needs both non-empty text and focus on the watched field. A setText("")
		// therefore hides it, and text put in while another field holds focus leaves it hidden.
		// INVISIBLE keeps the button's layout space, so the row does not shift.
		button.setVisibility(s.length() > 0 && edit.hasFocus() ? View.VISIBLE : View.INVISIBLE);
	}
}
