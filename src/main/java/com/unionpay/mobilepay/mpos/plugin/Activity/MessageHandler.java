/*
 * Turns the back end's replies for the payment activity into screen changes, choosing the branch
 * by msg.what. The reply is cast from msg.obj and respCode "0000" marks success. A payment reply
 * (1) builds a PayResult from the activity's order data and the reply's CUPS fields, records it in
 * AppState and flips to the result page. Codes 3 to 6 store SMS-code data, rebuild
 * AppState.bankCards, record the logged-in user, or fill the card-type chooser. Unmatched replies
 * with code 3022 open the session-timeout dialog, and the rest are shown as a toast.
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

/** Takes the back end's answers for the payment screen. */
class MessageHandler extends Handler {
	private final ManageTransactionActivity a;

	MessageHandler(ManageTransactionActivity a) {
		this.a = a;
	}

	@Override
	public void handleMessage(Message msg) {
		ResponseInfo r = (ResponseInfo) msg.obj;
		// r is read before any branch, so every message posted here must carry a ResponseInfo in
		// obj.
		boolean ok = "0000".equals(r.getRespCode());
		if (a.loadingDialog != null) {
			a.loadingDialog.dismiss();
		}
		if (msg.what == 1) {
			// Merchant fields come from the activity's existing payResult and the CUPS and
			// response fields come from the reply, so the new result pairs the order with its
			// outcome.
			PayResult result = new PayResult();
			result.setMerchantId(a.payResult.getMerchantId());
			result.setMerchantOrderId(a.payResult.getMerchantOrderId());
			result.setMerchantOrderTime(a.payResult.getMerchantOrderTime());
			result.setMerchantOrderAmt(a.payResult.getMerchantOrderAmt());
			result.setCupsQid(r.getCupsQid());
			result.setCupsTraceNum(r.getCupsTraceNum());
			result.setCupsTraceTime(r.getCupsTraceTime());
			result.setCupsRespCode(r.getCupsRespCode());
			result.setRespCode(r.getRespCode());
			result.setRespDesc(r.getRespDesc());
			ManageTransactionActivity.access$1700(a, result);
			a.payResult.setRespDesc(r.getRespDesc());
			AppState.payResponse = r;
			// payResultType is "0" on success and "1" otherwise.
			AppState.payResultType = ok ? "0" : "1";
			ManageTransactionActivity.orderNumberText.setText(result.getMerchantOrderId());
			ManageTransactionActivity.payAmountText.setText(String.valueOf(ManageTransactionActivity.totalAmount));
			// Success shows the result message on payFlipper child 0 and failure shows the
			// description on child 1; either way mainFlipper then shows child 6 and pageIndex
			// records "6".
			if (ok) {
				ManageTransactionActivity.successText.setText(r.getResultMessage());
				a.payFlipper.setDisplayedChild(0);
			} else {
				ManageTransactionActivity.successDetailText.setText(r.getRespDesc());
				a.payFlipper.setDisplayedChild(1);
			}
			a.mainFlipper.setDisplayedChild(6);
			AppState.pageIndex = "6";
		} else if (msg.what == 3) {
			// Both SMS-code buttons are enabled again; macSuffix goes to AppState and mac is kept
			// in expectedMac.
			a.mobileMacGetButton.setEnabled(true);
			a.quick2GetButton.setEnabled(true);
			AppState.macSuffix = r.get("macSuffix");
			a.expectedMac = r.get("mac");
		} else if (msg.what == 4 && ok) {
			AppState.bankCards = new java.util.ArrayList();
			// Same ";" and "," format as the card list: each non-empty entry yields card number,
			// bind id, bank name, mobile and card type, in that order. Each reply replaces the
			// whole list with a new one.
			for (String card : r.get("panBankBindList").split(";")) {
				if (card.length() > 0) {
					String[] f = card.split(",");
					com.unionpay.mobilepay.mpos.model.BankCardInfo info = new com.unionpay.mobilepay.mpos.model.BankCardInfo();
					info.setCardNumber(f[0]);
					info.setBindId(f[1]);
					info.setBankName(f[2]);
					info.setMobile(f[3]);
					info.setCardType(f[4]);
					AppState.bankCards.add(info);
				}
			}
			a.mainFlipper.setDisplayedChild(4);
		} else if (msg.what == 5 && ok) {
			// A successful login copies login name, user name and mobile into AppState.userInfo,
			// sets loginFlag to "1" and uses the login name as loginSession before the payment
			// page is shown.
			AppState.userInfo.setLoginName(r.get("loginName"));
			AppState.userInfo.setUserName(r.get("userName"));
			AppState.userInfo.setMobileNumber(r.get("mobileNumber"));
			AppState.loginFlag = "1";
			AppState.loginSession = r.get("loginName");
			a.showPaymentPage();
		} else if (msg.what == 6) {
			if (ok) {
				// The card type is added only on success, but the chooser dialog opens either way;
				// picking an item writes it onto prepCardTypeButton.
				a.cardTypeAdapter.add(r.get("cardType"));
			}
			new AlertDialog.Builder(a).setAdapter(a.cardTypeAdapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					a.prepCardTypeButton.setText((String) a.cardTypeAdapter.getItem(which));
				}
			}).show();
		} else if ("3022".equals(r.getRespCode())) {
			a.showSessionTimeoutDialog();
		} else {
			a.toast.cancel();
			a.toast.setText(r.getRespDesc());
			a.toast.show();
		}
	}
}
