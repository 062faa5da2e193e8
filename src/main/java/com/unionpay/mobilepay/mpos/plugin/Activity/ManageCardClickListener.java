/*
 * Routes every click on the card-management screen to one action by comparing the clicked view
 * with the button fields of ManageCardActivity. Page changes go through page(), which keeps the
 * flipper's displayed child and the activity's currentPage in step. Reloading the card list and
 * deleting a card run on new threads after the loading dialog is shown. Form submissions, SMS-code
 * requests and the expiry pickers are delegated to activity methods. An exception thrown by any
 * branch is caught and reported as a generic error toast.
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

/** The card screen's buttons. */
class ManageCardClickListener implements View.OnClickListener {
	private final ManageCardActivity a;

	ManageCardClickListener(ManageCardActivity a) {
		this.a = a;
	}

	/**
	 * ManageCardHandler also sets both values together; changing only one would leave currentPage
	 * out of step with the visible child.
	 */
	private void page(int child) {
		a.cardFlipper.setDisplayedChild(child);
		a.currentPage = child;
	}

	public void onClick(View v) {
		try {
			// Three different buttons start a fresh card form: the manage mode is reset to empty,
			// the fields are cleared, the form page is prepared, then flipper child 1 is shown.
			if (v == a.debitInsertButton || v == a.debitNoCardInsertButton || v == a.bindContinueButton) {
				AppState.manageMode = "";
				a.clearInputFields();
				a.showCardFormPage();
				page(1);
			} else if (v == a.debitSureButton) {
				a.submitDebitCard();
			} else if (v == a.creditSureButton) {
				a.submitCreditCard();
			} else if (v == a.debitObtainButton) {
				// The trimmed mobile number and the pressed button go to startWorker with a
				// "debit" tag; the credit button below does the same with a "credit" tag.
				a.startWorker(a.debitMobileEdit.getText().toString().trim(), "", a.debitObtainButton, "debit");
			} else if (v == a.creditMobileMacObtainButton) {
				a.startWorker(a.creditMobileEdit.getText().toString().trim(), "", a.creditMobileMacObtainButton, "credit");
			} else if (v == a.creditValidityMonthButton) {
				a.showMonthPicker();
			} else if (v == a.creditValidityYearButton) {
				a.showYearPicker();
			} else if (v == a.bindReturnListButton) {
				// Child 0 is shown first, then the list reloads on a worker thread; the loading
				// dialog stays up until ManageCardHandler dismisses it on the reply.
				page(0);
				a.showLoading();
				new Thread(new CardListLoadTask(a)).start();
			} else if (v == a.panDeleteButton) {
				a.showLoading();
				// deletePan runs on this new thread, not on the UI thread.
				new Thread(new Runnable() {
					public void run() {
						a.deletePan();
					}
				}).start();
			} else if (v == a.defaultPanSetButton) {
				a.showDefaultPanPopup(a, ResourceUtil.getInstance().getResourceId("id", "card_flipper"));
			} else if (v == a.queryBankCardInfoButton) {
				// The selected card value is decrypted and split on commas, and only the first
				// field is shown; a decrypted value "A,B,C" shows A.
				a.queryPanNumText.setText(ResourceUtil.decrypt(AppState.selectedCard).split(",")[0]);
				page(3);
			} else if (v == a.queryBalanceButton) {
				a.checkQueryPassword();
			} else if (v == a.debitCardNumDelButton) {
				a.debitCardNumEdit.setText("");
			} else if (v == a.debitMobileDelButton) {
				a.debitMobileEdit.setText("");
			} else if (v == a.creditCardNumDelButton) {
				a.creditCardNumEdit.setText("");
			} else if (v == a.creditMobileDelButton) {
				a.creditMobileEdit.setText("");
			} else {
				// Any view not matched above acts like the hardware back key, through a synthetic
				// KEYCODE_BACK down event passed to the activity.
				a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		} catch (Exception e) {
			// Exceptions from any branch end here: the trace is printed and a short unknown-error
			// toast appears, so the exception does not leave onClick.
			e.printStackTrace();
			Toast.makeText(a, ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_unknownerror").intValue(), Toast.LENGTH_SHORT).show();
		}
	}
}
