/*
 * One click handler shared by the register screen's buttons. It compares the clicked view by
 * identity with the activity's button fields and runs that button's action, from starting
 * registration or a code request to clearing a single input field. Views that match none of the
 * fields are ignored.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.mobilepay.mpos.Const.AppState;
import com.unionpay.mobilepay.mpos.Const.CardNumber;
import com.unionpay.mobilepay.mpos.http.CryptoUtil;
import com.unionpay.mobilepay.mpos.json.JsonMapper;
import com.unionpay.mobilepay.mpos.model.PayResult;
import com.unionpay.mobilepay.mpos.model.ResponseInfo;
import com.unionpay.mobilepay.mpos.plugin.Activity.helper.ResponseParser;
import com.unionpay.mobilepay.mpos.util.ResourceUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The register screen's buttons. */
class RegisterClickListener implements View.OnClickListener {
	private final ManageRegisterActivity a;

	RegisterClickListener(ManageRegisterActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		// Comparison is by reference, so each field must hold the same view object the listener
		// was set on; a field reassigned after wiring no longer matches.
		if (v == a.registerButton) {
			a.verifyUser("register");
		} else if (v == a.obtainButton) {
			// The mobile number is trimmed before sending, and the obtain button itself is passed
			// along with the other arguments.
			a.sendRequest(a.mobileNumberEdit.getText().toString().trim(), "register", a.obtainButton, "1");
		} else if (v == a.secureQuestionButton) {
			a.showSecureQuestionDialog();
		} else if (v == a.validateCodeButton || v == a.validateCodePromptButton) {
			// The captcha button and its prompt button both start the same captcha load.
			a.startCaptchaLoad();
		} else if (v == a.returnButton) {
			// A synthetic ACTION_DOWN back key is fed to onKeyDown, so the return button follows
			// the same path as the hardware back key.
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else if (v == a.dealText) {
			a.startActivity(new Intent(a, DealActivity.class));
		} else if (v == a.loginNameDelButton) {
			// Each delete button clears its own field with setText(""), which also fires any text
			// watchers attached to that field.
			a.loginNameEdit.setText("");
		} else if (v == a.mobileDelButton) {
			a.mobileNumberEdit.setText("");
		} else if (v == a.emailDelButton) {
			a.emailEdit.setText("");
		} else if (v == a.welcomeDelButton) {
			a.welcomeEdit.setText("");
		} else if (v == a.secureAnswerDelButton) {
			a.secureAnswerEdit.setText("");
		}
	}
}
