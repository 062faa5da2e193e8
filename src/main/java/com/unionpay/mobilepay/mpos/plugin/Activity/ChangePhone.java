/*
 * Sends ChangeMobile.Req with the login name and the encoded changePhonePasswordKeys. It also
 * sends the raw text of newMobileEdit and yanZhengEdit, read when run executes. The parsed reply
 * gets "next" set to "0" and is posted to resetHandler as message what 1. The field text is not
 * trimmed here, though ButtonClick trims newMobileEdit before obtainCode. A trailing space typed
 * in that field is therefore sent here but was not sent when the code was requested.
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

/** Changes the logged-in user's mobile number. */
class ChangePhone implements Runnable {
	private final ManageUserActivity a;

	ChangePhone(ManageUserActivity a) {
		this.a = a;
	}

	public void run() {
		Map form = new LinkedHashMap();
		form.put("loginName", AppState.userInfo.getLoginName());
		// Encoded with the activity's listEncoder, the same encoder ChangePassword uses for its
		// key lists.
		form.put("password", a.listEncoder.encode(a.changePhonePasswordKeys));
		form.put("mobileNumber", a.newMobileEdit.getText().toString());
		form.put("mobileMac", a.yanZhengEdit.getText().toString());
		ResponseInfo r = new ResponseParser().parse(CryptoUtil.request(new JsonMapper().toJson(form,
				Collections.singletonMap("application", "ChangeMobile.Req"))));
		// Same marker and message number as ChangePassword, so the handler cannot tell the two
		// apart from these alone.
		r.set("next", "0");
		a.resetHandler.sendMessage(a.resetHandler.obtainMessage(1, r));
	}
}
