/*
 * Drives a login screen: onCreate inflates the layout by resource name and wires buttons and
 * fields to listener objects, and each onResume reads the launching intent, may show a
 * not-logged-in prompt, and starts a captcha download on a background thread. attemptLogin checks
 * the name, the password and a four-character captcha in that order, using one reusable toast for
 * the first failure, and otherwise shows a blocking loading dialog and starts a LoginTask thread.
 * The back key clears the shared AppState session fields and opens MainActivity.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.unionpay.mobilepay.mpos.Const.ActivityRegistry;
import com.unionpay.mobilepay.mpos.Const.AppState;
import com.unionpay.mobilepay.mpos.Const.BankCardInfo;
import com.unionpay.mobilepay.mpos.Const.CipherHelper;
import com.unionpay.mobilepay.mpos.Const.InputValidator;
import com.unionpay.mobilepay.mpos.json.JsonMapper;
import com.unionpay.mobilepay.mpos.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class ManageLoginActivity extends Activity implements
		ActivityRegistry {
	Button captchaPromptButton;
	/**
	 * Raw list that attemptLogin passes to encoder.encode to build the password sent to LoginTask;
	 * the password field's own text is used only for the length check.
	 */
	List entries = new ArrayList();
	String loginName = "";
	String password = "";
	String result = "";
	String sign = "";
	Button loginButton, registerButton, clearNameButton, returnButton,
			forgetPasswordButton, captchaButton;

	Boolean resumed = false;
	CipherHelper encoder = new CipherHelper();
	EditText loginNameEdit, passwordEdit, validateCodeEdit;
	LinearLayout loginNameLayout, passwordLayout, validateCodeLayout;
	ProgressBar progressBar;

	BankCardInfo session;

	AlertDialog loadingDialog;

	Toast toast;

	JsonMapper jsonMapper;

	String message;
	
	Bitmap captchaImage ;

	/**
	 * Both handlers are built with this activity, so messages they receive can act on its views.
	 */
	Handler loginHandler = new LoginHandler(this);
	Handler retryHandler = new RetryHandler(this);

	/**
	 * Clears the three inputs but leaves entries untouched.
	 */
	final void clearInputs() {
		this.loginNameEdit.setText("");
		this.passwordEdit.setText("");
	    this.validateCodeEdit.setText("");
		
	}


	/**
	 * The password and captcha fields share InputFocusListener with their surrounding layout,
	 * while the login name field gets its own LoginNameFocusListener in initLoginViews.
	 */
	private void bindFocusListener(final EditText edit,
			final LinearLayout layout) {

		edit.setOnFocusChangeListener(new InputFocusListener(this, layout));

        
	}

	/**
	 * Starts a WorkerThread for the given JSON and returns at once without waiting for it.
	 */
	final void runInBackground(String json) {

		new WorkerThread(this, json).start();
		
		return;

	}

	private void initLoginViews() {
		// Each view is looked up through ResourceUtil by its resource name rather than by a
		// compiled R constant.
		this.progressBar = (ProgressBar) this.findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "pblogin_ProgressBar"));
		
		this.loginNameEdit = (EditText) this.findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "etlogin_loginName"));
		this.loginNameLayout = (LinearLayout) this.findViewById(ResourceUtil
				.getInstance().getResourceId("id", "layoutlogin_loginName"));

		this.loginNameEdit.setOnEditorActionListener(new LoginNameEditorActionListener(this));
		
		this.loginNameEdit.addTextChangedListener(new LoginNameTextWatcher(this));
		
		this.loginNameEdit.setOnFocusChangeListener(new LoginNameFocusListener(this));

		this.passwordEdit = (EditText) this.findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "etlogin_password"));

		this.passwordLayout = (LinearLayout) this.findViewById(ResourceUtil
				.getInstance().getResourceId("id", "layoutlogin_password"));
		
		bindFocusListener(this.passwordEdit, this.passwordLayout);
		// The password field also gets a touch listener on top of the shared focus listener.
		this.passwordEdit.setOnTouchListener(new PasswordTouchListener(this));
		
		this.validateCodeEdit = (EditText) this.findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "etlogin_validateCode"));
		this.validateCodeLayout = (LinearLayout) this
				.findViewById(ResourceUtil.getInstance()
						.getResourceId("id", "layoutlogin_validateCode"));

		bindFocusListener(this.validateCodeEdit, this.validateCodeLayout);

		this.captchaButton = (Button) this.findViewById(ResourceUtil.getInstance().getResourceId(
				"id", "btnlogin_yzm"));
	    this.captchaButton.setOnClickListener(new ButtonClickListener(this));

	}

	/**
	 * Every button, including the captcha prompt, gets its own new ButtonClickListener instance
	 * built with this activity.
	 */
	private void initButtons() {

		this.loginButton = (Button) this.findViewById(ResourceUtil.getInstance().getResourceId("id",
				"btnlogin"));
		
		this.registerButton = (Button) this.findViewById(ResourceUtil.getInstance().getResourceId(
				"id", "btnregister_turn"));
		
		this.clearNameButton = (Button) this.findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "btnlogin_loginName_del"));
		
		this.returnButton = (Button) this.findViewById(ResourceUtil.getInstance().getResourceId(
				"id", "btnlogin_return"));
		this.forgetPasswordButton = (Button) this.findViewById(ResourceUtil
				.getInstance().getResourceId("id", "btnforgetPassword"));
		
		this.captchaPromptButton = (Button) this.findViewById(ResourceUtil
				.getInstance().getResourceId("id", "btnlogin_yzm_prompt"));
		
		
		
		this.loginButton.setOnClickListener(new ButtonClickListener(this));
		this.registerButton.setOnClickListener(new ButtonClickListener(this));
		this.clearNameButton.setOnClickListener(new ButtonClickListener(this));
		this.returnButton.setOnClickListener(new ButtonClickListener(this));
		this.forgetPasswordButton.setOnClickListener(new ButtonClickListener(this));
		this.captchaPromptButton.setOnClickListener(new ButtonClickListener(this));

	}

	/**
	 * Switches the captcha area to its loading state: progress bar shown at zero, the captcha
	 * button shown with its background cleared (resource id 0), and the prompt button hidden,
	 * before CaptchaLoadTask runs off the UI thread.
	 */
	final void startValidation() {

		progressBar.setIndeterminate(false);
		progressBar.setVisibility(View.VISIBLE);
		
		captchaButton.setBackgroundResource(0);
		captchaButton.setVisibility(View.VISIBLE);
		captchaPromptButton.setVisibility(View.GONE);

		progressBar.setProgress(0);

		
		new Thread(new CaptchaLoadTask(this)).start();

	}

   final void attemptLogin () {

	final String loginNameTxt = loginNameEdit.getEditableText().toString()
			.trim();

	// Built from entries, not from passwordEdit's text.
	final String passwordTxt = encoder.encode(entries);
	

	final String validateCodeTxt = validateCodeEdit.getEditableText()
			.toString().trim();

	InputValidator ipValidator = new InputValidator();

	// Checks stop at the first failure; for example, a valid name and password with captcha "abc"
	// (length 3 after trim) reach the third branch and focus the captcha field.
	if (ipValidator.isInvalidLength(loginNameTxt.length())) {

		// Cancelling first lets the single toast be reused with new text; duration 1 equals
		// Toast.LENGTH_LONG.
		toast.cancel();
		toast.setText(getResources().getText(
				ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_LoginName")));
		toast.setDuration(1);
		toast.show();
		loginNameEdit.requestFocus();

	}

	else if (ipValidator.isInvalidLength(passwordEdit.getEditableText()
			.toString().trim().length())) {

		toast.cancel();
		toast.setText(getResources().getText(
				ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_Password")));
		toast.setDuration(1);
		toast.show();
		passwordEdit.requestFocus();
	}

	else if (validateCodeTxt.length() != 4) {

		toast.cancel();
		toast.setText(getResources().getText(
				ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_ValidateCode")));
		toast.setDuration(1);
		toast.show();
		validateCodeEdit.requestFocus();

	} else {
		
		// The dialog is shown before the thread starts, so it is already on screen when LoginTask
		// runs.
		showLoadingDialog();
		new Thread(new LoginTask(this, loginNameTxt,
			 passwordTxt, validateCodeTxt)).start();

		
	}

}

	

	private void showLoadingDialog() {

		// With setCancelable(false) the back key cannot dismiss the dialog.
		loadingDialog = new AlertDialog.Builder(this).create();
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		// The custom layout is set after show(), because show() is what installs the AlertDialog's
		// default content that this call then replaces.
		loadingDialog.getWindow().setContentView(
				ResourceUtil.getInstance().getResourceId("layout", "unionpay_loadingdalog"));

	}


     /**
      * Reverses startValidation: hides the progress bar and captcha button and shows the prompt
      * button again.
      */
     final void hideLoading() {
		
		progressBar.setVisibility(View.GONE);
		captchaPromptButton.setVisibility(View.VISIBLE);
		captchaButton.setVisibility(View.GONE);
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(ResourceUtil.getInstance().getResourceId("layout", "unionpay_loginview"));

		// Adds this activity to the shared ActivityRegistry list.
		ActivityRegistry.activities.add(this);
		// One toast is created here and reused by every prompt in this activity.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		initButtons();
		
		initLoginViews();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of 0 reacts only to the first back event, not to a held key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			AppState.operation = "";
	    	AppState.sessionAccount = "";
	    	AppState.sessionUserId = "";
	    	AppState.sessionToken = "";
	    	AppState.sessionKey = "";
	    	AppState.sessionSign = "";
	        
	    	Intent intent = new Intent();

			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}

		// Returns true for every key, so no key event reaches the default Activity handling; back
		// therefore opens MainActivity instead of just finishing this screen.
		return true;
	}

	

	@Override
	protected void onResume() {

		// A fresh BankCardInfo replaces any previous one on each resume.
		this.session = new BankCardInfo();
		Intent intent = getIntent();
		
		this.result = intent.getStringExtra("result");
		this.sign = intent.getStringExtra("sign");
		
		// The prompt is shown only when AppState.operation equals the unionpay_op_card string and
		// skipLoginPrompt is false.
		if (!AppState.skipLoginPrompt) {
		
		if (this.getResources()
							.getText(
									ResourceUtil.getInstance().getResourceId("string",
											"unionpay_op_card")).equals(AppState.operation)) {
								
								toast.cancel();
								toast.setText(this.getResources().getText(
										ResourceUtil.getInstance().getResourceId("string",
												"unionpay_prompt_noLogin")));
								
								toast.setDuration(Toast.LENGTH_LONG);
								toast.show();
					
						} else if (getResources()
								.getText(
										ResourceUtil.getInstance().getResourceId("string",
												"unionpay_op_card"))
								.equals(AppState.operation)) {
							
							toast.cancel();
							toast.setText(this.getResources().getText(
									ResourceUtil.getInstance().getResourceId("string",
											"unionpay_prompt_noLogin")));
							toast.setDuration(Toast.LENGTH_LONG);
							toast.show();
						}
		}
		
		// Reset so a later resume shows the prompt again unless the flag is set anew.
		AppState.skipLoginPrompt = false;
		// The captcha is fetched again on every resume, including returns from other screens.
		this.startValidation();

		this.resumed = true;
		super.onResume();

	}

}
