/*
 * Drives a registration form. onCreate inflates the layout and wires the inputs and buttons to
 * listener objects. onResume reads the result and sign extras and starts a captcha download when
 * no bitmap is held. attemptRegister reads the fields, the chosen secure question and the
 * agreement checkbox, and checks them in a fixed order. Only when every check passes does it show
 * a blocking loading dialog and hand the values to a RegisterTask thread. Sending requests,
 * checking a user name, fetching data and loading the captcha each run on a separate thread, and
 * the activity adds itself to the shared activities list on create and removes itself on destroy.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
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

public class ManageRegisterActivity extends Activity implements
		ActivityRegistry {
	/**
	 * A single Toast, created in onCreate, is reused for every validation message, so each new
	 * message replaces the one on screen.
	 */
	Toast toast;

	LinearLayout loginNameLayout;
	LinearLayout passwordLayout;
	LinearLayout password2Layout;
	LinearLayout mobileNumberLayout;
	LinearLayout mobileMacLayout;
	LinearLayout emailLayout;
	LinearLayout welcomeLayout;
	LinearLayout secureQuestionLayout;
	LinearLayout secureAnswerLayout;
	LinearLayout validateCodeLayout;

	Button loginNameDelButton;
	Button mobileDelButton;
	Button emailDelButton;
	Button welcomeDelButton;
	Button secureAnswerDelButton;

	EditText loginNameEdit;
    EditText passwordEdit;
    EditText password2Edit;
	EditText mobileNumberEdit;
	EditText mobileMacEdit;
	EditText emailEdit;
	EditText welcomeEdit;
	EditText secureAnswerEdit;
	EditText validateCodeEdit;

	TextView dealText;
	Button registerButton;
	Button returnButton;
	Button secureQuestionButton;
	Button obtainButton;

	ProgressBar progressBar;
	Button validateCodeButton;
	Button validateCodePromptButton;

	CheckBox dealCheckBox;
	
	AlertDialog loadingDialog;
	JsonMapper mapper;
	List pending;

	List cacheA = new ArrayList(), cacheB = new ArrayList();

	/**
	 * Sources of the two password values in attemptRegister: each list is passed to cipher.encrypt
	 * and the two results are compared, so the match check relies on these lists, not on the
	 * password edit text.
	 */
	List passwordList = new ArrayList();
	List password2List = new ArrayList();

	/**
	 * onResume starts a captcha load only while this is null.
	 */
	Bitmap captchaBitmap;

	Boolean resumed;
	Boolean enabled = true;
	Boolean loading = false;
	/**
	 * Set to true whenever onResume starts a captcha load.
	 */
	Boolean needsValidation = false;

	BankCardInfo bankCardInfo;

	/**
	 * An empty string means no secure question has been chosen; attemptRegister refuses to proceed
	 * while it stays empty.
	 */
	String secureQuestion="";
	String name;
	String userName;
	String tag;
	/**
	 * result and sign are overwritten from the launching intent's extras on every onResume, so
	 * they become null if those extras are absent.
	 */
	String result="";
	String sign="";
	CipherHelper cipher = new CipherHelper();

	Handler resultHandler = new RegisterResultHandler(this);

	Handler retryHandler = new RegisterRetryHandler(this);

	/**
	 * Attaches a focus listener and a text watcher that both hold the clear button. A view keeps
	 * only one focus listener, so calling this after bindFocusListener on the same field replaces
	 * the layout-only listener.
	 */
	private void bindClearButton(final EditText edit, final Button clearButton,
			final LinearLayout layout) {
		edit.setOnFocusChangeListener(new ClearButtonFocusListener(this, clearButton, layout,
				edit));
		edit.addTextChangedListener(new ClearButtonTextWatcher(this, clearButton, edit));

	}

	private void bindFocusListener(final EditText edit,
			final LinearLayout layout) {
		edit.setOnFocusChangeListener(new LayoutFocusListener(this, layout));
	}

	/**
	 * Starts a BackgroundTaskThread labelled by the caller and returns at once without waiting.
	 */
	final void runInBackground(String name) {
		new BackgroundTaskThread(this, name)
				.start();
	}

	/**
	 * Stores name and tag on the activity before the thread starts, so both are set by the time
	 * the SendRequestTask runs; the state and button go to the task itself.
	 */
	final void sendRequest(String name, String tag, Button button, String state) {

		this.name = name;
		this.tag = tag;

		Thread thread = new Thread(new SendRequestTask(this, name, state, button));
		thread.start();

	}

	/**
	 * Builds a one-button alert whose title, message and button text come from string resources
	 * looked up by name at run time; the button click goes to UserExistDialogListener.
	 */
	final void showUserExistDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getResources().getText(
				ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_checkUserExist_noresult").intValue()));
		alertDialog.setMessage(getResources().getText(
				ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_checkUserExist_noresult2").intValue()));

		UserExistDialogListener listener = new UserExistDialogListener(
				this);
		alertDialog.setButton(
				getResources().getText(ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_sure").intValue()), listener);

		alertDialog.show();
	}

	/**
	 * Uses the trimmed login name in a local that hides the userName field, which stays unchanged.
	 * It shows the non-cancelable loading dialog before starting VerifyUserTask, so the form is
	 * covered while the check runs.
	 */
	final void verifyUser(String state) {

		String userName = loginNameEdit.getEditableText().toString().trim();

		showLoadingDialog();
		Thread thread = new Thread(new VerifyUserTask(this, userName,
				state));
		thread.start();

	}

	/**
	 * Empties all nine edit fields; it does not touch passwordList, password2List, secureQuestion
	 * or the checkbox.
	 */
	final void clearInputs() {

		loginNameEdit.setText("");
    	passwordEdit.setText("");
    	password2Edit.setText("");
    	mobileNumberEdit.setText("");
    	mobileMacEdit.setText("");
    	emailEdit.setText("");
    	welcomeEdit.setText("");
    	secureAnswerEdit.setText("");
    	validateCodeEdit.setText("");
	}

	/**
	 * Must run after initDealViews, because it attaches a listener to returnButton, which is only
	 * looked up there; in the reverse order that call throws NullPointerException.
	 */
	private void initInputViews() {

		loginNameEdit = (EditText) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "etregister_loginName"));
		loginNameLayout = (LinearLayout) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "layoutregister_loginName"));
		loginNameDelButton = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnregister_loginName_del"));
		// The login name field gets its own editor-action, focus and text listeners instead of the
		// shared helpers.
		loginNameEdit.setOnEditorActionListener(new LoginNameEditorActionListener(
				this));
		loginNameEdit.setOnFocusChangeListener(new LoginNameFocusListener(this));
		loginNameEdit.addTextChangedListener(new LoginNameTextWatcher(
				this));

		passwordEdit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "etregister_password"));
		passwordLayout = (LinearLayout) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "layoutregister_password"));
		bindFocusListener(passwordEdit, passwordLayout);
		passwordEdit.setOnTouchListener(new PasswordTouchListener(this));

		password2Edit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "etregister_password2"));
		password2Layout = (LinearLayout) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "layoutregister_password2"));
		bindFocusListener(password2Edit, password2Layout);
        password2Edit.setOnTouchListener(new Password2TouchListener(this));
		
		mobileNumberEdit = (EditText) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "etregister_mobileNumber"));
		mobileNumberLayout = (LinearLayout) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "layoutregister_mobileNumber"));
		bindFocusListener(mobileNumberEdit, mobileNumberLayout);
		mobileDelButton = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnregister_mobileNumber_del"));
		// Replaces the focus listener set just above, leaving the clear-button focus listener and
		// text watcher; the email, welcome and secure answer fields follow the same pattern.
		bindClearButton(mobileNumberEdit, mobileDelButton, mobileNumberLayout);

		mobileMacEdit = (EditText) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "etregister_mobileMac"));
		mobileMacLayout = (LinearLayout) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "layoutregister_mobileMac"));
		bindFocusListener(mobileMacEdit, mobileMacLayout);

		emailEdit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier("id",
				"etregister_email"));
		emailLayout = (LinearLayout) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "layoutregister_email"));
		bindFocusListener(emailEdit, emailLayout);
		emailDelButton = (Button) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "btnregister_email_del"));
		bindClearButton(emailEdit, emailDelButton, emailLayout);

		welcomeEdit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "etregister_welcome"));
		welcomeLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getIdentifier("id", "layoutregister_welcome"));
		bindFocusListener(welcomeEdit, welcomeLayout);
		welcomeDelButton = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnregister_welcome_del"));
		bindClearButton(welcomeEdit, welcomeDelButton, welcomeLayout);

		secureQuestionButton = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnregister_secureQuestion"));
		secureQuestionLayout = (LinearLayout) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "layoutregister_secureQuestion"));

		secureAnswerEdit = (EditText) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "etregister_secureAnswer"));
		secureAnswerLayout = (LinearLayout) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "layoutregister_secureAnswer"));
		bindFocusListener(secureAnswerEdit, secureAnswerLayout);
		secureAnswerDelButton = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnregister_secureAnswer_del"));
		bindClearButton(secureAnswerEdit, secureAnswerDelButton,
				secureAnswerLayout);

		validateCodeEdit = (EditText) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "etregister_validateCode"));
		validateCodeButton = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnregister_validateCode"));
		validateCodeLayout = (LinearLayout) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "layoutregister_validateCode"));
		bindFocusListener(validateCodeEdit, validateCodeLayout);
		validateCodePromptButton = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnregister_validateCode_prompt"));
		validateCodePromptButton.setOnClickListener(new RegisterClickListener(this));

		progressBar = (ProgressBar) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "pbregister_ProgressBar"));
		dealCheckBox = (CheckBox) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "cbdeal"));
		// The agreement box starts checked, so attemptRegister's agreement check passes unless the
		// user unticks it.
		dealCheckBox.setChecked(true);
		
		// Each button gets its own RegisterClickListener instance built from this activity.
		secureQuestionButton.setOnClickListener(new RegisterClickListener(this));
		validateCodeButton.setOnClickListener(new RegisterClickListener(this));

		returnButton.setOnClickListener(new RegisterClickListener(this));
		loginNameDelButton.setOnClickListener(new RegisterClickListener(this));
		mobileDelButton.setOnClickListener(new RegisterClickListener(this));
		emailDelButton.setOnClickListener(new RegisterClickListener(this));
		welcomeDelButton.setOnClickListener(new RegisterClickListener(this));
		secureAnswerDelButton.setOnClickListener(new RegisterClickListener(this));
	}

	/**
	 * Looks up the register, return and obtain buttons and the agreement text, fills that text
	 * from a string resource and attaches click listeners.
	 */
	private void initDealViews() {

		registerButton = (Button) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "btnregister"));
		returnButton = (Button) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "btnregister_return"));
		obtainButton = (Button) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "btnregiste_obtain"));
		dealText = (TextView) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "tvdeal"));
		dealText.setText(getResources().getText(
				ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_selectDeal").intValue()));

		registerButton.setOnClickListener(new RegisterClickListener(this));
		obtainButton.setOnClickListener(new RegisterClickListener(this));
		dealText.setOnClickListener(new RegisterClickListener(this));

	}

	/**
	 * Puts the captcha area into its loading state: the progress bar is shown at zero, the code
	 * button is shown without a background and the prompt button is hidden. hideCaptchaProgress
	 * reverses these three visibility changes, and the CaptchaLoadTask thread starts only after
	 * the views are set.
	 */
	final void startCaptchaLoad() {
		progressBar.setIndeterminate(false);
		progressBar.setVisibility(View.VISIBLE);
		validateCodeButton.setBackgroundResource(0);
		validateCodeButton.setVisibility(View.VISIBLE);
		validateCodePromptButton.setVisibility(View.GONE);
		progressBar.setProgress(0);

		Thread thread = new Thread(new CaptchaLoadTask(
				this));
		thread.start();
	}

	/**
	 * Inflates the custom question popup into an AlertDialog. The sure and stop buttons get their
	 * listeners after show(), each holding the dialog, and the sure listener also gets the
	 * question field.
	 */
	final void showSecureQuestionDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View popupView = inflater.inflate(
				ResourceUtil.getInstance().getIdentifier("layout", "unionpay_question_pop").intValue(),
				null);
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setView(popupView);
		TextView tv = (TextView) popupView.findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "pop_title"));
		tv.setText(getResources().getText(ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_customQuestion_message").intValue()));
		EditText questionEdit = (EditText)popupView
				.findViewById(ResourceUtil.getInstance().getIdentifier("id", "pop_question"));
		Button sureButton = (Button)popupView
				.findViewById(ResourceUtil.getInstance().getIdentifier("id", "pop_sure"));
		Button stopButton = (Button) popupView
				.findViewById(ResourceUtil.getInstance().getIdentifier("id", "pop_stop"));

		alertDialog.show();
		sureButton.setOnClickListener(new QuestionSureClickListener(this,
				questionEdit, alertDialog));
		stopButton.setOnClickListener(new QuestionCancelClickListener(
				this, alertDialog));
	}

	/**
	 * Checks run in a fixed order, and the first failure shows its message and moves focus to the
	 * offending control; later fields are not checked until it passes. setDuration(1) is
	 * Toast.LENGTH_LONG. Every value except the login name is trimmed.
	 */
	final void attemptRegister() {
		String loginName = loginNameEdit.getEditableText().toString();
		String password = cipher.encrypt(passwordList);
		String password2 = cipher.encrypt(password2List);
		String mobileNumber = mobileNumberEdit.getEditableText().toString()
				.trim();
		String mobileMac = mobileMacEdit.getEditableText().toString().trim();
		String validateCode = validateCodeEdit.getEditableText().toString()
				.trim();
		String email = emailEdit.getEditableText().toString().trim();
		String welcome = welcomeEdit.getEditableText().toString().trim();
		String secureAnswer = secureAnswerEdit.getEditableText().toString()
				.trim();

		InputValidator validator = new InputValidator();

		
		// The login name length is tested untrimmed, so leading or trailing spaces count toward
		// it.
		if (validator.isLengthInvalid(loginName.length())) {
			// Cancelling first hides the previous message before the same Toast shows new text.
			toast.cancel();
			toast.setText(getResources()
					.getText(ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_LoginName").intValue()));
			toast.setDuration(1);
			toast.show();
			loginNameEdit.requestFocus();
		} 
		else if (validator
				.isLengthInvalid(passwordEdit.getEditableText().toString().trim().length())) {
			// This length test reads the visible password field, while the match test below
			// compares the encrypted lists.
			toast.cancel();
			toast.setText(getResources()
					.getText(ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_Password").intValue()));
			toast.setDuration(1);
			toast.show();
			passwordEdit.setFocusable(true);
			passwordEdit.requestFocus();
		} 
      	else if ("".equals(password2Edit.getEditableText().toString().trim())) {
			toast.cancel();
			toast.setText(getResources()
					.getText(ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_surePassword").intValue()));
			toast.setDuration(1);
			toast.show();
			password2Edit.requestFocus();
		}
		else if (!password.equals(password2)) {
			// Reached when the confirmation text is non-empty but the two encrypted lists differ.
			toast.cancel();
			toast.setText(getResources()
					.getText(ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_surePassword2").intValue()));
			toast.setDuration(1);
			toast.show();
			password2Edit.requestFocus();
		} 
      	else if (mobileNumber.length() != 11) {
			// The mobile number must be exactly 11 characters after trimming, so a 10-character
			// entry stops here; its characters themselves are not checked.
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_mobileNumber").intValue()));
			toast.setDuration(1);
			toast.show();
			mobileNumberEdit.requestFocus();
		} 
		else if (mobileMac.length() != 6) {
			// The mobile code must be exactly 6 characters after trimming.
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_mobileMac").intValue()));
			toast.setDuration(1);
			toast.show();
			mobileMacEdit.requestFocus();
		}
		else if (validator.isEmailInvalid(email)) {
			toast.cancel();
			toast.setText(getResources().getText(ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_email").intValue()));
			toast.setDuration(1);
			toast.show();
			emailEdit.requestFocus();
		} 
		else if (validator.isTextLengthInvalid(welcome.length())) {
			toast.cancel();
			toast.setText(getResources()
					.getText(ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_welcome").intValue()));
			toast.setDuration(1);
			toast.show();
			welcomeEdit.requestFocus();
		} 
		else if (validator.isTextLengthInvalid(secureAnswer.length())) {
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_secureAnswer").intValue()));
			toast.setDuration(1);
			toast.show();
			secureAnswerEdit.requestFocus();
		} 
		else if (validateCode.length() != 4) {
			// The validation code must be exactly 4 characters; for example "12345" fails here.
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_ValidateCode").intValue()));
			toast.setDuration(1);
			toast.show();
			validateCodeEdit.requestFocus();
		} 
		else if (dealCheckBox.isChecked() == false) {
			// Reached only when every field check passed; an unticked agreement box blocks
			// registration.
			toast.cancel();
			toast.setText(getResources().getText(ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_deal").intValue()));
			toast.setDuration(1);
			toast.show();
			dealCheckBox.requestFocus();
		} 
		else if ("".equals(secureQuestion)) {
			// The secure question is checked last, after the agreement box.
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_secureQuestion").intValue()));
			toast.setDuration(1);
			toast.show();
			secureQuestionButton.requestFocus();
		} 
		else {
			// Every check passed. RegisterTask receives the activity and the seven field strings;
			// the passwords and secure question are not among its arguments.
			toast.cancel();
			showLoadingDialog();
			Thread thread = new Thread(new RegisterTask(this,
					loginName, mobileNumber, mobileMac, validateCode, email, welcome, secureAnswer));
			thread.start();
		}

	}

	/**
	 * The dialog cannot be dismissed by back or by an outside touch. Its window content is
	 * replaced with the loading layout only after show(), because AlertDialog installs its own
	 * content when first shown. Each call creates a new dialog and overwrites the loadingDialog
	 * field.
	 */
	private void showLoadingDialog() {
		loadingDialog = new AlertDialog.Builder(this).create();
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		loadingDialog.getWindow().setContentView(
				ResourceUtil.getInstance().getIdentifier("layout", "unionpay_loadingdalog").intValue());
	}

	final void hideCaptchaProgress() {
		progressBar.setVisibility(View.GONE);
		validateCodePromptButton.setVisibility(View.VISIBLE);
		validateCodeButton.setVisibility(View.GONE);
	}

	/**
	 * Runs FetchDataTask on a new thread and returns immediately.
	 */
	protected void fetchData() {
		new Thread(new FetchDataTask(this)).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must precede setContentView, or Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(
				ResourceUtil.getInstance().getIdentifier("layout", "unionpay_registerview").intValue());
		// Registers this activity in the shared activities list that SecInfo.exitApp walks;
		// onDestroy removes it again.
		activities.add(this);

		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		// initDealViews assigns returnButton, which initInputViews uses, so this order must stay.
		initDealViews();
		initInputViews();

	}

	@Override
	protected void onDestroy() {
		
		// Destroying this screen resets AppState.runningCount to zero.
		AppState.runningCount = 0;
		activities.remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled; repeats from a held key are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			
			// Back goes to MainActivity when previousPage is "register" and to ManageLoginActivity
			// otherwise. Both paths clear previousPage, and this activity is not finished here.
			if ("register".equals(AppState.previousPage)) {
				AppState.previousPage = "";
				
				Intent intent = new Intent();
				intent.setClass(ManageRegisterActivity.this, MainActivity.class);
				startActivity(intent);
			} else {
				AppState.previousPage = "";
				Intent intent = new Intent();
				intent.setClass(ManageRegisterActivity.this, ManageLoginActivity.class);
				startActivity(intent);
			}
		}
		// Returning true for every key consumes all key presses, so the default back handling
		// never runs.
		return true;
	}

	@Override
	protected void onPause() {
		// Each pause drops pending and sets resumed to false.
		pending = null;
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Every resume sets a fresh BankCardInfo and empties AppState.pendingData.
		bankCardInfo = new BankCardInfo();
		
		AppState.pendingData = "";
		Intent i = this.getIntent();
		result = i.getStringExtra("result");
		sign = i.getStringExtra("sign");
		// The captcha loads on the first resume and on any later resume while no bitmap is held.
		if (captchaBitmap == null) {
			startCaptchaLoad();
			needsValidation = true;
		}

		super.onResume();
	}

}
