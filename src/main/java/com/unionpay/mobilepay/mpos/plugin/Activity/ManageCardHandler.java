/*
 * Turns each back-end reply for the card screen into a UI change chosen by msg.what. The reply is
 * parsed from a "result" string in the message data when present, otherwise taken as a
 * ResponseInfo from msg.obj, and respCode "0000" counts as success. A card-list reply rebuilds
 * bankBindList and picks the list page or the empty page. Bind and query replies are stored in
 * AppState before their result pages are shown. Remaining codes become popups or toasts.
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

/** Takes the back end's answers for the card screen. */
class ManageCardHandler extends Handler {
	private final ManageCardActivity a;

	ManageCardHandler(ManageCardActivity a) {
		this.a = a;
	}

	/**
	 * Looks up a string resource by name through ResourceUtil and returns its text.
	 */
	private String text(String name) {
		return a.getResources().getText(ResourceUtil.getInstance().getResourceId("string", name)).toString();
	}

	@Override
	public void handleMessage(Message msg) {
		// Every reply first closes the loading dialog, whatever its code.
		if (a.loadingDialog != null) {
			a.loadingDialog.dismiss();
		}
		ResponseInfo r = msg.getData().containsKey("result")
				? new ResponseParser().parse(msg.getData().getString("result")) : (ResponseInfo) msg.obj;
		boolean ok = r != null && "0000".equals(r.getRespCode());
		int anchor = ResourceUtil.getInstance().getResourceId("id", "card_flipper");
		if (msg.what == 6 && ok) {
			a.bankBindList.clear();
			// panBankBindList holds cards separated by ";" with fields separated by ","; empty
			// entries such as the one after a trailing ";" are skipped. "A,B,C,D,00;" gives one
			// entry "A,B,C,D," plus the debit label, and any type other than "00" gets the credit
			// label.
			for (String card : r.get("panBankBindList").split(";")) {
				if (card.length() > 0) {
					String[] f = card.split(",");
					a.bankBindList.add(f[0] + "," + f[1] + "," + f[2] + "," + f[3] + ","
							+ text("00".equals(f[4]) ? "unionpay_rbcardDebit_debit_bindbankcarddebit" : "unionpay_rbcardDebit_credit_bindbankcarddebit"));
				}
			}
			a.bankCardList.setAdapter(a.adapter);
			// An empty list shows child 7, a non-empty one shows child 0 with the list.
			a.currentPage = a.bankBindList.isEmpty() ? 7 : 0;
			a.cardFlipper.setDisplayedChild(a.currentPage);
		} else if (msg.what == 6 || msg.what == 7777) {
			a.showCardListFailDialog();
		} else if (msg.what == 7 || msg.what == 8) {
			if (ok) {
				a.showSuccessPopup(a, text("unionpay_prompt_sure"), r.getRespDesc(), anchor);
			} else {
				a.showFailPopup(a, text("unionpay_prompt_sure"), r.getRespDesc(), anchor);
			}
		} else if (msg.what == 1) {
			// The bind result is kept in AppState and bankCardsChanged is set whether the bind
			// succeeded or not.
			AppState.bindStatus = ok ? "success" : "fail";
			AppState.bindResult = r;
			AppState.bankCardsChanged = true;
			a.showBindCardResult();
		} else if (msg.what == 2) {
			AppState.queryStatus = ok ? "success" : "fail";
			AppState.queryResult = r;
			AppState.queryBalance = r.get("balance");
			a.showQueryResultPage();
		} else {
			a.toast.cancel();
			// Code 3 shows the back end's description, 8888 shows the no-network text, and any
			// other code not matched above shows the timeout text.
			a.toast.setText(msg.what == 3 ? r.getRespDesc() : text(msg.what == 8888 ? "unionpay_prompt_nonetwork" : "unionpay_prompt_timeout"));
			a.toast.show();
		}
	}
}
