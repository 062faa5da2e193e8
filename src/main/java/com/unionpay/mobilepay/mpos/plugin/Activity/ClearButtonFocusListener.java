package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Register, card, user and payment forms. Marks the frame and shows the clear button while the focused field holds text. */
class ClearButtonFocusListener implements View.OnFocusChangeListener {
	private final LinearLayout layout;
	private final Button button;
	private final EditText edit;

	ClearButtonFocusListener(ManageRegisterActivity a, Button button, LinearLayout layout, EditText edit) {
		this(layout, button, edit);
	}

	ClearButtonFocusListener(ManageCardActivity a, LinearLayout layout, Button button, EditText edit) {
		this(layout, button, edit);
	}

	ClearButtonFocusListener(LinearLayout layout, Button button, EditText edit) {
		this.layout = layout;
		this.button = button;
		this.edit = edit;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		layout.setSelected(hasFocus);
		button.setVisibility(hasFocus && edit.length() > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
