/*
 * Turns each back-end answer for the registration screen into a screen change, a dialog or a
 * toast. It runs on the thread of the looper it was created with, so the worker tasks can post to
 * it and it can touch the activity's views and dialogs. The message code says which request the
 * answer is for: RegisterTask posts 2 and SendRequestTask posts 3; codes 1 and 4 are also handled.
 * Any loading dialog is closed first, whatever the outcome.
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

/** Takes the back end's answers for the register screen. */
class RegisterResultHandler extends Handler {
	private final ManageRegisterActivity a;

	RegisterResultHandler(ManageRegisterActivity a) {
		this.a = a;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every message code expects a ResponseInfo in obj, and a null one would fail at
		// getRespCode below.
		ResponseInfo r = (ResponseInfo) msg.obj;
		if (a.loadingDialog != null) {
			a.loadingDialog.dismiss();
		}
		// The literal is the receiver of equals, so a null response code simply gives false.
		boolean ok = "0000".equals(r.getRespCode());
		// A failed answer to code 1 or 4 opens the user-exists dialog. A successful code 1 matches
		// no branch, so only the dialog dismissal above happens.
		if ((msg.what == 1 || msg.what == 4) && !ok) {
			a.showUserExistDialog();
		} else if (msg.what == 4) {
			// This branch is reached only when a code 4 answer succeeded, since a failed one was
			// caught just above.
			a.attemptRegister();
		} else if (msg.what == 2 && ok) {
			// Successful registration: show the success string, open the login screen, then finish
			// this one so Back does not return to the form.
			a.toast.setText(a.getResources().getText(ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_registerSuccess")));
			a.toast.show();
			a.startActivity(new Intent(a, ManageLoginActivity.class));
			a.finish();
		} else if (msg.what == 2 || msg.what == 3) {
			a.toast.setText(r.getRespDesc());
			a.toast.show();
			if (msg.what == 2) {
				// Only a failed registration loads a new captcha. A code 3 answer leaves the
				// current one in place.
				a.startCaptchaLoad();
			}
		}
	}
}
