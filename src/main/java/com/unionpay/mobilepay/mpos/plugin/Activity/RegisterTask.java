/*
 * Builds the registration form from the values captured at construction and a few values read from
 * the activity, then sends it as a "Register.Req" request. It parses the reply into a ResponseInfo
 * and posts it with code 2 to the activity's resultHandler, which shows the outcome. Everything
 * happens synchronously inside run, so the thread that runs it waits for the whole request.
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

/** Sends the registration to the back end. */
class RegisterTask implements Runnable {
	private final ManageRegisterActivity a;
	private final String loginName;
	private final String mobile;
	private final String mobileMac;
	private final String validateCode;
	private final String email;
	private final String welcome;
	private final String answer;

	/**
	 * The values are fixed when the task is created. The password keys and the security question
	 * are read from the activity only when run executes.
	 */
	RegisterTask(ManageRegisterActivity a, String loginName, String mobile, String mobileMac, String validateCode, String email, String welcome, String answer) {
		this.a = a;
		this.loginName = loginName;
		this.mobile = mobile;
		this.mobileMac = mobileMac;
		this.validateCode = validateCode;
		this.email = email;
		this.welcome = welcome;
		this.answer = answer;
	}

	public void run() {
		// LinkedHashMap keeps the fields in the order they are put, so anything that iterates the
		// form sees them in this order.
		Map form = new LinkedHashMap();
		form.put("loginName", loginName);
		// The password goes through the activity's cipher from its collected key list, read at run
		// time. Keys entered after the task was created but before it runs are included.
		form.put("password", a.cipher.encrypt(a.passwordList));
		form.put("mobileNumber", mobile);
		form.put("mobileMac", mobileMac);
		form.put("validateCode", validateCode);
		form.put("email", email);
		form.put("welcome", welcome);
		// The selected security question comes from the activity at run time, unlike the answer,
		// which was captured in the constructor.
		form.put("secureQuestion", a.secureQuestion);
		form.put("secureAnswer", answer);
		// The application name "Register.Req" is passed separately from the form fields when the
		// JSON is built.
		ResponseInfo r = new ResponseParser().parse(CryptoUtil.request(new JsonMapper().toJson(form,
				Collections.singletonMap("application", "Register.Req"))));
		// Code 2 makes RegisterResultHandler move to the login screen when the request succeeds,
		// or show the description and reload the captcha when it fails.
		a.resultHandler.sendMessage(a.resultHandler.obtainMessage(2, r));
	}
}
