package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.widget.Button;
import android.widget.EditText;

/** Payment forms. Shows the clear button while the focused field holds text. */
class DeleteButtonWatcher extends ClearButtonTextWatcher {
	DeleteButtonWatcher(ManageTransactionActivity a, Button button, EditText edit) {
		super(button, edit);
	}
}
