/*
 * Sends each click on the payment screen's buttons to one ManageTransactionActivity method. It
 * compares the clicked view against the activity's button fields in a fixed else-if chain. One
 * instance can be set as the listener on all these views, and a view that matches no field is
 * ignored. Most branches open a page, submit a step or reset state. Four branches empty a card or
 * phone field, and four pass a stage constant to access$2100.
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

/** The payment screen's buttons. */
class ClickHandler implements View.OnClickListener {
	/**
	 * The activity whose button fields identify the clicked view and whose methods do the work.
	 * Each field is read at click time, not when this handler is built.
	 */
	private final ManageTransactionActivity a;

	ClickHandler(ManageTransactionActivity a) {
		this.a = a;
	}

	public void onClick(View v) {
		// Views are compared by reference (==), and the first matching branch wins. A view stored
		// in two of these fields would only ever reach the earlier branch.
		if (v == a.okMerchantButton || v == a.attestationPayButton1 || v == a.attestationPayButton2 || v == a.attestationPayButton3) {
			a.showQuickPayPage();
		} else if (v == a.cancelMerchantButton || v == a.ordBackButton || v == a.attCancelButton || v == a.attCancelDcButton
				|| v == a.attCancelCcButton || v == a.quickCancelButton || v == a.quick2CancelButton || v == a.prepCancelButton) {
			// Eight cancel and back buttons, spread over several pages, all lead to the same
			// cancel-pay dialog.
			a.showCancelPayDialog();
		} else if (v == a.attNextButton) {
			a.submitMobileMac();
		} else if (v == a.mobileMacGetButton) {
			a.submitMobileNumber();
		} else if (v == a.debitCardRadio) {
			a.showAuthorizedPage();
		} else if (v == a.creditCardRadio) {
			a.showAuthorized2Page();
		} else if (v == a.shortcutPayButton1 || v == a.shortcutPayButton2 || v == a.shortcutPayButton3) {
			a.showPaymentPage();
		} else if (v == a.valueCardPayButton1 || v == a.valueCardPayButton2 || v == a.valueCardPayButton3 || v == a.valueCardPayButton4) {
			a.showPrepaidPage();
		} else if (v == a.quickNextButton) {
			a.submitQuickPay();
		} else if (v == a.quick2OkButton) {
			a.submitQuickPaySecret();
		} else if (v == a.quick2GetButton) {
			a.submitOtherCard();
		} else if (v == a.prepOkButton) {
			a.submitPrepaidCard();
		} else if (v == a.attOkDcButton) {
			a.submitDebitCard();
		} else if (v == a.attOkCcButton) {
			a.submitCreditCard();
		} else if (v == a.ivRegisterButton) {
			// Four buttons share this call and differ only in the stage constant they pass.
			ManageTransactionActivity.access$2100(a, ManageTransactionActivity.authorizedPay1Stage);
		} else if (v == a.ivRegisterCButton) {
			ManageTransactionActivity.access$2100(a, ManageTransactionActivity.authorizedPay2Stage);
		} else if (v == a.quickVcodeButton) {
			ManageTransactionActivity.access$2100(a, ManageTransactionActivity.quickPayStage);
		} else if (v == a.prepVdCodeButton) {
			ManageTransactionActivity.access$2100(a, ManageTransactionActivity.prepaidCardPayStage);
		} else if (v == a.quickReginstButton) {
			a.openRegisterPage();
		} else if (v == a.quickForgetPswdButton) {
			a.openLoginPage();
		} else if (v == a.quickOtherButton) {
			a.showCardSearchPopup();
		} else if (v == a.prNextSuccessButton || v == a.prNextFailButton) {
			a.sendResultAndExit();
		} else if (v == a.authorizedDelButton) {
			// setText("") also runs any TextWatcher attached to the field. This is how a watcher
			// that depends on text length sees the field become empty.
			a.mobileNumberField.setText("");
		} else if (v == a.authorized2DelButton) {
			a.debitPanField.setText("");
		} else if (v == a.creditPanDelButton) {
			a.creditPanField.setText("");
		} else if (v == a.prepaidDelButton) {
			a.prepPanField.setText("");
		} else if (v == a.indateMonthButton) {
			a.showIndateMonthDialog();
		} else if (v == a.indateYearButton) {
			a.showIndateYearDialog();
		} else if (v == a.prepCardTypeButton) {
			a.initCardTypeSpinner();
		} else if (v == a.authBackButton) {
			a.resetToHome();
		} else if (v == a.auth2BackButton) {
			// This back button takes two calls, and restorePage runs before resetToAuthPage.
			a.restorePage();
			a.resetToAuthPage();
		} else if (v == a.quickBackButton || v == a.quick2BackButton) {
			// Both quick-pay back buttons share the same reset.
			a.resetToHomeState();
		} else if (v == a.prepBackButton) {
			a.resetToHomeAndClear();
		}
	}
}
