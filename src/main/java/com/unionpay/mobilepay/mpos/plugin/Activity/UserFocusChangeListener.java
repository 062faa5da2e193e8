package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** User forms. Marks the frame and shows the clear button while the focused field holds text. */
class UserFocusChangeListener extends ClearButtonFocusListener {
	UserFocusChangeListener(ManageUserActivity a, Button button, LinearLayout layout, EditText edit) {
		super(layout, button, edit);
	}
}
