/*
 * One click listener serves the user-management screen. It compares the clicked view by reference
 * against the activity's button fields and clears an input field, asks the activity for a code, or
 * runs one of its check methods. It can also flip the ViewFlipper to another page. Any view
 * matching none of the fields is treated as a back-key press. Page changes go through page, so the
 * activity's count and the flipper's displayed child stay equal.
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

/** The user screen's buttons. */
class ButtonClick implements View.OnClickListener {
	/**
	 * Activity whose view fields and methods every branch uses.
	 */
	private final ManageUserActivity a;

	ButtonClick(ManageUserActivity a) {
		this.a = a;
	}

	/**
	 * Keeps count in step with the flipper; calling setDisplayedChild alone would leave count on
	 * the old page. For example, page(3) shows child 3 and sets count to 3.
	 */
	private void page(int child) {
		a.flipper.setDisplayedChild(child);
		a.count = child;
	}

	/**
	 * Matching is by identity (==) and the first matching branch wins, so a button must be the
	 * exact instance stored in the activity field.
	 */
	public void onClick(View v) {
		if (v == a.resetValidateCodeButton || v == a.resetValidateCodePromptButton) {
			a.Progress();
		} else if (v == a.loginNameDelButton) {
			a.loginNameEdit.setText("");
		} else if (v == a.mobileNumberDelButton) {
			a.mobileNumberEdit.setText("");
		} else if (v == a.secureAnswerDelButton) {
			a.secureAnswerEdit.setText("");
		} else if (v == a.originalMobileDelButton) {
			a.originalMobileEdit.setText("");
		} else if (v == a.newMobileDelButton) {
			a.newMobileEdit.setText("");
		} else if (v == a.obtainMobileMacButton) {
			// The text is trimmed, so leading or trailing spaces typed in the field never reach
			// obtainCode.
			a.obtainCode(a.mobileNumberEdit.getText().toString().trim());
		} else if (v == a.getCodeButton) {
			a.obtainCode(a.newMobileEdit.getText().toString().trim());
		} else if (v == a.obtainPasswordButton) {
			// Uses the number on the logged-in user's record rather than any field, so
			// AppState.userInfo must be set.
			a.obtainCode(AppState.userInfo.getMobileNumber());
		} else if (v == a.nextStepButton) {
			a.checkResetInput();
		} else if (v == a.sureButton) {
			a.checkNowUpload();
		} else if (v == a.changePswdOkButton) {
			a.checkChangeUpload();
		} else if (v == a.changePhoneOkButton) {
			a.checkPhoneUpload();
		} else if (v == a.infoWhite1Button || v == a.infoWhite2Button) {
			page(0);
		} else if (v == a.pswdWhiteButton || v == a.pswdWhite2Button) {
			page(3);
		} else if (v == a.mobileNumberWhiteButton || v == a.mobileNumberWhite1Button) {
			page(4);
		} else {
			// Fallback for every other view with this listener: a synthetic back-key down event
			// passed to the activity's own onKeyDown.
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}
}
