package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Payment forms. Marks the frame and shows the clear button while the focused field holds text. */
class DeletableFieldFocusListener extends ClearButtonFocusListener {
	DeletableFieldFocusListener(ManageTransactionActivity a, LinearLayout layout, Button button, EditText edit) {
		super(layout, button, edit);
	}
}
