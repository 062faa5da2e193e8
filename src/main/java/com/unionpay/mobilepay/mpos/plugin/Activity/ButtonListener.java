package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.widget.Button;
import android.widget.EditText;

/** User forms. Shows the clear button while the focused field holds text. */
class ButtonListener extends ClearButtonTextWatcher {
	ButtonListener(ManageUserActivity a, Button button, EditText edit) {
		super(button, edit);
	}
}
