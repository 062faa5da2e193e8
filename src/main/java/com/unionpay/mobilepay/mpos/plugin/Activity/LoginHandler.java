/*
 * Serves one of two screens, picked by which constructor built it. For the user screen it hides
 * the progress bar, then either puts the message's text on the reset-code button or hides the
 * progress view. For the login screen it reads a ResponseInfo. On code 0000 it copies the profile
 * into the shared AppState, marks the session logged in, and switches to MainActivity. On any
 * other code it shows the server's description, clears the inputs and restarts validation.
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

/** Takes the login answer (login screen) and the reset-password captcha (user screen). */
class LoginHandler extends Handler {
	/**
	 * Exactly one of login and user is set, by the constructor used; the other stays null.
	 */
	private ManageLoginActivity login;
	private ManageUserActivity user;

	LoginHandler(ManageLoginActivity a) {
		login = a;
	}

	LoginHandler(ManageUserActivity a) {
		user = a;
	}

	@Override
	public void handleMessage(Message msg) {
		// The user check comes first, so a handler built for the user screen never touches the
		// login fields, which are null there.
		if (user != null) {
			user.progressBar.setVisibility(View.GONE);
			// With what 0, msg.obj must be a String for the reset button. Any other what value
			// just hides the progress view.
			if (msg.what == 0) {
				user.resetValidateCodeButton.setText((String) msg.obj);
			} else {
				user.hideProgress();
			}
			return;
		}
		// On the login path msg.obj must be a ResponseInfo; any other type throws
		// ClassCastException here.
		ResponseInfo r = (ResponseInfo) msg.obj;
		if (login.loadingDialog != null) {
			login.loadingDialog.dismiss();
		}
		// Calling equals on the literal sends a null response code to the failure branch instead
		// of throwing.
		if ("0000".equals(r.getRespCode())) {
			AppState.userInfo.setLoginName(r.get("loginName"));
			AppState.userInfo.setUserName(r.get("userName"));
			AppState.userInfo.setMobileNumber(r.get("mobileNumber"));
			AppState.userInfo.setEmail(r.get("email"));
			AppState.userInfo.setWelcomeText(r.get("welcomeText"));
			// The password comes from the login screen's own field, not from the response.
			AppState.userInfo.setPassword(login.password);
			AppState.loginFlag = "1";
			AppState.loginSession = r.get("loginName");
			AppState.skipLoginPrompt = true;
			// Finishing right after starting MainActivity means pressing back from the main screen
			// does not return to the login form.
			login.startActivity(new Intent(login, MainActivity.class));
			login.finish();
		} else {
			// Cancelling the shared toast first makes the new text replace a message still on
			// screen, rather than queue behind it.
			login.toast.cancel();
			login.toast.setText(r.getRespDesc());
			login.toast.show();
			login.clearInputs();
			login.startValidation();
		}
	}
}
