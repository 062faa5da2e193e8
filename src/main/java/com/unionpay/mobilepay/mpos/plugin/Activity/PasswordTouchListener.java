/*
 * Mirrors a password field's characters into a list it shares with its activity. The first touch
 * registers this object as the field's text watcher, and each later change rebuilds the list from
 * the whole text.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.List;

/** Password and PIN fields of the plugin's forms. Touching the field starts collecting its keys, one list entry per character. */
class PasswordTouchListener implements View.OnTouchListener, TextWatcher {
	private final List keys;
	private boolean watching;

	PasswordTouchListener(ManageLoginActivity a) {
		keys = a.entries;
	}

	PasswordTouchListener(ManageRegisterActivity a) {
		keys = a.passwordList;
	}

	PasswordTouchListener(List keys) {
		this.keys = keys;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (!watching) {
			watching = true;
			((EditText) v).addTextChangedListener(this);
			// Loads any text already in the field at that first touch.
			afterTextChanged(((EditText) v).getText());
		}
		// Returning false leaves the touch unconsumed, so the field still handles it itself.
		return false;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// Clear and refill: "ab" gives ["a","b"], then deleting "b" gives ["a"].
		keys.clear();
		for (int i = 0; i < s.length(); i++) {
			keys.add(String.valueOf(s.charAt(i)));
		}
	}
}
