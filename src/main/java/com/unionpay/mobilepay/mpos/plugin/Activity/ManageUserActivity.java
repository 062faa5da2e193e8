/*
 * Hosts a ViewFlipper of user-management pages and manages which one is shown: profile, change
 * password, change phone number and a two-step password reset. onCreate inflates the layout;
 * reflushListener and then reflushReset look up every view by resource name through ResourceUtil
 * and attach focus, text, touch and click listeners. onResume restores the page index `count` from
 * AppState.manageUserPage and picks a flipper child from AppState.currentOp, AppState.forgetType
 * and that index; onPause writes the index back, and onKeyDown uses it to decide where Back leads.
 * The check methods validate one page's fields in a fixed order, show a toast for the first
 * failure, and otherwise open a non-cancelable loading dialog and start a background Runnable for
 * the request.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.unionpay.mobilepay.mpos.Const.ActivityRegistry;
import com.unionpay.mobilepay.mpos.Const.AppState;
import com.unionpay.mobilepay.mpos.Const.BankCardInfo;
import com.unionpay.mobilepay.mpos.Const.CipherHelper;
import com.unionpay.mobilepay.mpos.Const.InputValidator;
import com.unionpay.mobilepay.mpos.json.JsonMapper;
import com.unionpay.mobilepay.mpos.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ActivityRegistry and adds itself to ActivityRegistry.activities in onCreate; most
 * state is read from and written to the static fields of AppState rather than passed between
 * methods.
 */
public class ManageUserActivity extends Activity implements
		ActivityRegistry {

	/**
	 * Created when the activity object is constructed, with this activity passed to it, so it
	 * exists before onCreate runs.
	 */
	Handler loginHandler = new LoginHandler(this);
	EditText loginNameEdit;
	EditText mobileNumberEdit;
	EditText mobileMacEdit;

	EditText validateCodeEdit;
	EditText secureAnswerEdit;
	EditText newPasswordEdit;
	EditText confirmPasswordEdit;
	EditText okPasswordEdit;
	EditText oldPasswordEdit;
	EditText newPasswordEdit2;
	EditText yanZhengEdit;
	EditText cellPasswordEdit;
	EditText originalMobileEdit;
	EditText newMobileEdit;
	EditText changeMobileMacEdit;

	Button nextStepButton;
	Button sureButton;
	Button pswdWhiteButton;
	Button mobileNumberWhiteButton;
	Button changePswdOkButton;
	Button obtainMobileMacButton;
	Button loginNameDelButton;
	Button mobileNumberDelButton;
	Button secureAnswerDelButton;
	Button obtainPasswordButton;
	Button infoWhite1Button;
	Button pswdWhite2Button;
	Button mobileNumberWhite1Button;
	Button changePhoneOkButton;
	Button infoWhite2Button;
	Button originalMobileDelButton;
	Button newMobileDelButton;
	Button getCodeButton;
	Button changePhoneReturnButton;
	Button changePasswordReturnButton;
	Button profileReturnButton;
	Button resetPasswordReturnButton;
	Button resetPassword2ReturnButton;
	Button resetValidateCodeButton;
	Button resetValidateCodePromptButton;
	
    
	TextView pswdNumberText;
	TextView nameText;
	TextView welcomeText;
	TextView loginNameText;
	TextView mobileNumberText;
	TextView emailText;
	LinearLayout loginNameLayout;
	LinearLayout mobileNumberLayout;
	LinearLayout mobileMacLayout;

	LinearLayout validateCodeLayout;
	LinearLayout newPasswordLayout;
	LinearLayout secureAnswerLayout;
	LinearLayout confirmPasswordLayout;
	LinearLayout okPasswordLayout;
	LinearLayout oldPasswordLayout;
	LinearLayout newPasswordLayout2;
	LinearLayout yanZhengLayout;
	LinearLayout cellPasswordLayout;
	LinearLayout originalMobileLayout;
	LinearLayout newMobileLayout;
	LinearLayout changeMobileMacLayout;

	/**
	 * Key lists, one per secure password field; the check methods turn them into strings with
	 * listEncoder and compare those strings to decide whether two entries match.
	 */
	List keyListA = new ArrayList();
	List keyListB = new ArrayList();
	List newPasswordKeys = new ArrayList();
	List confirmPasswordKeys = new ArrayList();

	List oldPasswordKeys = new ArrayList();
	List keyListD = new ArrayList();
	List keyListE = new ArrayList();
	List changeNewPasswordKeys = new ArrayList();
	List changeConfirmPasswordKeys = new ArrayList();
	List changePhonePasswordKeys = new ArrayList();

	/**
	 * xml and signature are replaced in onResume by the "result" and "sign" intent extras, which
	 * are null if the starting intent did not carry them.
	 */
	String input = "";
	String username;
	String xml = "";
	String signature = "";
	String password;
	/**
	 * messageLoginName and password are only assigned in obtainMessageCode, before its background
	 * thread starts.
	 */
	String messageLoginName;
	Bitmap bitmap;
	/**
	 * Set to true whenever onResume opens the reset page for a "forget" or "loginforget" flow.
	 */
	Boolean resettemp = false;

	String loginName;
	/**
	 * A single Toast created in onCreate and reused for every validation message; each use cancels
	 * it first so the old text is removed before the new one is shown.
	 */
	Toast toast;

	ProgressBar progressBar;
	AlertDialog alertDialog;

	/**
	 * Index of the page in use: 0 to 2 are the profile, change-password and change-phone children,
	 * 3 is the reset page. onStart and onResume load it from AppState.manageUserPage, onPause
	 * saves it there, and onKeyDown branches on it.
	 */
	int count = 0;

	/**
	 * Assigned a new ViewFlipper in onCreate, then replaced by the layout's flipper in
	 * reflushListener; only the layout's flipper is visible.
	 */
	ViewFlipper flipper;
	BankCardInfo bankCardInfo;

	/**
	 * Encodes a key list into a string; the results are compared by checkNowUpload and
	 * checkChangeUpload.
	 */
	CipherHelper listEncoder = new CipherHelper();

	JsonMapper jsonMapper;

	/**
	 * 首页信息差异
	 */
	private void diffHomeInfo() {

		// Resets the shared state to the login operation and page 0 before filling the profile
		// page, so a later onPause saves page 0.
		AppState.p_TransCode = "1";
		AppState.loginFlag = "1";
		AppState.operation = "login";
		AppState.manageUserPage = 0;
		clearEditInfo();

		// Shows child 0 and sets count to match, keeping the visible page and the index in step
		// for onKeyDown.
		flipper.setDisplayedChild(0);
		count = 0;
		loginNameText.setText(AppState.userInfo.getLoginName());
		// The number, email, welcome text and masked number are only filled when a mobile number
		// is stored; with an empty number these views keep their previous text.
		if (!"".equals(AppState.userInfo.getMobileNumber())) {
			// Masks the number as first three characters, the unionpay_prompt_shield text, then
			// last three characters; for example "13812345678" becomes "138" + shield + "678". A
			// stored number shorter than three characters would throw here.
			mobileNumberText.setText(AppState.userInfo.getMobileNumber().substring(0, 3)
					+ getResources().getText(
							ResourceUtil.getInstance().getIdentifier("string",
									"unionpay_prompt_shield").intValue())
					+ AppState.userInfo.getMobileNumber()
							.substring(AppState.userInfo.getMobileNumber().length() - 3));

			emailText.setText(AppState.userInfo.getEmail());
			this.welcomeText.setText("页面欢迎语："+AppState.userInfo.getWelcomeText());
			pswdNumberText.setText(AppState.userInfo.getMobileNumber().substring(0, 3)
					+ getResources().getText(
							ResourceUtil.getInstance().getIdentifier("string",
									"unionpay_prompt_shield").intValue())
					+ AppState.userInfo.getMobileNumber()
							.substring(AppState.userInfo.getMobileNumber().length() - 3));
		}
	}

	/**
	 * 绑定可删除的text修改监听 删除按钮也根据文本框变化
	 * 
	 * @param et
	 * @param btn
	 * @param ll
	 */
	private void registerTextButton(EditText et, Button btn, LinearLayout ll) {
		// The focus listener is set here after registerTextFocus set one for the same field;
		// Android keeps only one focus listener per view, so this UserFocusChangeListener replaces
		// UserFieldFocusListener for these fields.
		et.setOnFocusChangeListener(new UserFocusChangeListener(this, btn, ll,
				et));
		// The text watcher is added alongside any others, and is tied to the delete button and its
		// field.
		et.addTextChangedListener(new ButtonListener(this, btn, et));
	}

	/**
	 * 绑定可修改样式的文本框焦点监听
	 * 
	 * @param et
	 * @param ll
	 */
	private void registerTextFocus(EditText et, LinearLayout ll) {
		// Replaces any focus listener already on the field, because a view holds only one.
		et.setOnFocusChangeListener(new UserFieldFocusListener(this, ll));
	}

	/**
	 * 启动线程 获取code
	 * 
	 * @param value
	 */
	final void obtainCode(String value) {
		// Each call starts a new thread, so repeated calls run requests side by side.
		ManageUserThread manageUserThread = new ManageUserThread(
				this, value);
		manageUserThread.start();
	}

	/**
	 * 在新线程中获取验证码
	 * 
	 * @param bankCard
	 * @param cardCode
	 * @param v
	 * @param op
	 */
	private void obtainMessageCode(String bankCard, String cardCode,
			Button v, String op) {
		// The card values are stored in fields before the thread starts; only messageLoginName, op
		// and the button are passed to ObtainMessageCode with this activity.
		this.messageLoginName = bankCard;
		this.password = cardCode;
		ObtainMessageCode obtainMessageCode = new ObtainMessageCode(this,
				messageLoginName, op, v);
		new Thread(obtainMessageCode).start();
	}

	/**
	 * 更新页面用户名 设置原手机号的默认hint
	 */
	final void reshresCode() {
		// The hint is the unionpay_prompt_oldpasswordhint text followed by the number masked as in
		// diffHomeInfo; it needs a stored number of at least three characters, so onResume calls
		// this only when the number is not empty.
		nameText.setText(AppState.userInfo.getLoginName());

		originalMobileEdit.setHint(getResources().getText(
				ResourceUtil.getInstance().getIdentifier("string",
						"unionpay_prompt_oldpasswordhint").intValue())
				+ AppState.userInfo.getMobileNumber().substring(0, 3) + getResources().getText(
				ResourceUtil.getInstance().getIdentifier("string",
						"unionpay_prompt_shield").intValue()) + AppState.userInfo.getMobileNumber()
				.substring(AppState.userInfo.getMobileNumber().length() - 3));
	}

	/**
	 * 清除edittext文本信息
	 */
	final void clearEditInfo() {
		// Clears the reset-page fields and the change-password code field only; the password
		// fields and the change-phone fields keep their text.
		loginNameEdit.setText("");
		mobileNumberEdit.setText("");
		mobileMacEdit.setText("");

		validateCodeEdit.setText("");
		secureAnswerEdit.setText("");
		newPasswordEdit.setText("");
		confirmPasswordEdit.setText("");

		changeMobileMacEdit.setText("");
	}

	/**
	 * Finds the reset-page and profile views and wires them. It must run after reflushListener,
	 * because it sets click listeners on originalMobileDelButton and newMobileDelButton, which
	 * only reflushListener assigns; in the other order those fields would still be null.
	 */
	private void reflushReset() {
		resetValidateCodeButton = (Button) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "btnresetPassword_validateCode"));
		resetValidateCodePromptButton = (Button) findViewById(ResourceUtil
				.getInstance()
				.getIdentifier("id", "btnresetPassword_validateCode_prompt"));
		loginNameText = (TextView) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "tvprofile_loginName_edit"));
		mobileNumberText = (TextView) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "tvprofile_mobileNumber_edit"));
		emailText = (TextView) findViewById(ResourceUtil.getInstance().getIdentifier("id",
				"tvprofile_email_edit"));
		welcomeText = (TextView) findViewById(ResourceUtil.getInstance().getIdentifier("id",
				"Welcome"));
		
		loginNameEdit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier("id",
				"etresetPassword_LoginName"));
		loginNameLayout = (LinearLayout) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "layoutresetPassword_LoginName"));
		registerTextFocus(loginNameEdit, loginNameLayout);
		loginNameDelButton = (Button) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "btnresetPassword_LoginName_del"));
		registerTextButton(loginNameEdit, loginNameDelButton,
				loginNameLayout);
		mobileNumberEdit = (EditText) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "etresetPassword_mobileNumber"));
		mobileNumberLayout = (LinearLayout) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "layoutresetPassword_mobileNumber"));
		registerTextFocus(mobileNumberEdit, mobileNumberLayout);
		mobileNumberDelButton = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnresetPassword_mobileNumber_del"));
		registerTextButton(mobileNumberEdit, mobileNumberDelButton,
				mobileNumberLayout);
		mobileMacEdit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "etresetPassword_mobileMac"));
		mobileMacLayout = (LinearLayout) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "layoutresetPassword_mobileMac"));
		registerTextFocus(mobileMacEdit, mobileMacLayout);

		validateCodeEdit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "etresetPassword_validateCode"));
		validateCodeLayout = (LinearLayout) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "layoutresetPassword_validateCode"));
		registerTextFocus(validateCodeEdit, validateCodeLayout);
		secureAnswerEdit = (EditText) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "etresetPassword2_secureAnswer"));
		secureAnswerLayout = (LinearLayout) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "layoutresetPassword2_secureAnswer"));
		registerTextFocus(secureAnswerEdit, secureAnswerLayout);
		// The security answer field also reacts to keyboard editor actions through
		// TextViewEditorActionListener.
		secureAnswerEdit
				.setOnEditorActionListener(new TextViewEditorActionListener(
						this));
		secureAnswerDelButton = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnresetPassword2_secureAnswer_del"));
		registerTextButton(secureAnswerEdit, secureAnswerDelButton,
				secureAnswerLayout);
		newPasswordEdit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "etresetPassword2_newPassword"));
		newPasswordLayout = (LinearLayout) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "layoutresetPassword2_newPassword"));
		registerTextFocus(newPasswordEdit, newPasswordLayout);
		// The password fields get touch listeners that take over input for them; the matching key
		// lists are what the check methods compare.
		newPasswordEdit
				.setOnTouchListener(new ResetNewPasswordTouchListener(this));
		confirmPasswordEdit = (EditText) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "etresetPassword2_newPassword2"));

		confirmPasswordLayout = (LinearLayout) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "layoutresetPassword2_newPassword2"));
		registerTextFocus(confirmPasswordEdit, confirmPasswordLayout);
		confirmPasswordEdit
				.setOnTouchListener(new ResetConfirmPasswordTouchListener(this));

		oldPasswordEdit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "opswd"));
		oldPasswordLayout = (LinearLayout) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "layoutopswd"));
		registerTextFocus(oldPasswordEdit, oldPasswordLayout);
		oldPasswordEdit.setOnTouchListener(new OldPasswordListener(
				this));
		newPasswordEdit2 = (EditText) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "npswd"));
		newPasswordLayout2 = (LinearLayout) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "layoutnpswd"));
		registerTextFocus(newPasswordEdit2, newPasswordLayout2);
		newPasswordEdit2
				.setOnTouchListener(new ChangeNewPasswordTouchListener(this));
		okPasswordEdit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "okPswd"));
		okPasswordLayout = (LinearLayout) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "layoutokpswd"));
		registerTextFocus(okPasswordEdit, okPasswordLayout);

		okPasswordEdit
				.setOnTouchListener(new ChangeConfirmPasswordTouchListener(this));

		// Every clickable button gets its own ButtonClick instance bound to this activity.
		resetValidateCodeButton.setOnClickListener(new ButtonClick(this));

		loginNameDelButton.setOnClickListener(new ButtonClick(this));
		mobileNumberDelButton.setOnClickListener(new ButtonClick(this));

		secureAnswerDelButton.setOnClickListener(new ButtonClick(this));

		originalMobileDelButton.setOnClickListener(new ButtonClick(this));
		newMobileDelButton.setOnClickListener(new ButtonClick(this));
	}

	/**
	 * Finds the flipper, progress bar, buttons and text views of the change-password, change-phone
	 * and profile pages and attaches their listeners. onCreate calls this before reflushReset,
	 * which depends on the delete buttons found here.
	 */
	private void reflushListener() {

		flipper = (ViewFlipper) findViewById(ResourceUtil.getInstance().getIdentifier("id",
				"urse_flipper"));
		progressBar = (ProgressBar) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "pbresetpassword_ProgressBar"));
		obtainMobileMacButton = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnobtain_MobileMac"));
		nextStepButton = (Button) findViewById(ResourceUtil.getInstance().getIdentifier("id",
				"btnlogin_blue_password_nextStep"));

		obtainMobileMacButton.setOnClickListener(new ButtonClick(this));
		nextStepButton.setOnClickListener(new ButtonClick(this));

		sureButton = (Button) findViewById(ResourceUtil.getInstance().getIdentifier("id",
				"btnresetpassword_sure"));

		sureButton.setOnClickListener(new ButtonClick(this));

		pswdWhiteButton = (Button) findViewById(ResourceUtil.getInstance().getIdentifier("id",
				"btnPswdWhite"));
		mobileNumberWhiteButton = (Button) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "btnMobileNumberWhite"));
		infoWhite1Button = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnInfoWhite1"));
		mobileNumberWhite1Button = (Button) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "btnMobileNumberWhite1"));
		changePswdOkButton = (Button) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "changPswdOk"));

		pswdNumberText = (TextView) findViewById(ResourceUtil.getInstance().getIdentifier("id",
				"pswdNumber"));
		changeMobileMacEdit = (EditText) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "etchangepassword_mobileMac"));
		changeMobileMacLayout = (LinearLayout) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "layoutchangepassword_mobileMac"));
		registerTextFocus(changeMobileMacEdit, changeMobileMacLayout);
		obtainPasswordButton = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnchangepassword_obtain"));

		infoWhite2Button = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnInfoWhite2"));
		pswdWhite2Button = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnPswdWhite2"));
		changePhoneOkButton = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "change_phone_ok"));
		nameText = (TextView) findViewById(ResourceUtil.getInstance().getIdentifier("id",
				"name"));

		getCodeButton = (Button) findViewById(ResourceUtil.getInstance().getIdentifier("id",
				"btnGet"));
		originalMobileEdit = (EditText) findViewById(ResourceUtil
				.getInstance()
				.getIdentifier("id",
						"etchangeCellPhoneNo_OriginalMobileNumber"));
		originalMobileLayout = (LinearLayout) findViewById(ResourceUtil
				.getInstance()
				.getIdentifier("id",
						"layoutchangeCellPhoneNo_OriginalMobileNumber"));
		registerTextFocus(originalMobileEdit, originalMobileLayout);

		originalMobileDelButton = (Button) findViewById(ResourceUtil
				.getInstance()
				.getIdentifier("id",
						"btnchangeCellPhoneNo_OriginalMobileNumber_del"));
		registerTextButton(originalMobileEdit, originalMobileDelButton,
				originalMobileLayout);
		newMobileEdit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "etchangeCellPhoneNo_NewMobileNumber"));
		newMobileLayout = (LinearLayout) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "layoutchangeCellPhoneNo_NewMobileNumber"));
		registerTextFocus(newMobileEdit, newMobileLayout);

		newMobileDelButton = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnchangeCellPhoneNo_NewMobileNumber_del"));
		registerTextButton(newMobileEdit, newMobileDelButton,
				newMobileLayout);

		yanZhengEdit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier("id",
				"EditYanZheng"));
		yanZhengLayout = (LinearLayout) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "layoutchangeCellPhoneNo_EditYanZheng"));
		registerTextFocus(yanZhengEdit, yanZhengLayout);
		cellPasswordEdit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "etchangeCellPhoneNo_password"));
		cellPasswordLayout = (LinearLayout) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "layoutchangeCellPhoneNo_password"));
		registerTextFocus(cellPasswordEdit, cellPasswordLayout);
		cellPasswordEdit
				.setOnTouchListener(new ChangePhonePasswordTouchListener(this));

		infoWhite1Button.setOnClickListener(new ButtonClick(this));
		infoWhite2Button.setOnClickListener(new ButtonClick(this));

		pswdWhiteButton.setOnClickListener(new ButtonClick(this));
		pswdWhite2Button.setOnClickListener(new ButtonClick(this));
		mobileNumberWhiteButton.setOnClickListener(new ButtonClick(this));
		mobileNumberWhite1Button.setOnClickListener(new ButtonClick(this));
		changePswdOkButton.setOnClickListener(new ButtonClick(this));
		changePhoneOkButton.setOnClickListener(new ButtonClick(this));
		getCodeButton.setOnClickListener(new ButtonClick(this));
		obtainPasswordButton.setOnClickListener(new ButtonClick(this));

		changePhoneReturnButton = (Button) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "btnchangecellphoneno_return"));
		changePasswordReturnButton = (Button) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "btnchangepassword_return"));
		profileReturnButton = (Button) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "btnprofile_return"));
		resetPasswordReturnButton = (Button) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "btnresetpassword_return"));
		resetPassword2ReturnButton = (Button) findViewById(ResourceUtil
				.getInstance().getIdentifier("id", "btnresetpassword2_return"));
		changePhoneReturnButton.setOnClickListener(new ButtonClick(this));
		changePasswordReturnButton.setOnClickListener(new ButtonClick(this));
		profileReturnButton.setOnClickListener(new ButtonClick(this));
		resetPasswordReturnButton.setOnClickListener(new ButtonClick(this));
		resetPassword2ReturnButton.setOnClickListener(new ButtonClick(this));
	}

	/**
	 * Starts the reset code countdown: shows the bar, shows the reset code button with its
	 * background removed, hides the prompt button, sets progress to 0 and starts startProgress on
	 * its own thread. hideProgress restores the button and prompt button visibility.
	 */
	final void Progress() {
		// A determinate bar is needed so the progress set below and by startProgress is drawn as a
		// level.
		progressBar.setIndeterminate(false);
		progressBar.setVisibility(View.VISIBLE);
		resetValidateCodeButton.setBackgroundResource(0);
		
		resetValidateCodeButton.setVisibility(View.VISIBLE);
		resetValidateCodePromptButton.setVisibility(View.GONE);
		
		progressBar.setProgress(0);
		new Thread(new startProgress(this)).start();
	}

	/**
	 * Looks the four reset fields up again by the same ids reflushReset used, then checks them in
	 * order: login name, 11-character mobile number, 6-character code, 4-character validate code.
	 * Only the first failure is reported.
	 */
	final void checkResetInput() {

		loginNameEdit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier("id",
				"etresetPassword_LoginName"));
		mobileNumberEdit = (EditText) findViewById(ResourceUtil.getInstance()
				.getIdentifier("id", "etresetPassword_mobileNumber"));
		mobileMacEdit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "etresetPassword_mobileMac"));
		validateCodeEdit = (EditText) findViewById(ResourceUtil.getInstance().getIdentifier(
				"id", "etresetPassword_validateCode"));
		
		// The trimmed login name is kept in the loginName field; it is not passed to ResetSubmit.
		loginName = loginNameEdit.getEditableText().toString().trim();
		String loginmobileNumber = mobileNumberEdit.getEditableText()
				.toString().trim();
		String loginMobileMac = mobileMacEdit.getEditableText().toString()
				.trim();
		String loginValidateCode = validateCodeEdit.getEditableText()
				.toString().trim();

		InputValidator inputValidator = new InputValidator();

		// The length check uses the untrimmed length of the field, while the other three checks
		// use the trimmed text.
		if (inputValidator.isLengthInvalid(loginNameEdit.length())) {

			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_LoginName").intValue()));
			// A duration of 1 is Toast.LENGTH_LONG, which overrides the short duration the toast
			// was created with.
			toast.setDuration(1);
			toast.show();
			loginNameEdit.requestFocus();
		} else if (loginmobileNumber.length() != 11) {
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_mobileNumber").intValue()));
			toast.setDuration(1);
			toast.show();
			mobileNumberEdit.requestFocus();
		} else if (loginMobileMac.length() != 6) {
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_mobileMac").intValue()));
			toast.setDuration(1);
			toast.show();
			mobileMacEdit.requestFocus();
		} else if (loginValidateCode.length() != 4) {
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_ValidateCode").intValue()));
			toast.setDuration(1);
			toast.show();
			validateCodeEdit.requestFocus();
		} else {
			// The non-cancelable loading dialog is shown before the thread starts, so the user
			// cannot act on the page while the request runs.
			showdialog();
			ResetSubmit resetSubmit = new ResetSubmit(this, loginmobileNumber,
					loginMobileMac, loginValidateCode);
			new Thread(resetSubmit).start();
		}
	}

	/**
	 * Validates the second reset step in order: security answer length, new password length,
	 * confirmation not empty, and new and confirmation equal; on success starts Resetpassword with
	 * the answer only.
	 */
	final void checkNowUpload() {

		String secureAnswer = secureAnswerEdit.getEditableText().toString()
				.trim();
		// Both passwords are encoded from their key lists before any check runs; the field text is
		// used only for the length and emptiness checks.
		String newPassword = listEncoder.encode(newPasswordKeys);

		String confirmPassword = listEncoder.encode(confirmPasswordKeys);

		InputValidator inputValidator = new InputValidator();

		if (inputValidator.isAnswerLengthInvalid(secureAnswer.length())) {
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_secureAnswer").intValue()));
			toast.setDuration(1);
			toast.show();
			secureAnswerEdit.requestFocus();
		} else if (inputValidator.isLengthInvalid((newPasswordEdit.getEditableText()
				.toString().trim().length()))) {

			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_newPassword").intValue()));
			toast.setDuration(1);
			toast.show();
			newPasswordEdit.requestFocus();
		} else if (confirmPasswordEdit.getEditableText().toString()
				.trim().length() == 0) {

			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_surePassword").intValue()));
			toast.setDuration(1);
			toast.show();
			confirmPasswordEdit.requestFocus();
		} else if (!newPassword.equals(confirmPassword)) {
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_surePassword2").intValue()));
			toast.setDuration(1);
			toast.show();
			confirmPasswordEdit.requestFocus();
		} else {
			showdialog();
			Resetpassword resetStepTwo = new Resetpassword(this, secureAnswer);
			new Thread(resetStepTwo).start();
		}
	}

	/**
	 * Validates the change-password page: old password length, new password length, confirmation
	 * not empty, new and confirmation equal, then a 6-character code. Only the code is passed to
	 * ChangePassword.
	 */
	final void checkChangeUpload() {
		// As written, oldPassword holds the encoding of changeNewPasswordKeys and confirmOld that
		// of changeConfirmPasswordKeys; these are the two values compared below.
		String oldPassword = listEncoder.encode(changeNewPasswordKeys);
		String confirmOld = listEncoder.encode(changeConfirmPasswordKeys);

		String passwordMobileMac = changeMobileMacEdit.getEditableText()
				.toString().trim();
		InputValidator inputValidator = new InputValidator();
		if (inputValidator
				.isLengthInvalid((oldPasswordEdit.getEditableText().toString().trim()
						.length()))) {
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_oldpasswordError").intValue()));
			toast.setDuration(1);
			toast.show();
			oldPasswordEdit.requestFocus();
		} else if (inputValidator.isLengthInvalid(newPasswordEdit2.getEditableText()
				.toString().trim().length())) {

			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_newPassword").intValue()));
			toast.setDuration(1);
			toast.show();
			newPasswordEdit2.requestFocus();
		} else if (okPasswordEdit.getEditableText().toString()
				.trim().length() == 0) {
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_surePassword").intValue()));
			toast.setDuration(1);
			toast.show();
			okPasswordEdit.requestFocus();
		} else if (!oldPassword.equals(confirmOld)) {
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_surePassword2").intValue()));
			toast.setDuration(1);
			toast.show();
			okPasswordEdit.requestFocus();
		} else if (passwordMobileMac.length() != 6) {
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_mobileMac").intValue()));
			toast.setDuration(1);
			toast.show();
			changeMobileMacEdit.requestFocus();
		} else {
			showdialog();
			ChangePassword changePassword = new ChangePassword(this,
					passwordMobileMac);
			new Thread(changePassword).start();
		}
	}

	/**
	 * Validates the change-phone page: password length, original number equal to the stored one,
	 * new number different from it, new number 11 characters, then a 6-character code. ChangePhone
	 * is given only the activity.
	 */
	final void checkPhoneUpload() {

		// Unlike the other pages, these phone-page values are compared without trimming, so spaces
		// count toward lengths and equality.
		String yanZheng = yanZhengEdit.getText().toString();

		if (new InputValidator()
				.isLengthInvalid((cellPasswordEdit.getEditableText().toString().trim()
						.length()))) {
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_Password").intValue()));
			toast.setDuration(1);
			toast.show();

			// The field is made focusable before requesting focus, since requestFocus has no
			// effect on a view that cannot take focus.
			cellPasswordEdit.setFocusable(true);

			cellPasswordEdit.requestFocus();
		} else if (!originalMobileEdit.getText().toString()
				.equals(AppState.userInfo.getMobileNumber())) {
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_oldNumberError").intValue()));
			toast.setDuration(1);
			toast.show();
			originalMobileEdit.requestFocus();
		} else if (newMobileEdit.getText().toString()
				.equals(AppState.userInfo.getMobileNumber())) {
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_nosamenumber").intValue()));
			toast.setDuration(1);
			toast.show();
			newMobileEdit.requestFocus();
		} else if (newMobileEdit.getText().toString()
				.length() != 11) {
			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_newNumber").intValue()));
			toast.setDuration(1);
			toast.show();
			newMobileEdit.requestFocus();
		} else if (yanZheng.length() != 6) {

			toast.cancel();
			toast.setText(getResources().getText(
					ResourceUtil.getInstance().getIdentifier("string",
							"unionpay_prompt_mobileMac").intValue()));
			toast.setDuration(1);
			toast.show();
			yanZhengEdit.requestFocus();
		} else {
			showdialog();
			ChangePhone changePhone = new ChangePhone(this);
			new Thread(changePhone).start();
		}
	}

	/**
	 * Builds a non-cancelable dialog and keeps it in alertDialog; each call replaces that
	 * reference with the new dialog.
	 */
	private void showdialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();

		// The loading layout is set after show(), because AlertDialog installs its own content
		// when it is first shown and this call replaces it.
		alertDialog.getWindow().setContentView(
				ResourceUtil.getInstance()
						.getIdentifier("layout", "unionpay_loadingdalog").intValue());
	}

	/**
	 * Hides the progress bar and the reset code button and shows the prompt button instead; the
	 * reverse of Progress.
	 */
	final void hideProgress() {
		progressBar.setVisibility(View.GONE);
		resetValidateCodePromptButton.setVisibility(View.VISIBLE);
		resetValidateCodeButton.setVisibility(View.GONE);
	}

	/**
	 * Shows a dialog titled with the given message, with the unionpay_prompt_repeatlogin text as
	 * body and a single confirm button. The username and password go only to
	 * RepeatLoginDialogListener, together with this activity and the given activity.
	 */
	public void showRepeatLoginDialog(String message, Activity activity,
			String username, String password) {
		AlertDialog dialogBuilder = new AlertDialog.Builder(activity)
				.create();
		dialogBuilder.setTitle(message);
		dialogBuilder
				.setMessage(activity.getResources().getText(
						ResourceUtil.getInstance().getIdentifier("string",
								"unionpay_prompt_repeatlogin").intValue()));

		RepeatLoginDialogListener dialogListener = new RepeatLoginDialogListener(
				this, activity, username, password);
		dialogBuilder.setButton(
				activity.getResources().getText(
						ResourceUtil.getInstance().getIdentifier("string", "unionpay_prompt_sure")
								.intValue()), dialogListener);
		dialogBuilder.show();
	}

	/**
	 * Also created at construction, so both handlers exist before onCreate.
	 */
	Handler resetHandler = new ResetHandler(this);

	/**
	 * Order matters: the layout must be set before any findViewById, and the toast must exist
	 * before any check method runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getInstance()
				.getIdentifier("layout", "unionpay_second").intValue());
		ActivityRegistry.activities.add(this);
		flipper = new ViewFlipper(getApplicationContext());
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		reflushListener();
		reflushReset();

	}

	/**
	 * Clears the shared manageUserState flag when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		AppState.manageUserState = 0;
		super.onDestroy();
	}

	/**
	 * An IllegalArgumentException thrown while detaching is caught here; the flipper is stopped
	 * instead of the exception crashing the app.
	 */
	@Override
	public void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			flipper.stopFlipping();
		}
	}

	/**
	 * Only the first Back event is handled. Pages 0 to 2 return to MainActivity with returnToMain
	 * set. Pages 3 and 4 branch on forgetType: "forget" sets it to "return_tran" and goes to
	 * MainActivity; any other value is cleared and leads to ManageLoginActivity. Only page 3 with
	 * "loginforget" forwards the "result" and "sign" extras. The method returns true for every
	 * key, so Back never reaches the default handler and does not finish this activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			if (count == 0) {
				AppState.returnToMain = true;
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
			} else if (count == 1) {
				AppState.returnToMain = true;
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
			} else if (count == 2) {
				AppState.returnToMain = true;
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
			} else if (count == 3) {
				if("forget".equals(AppState.forgetType)){
					AppState.forgetType = "return_tran";
					Intent intent = new Intent();
					intent.setClass(this, MainActivity.class);
					startActivity(intent);
					count = 0;
				}else if("loginforget".equals(AppState.forgetType)){
					AppState.forgetType = "";
					count = 0;
					Intent intent = new Intent(this, ManageLoginActivity.class);
					intent.putExtra("op", "");
					intent.putExtra("result", xml);
					intent.putExtra("sign", signature);
					startActivity(intent);
				}else{
					AppState.forgetType = "";
					count = 0;
					Intent intent = new Intent(this, ManageLoginActivity.class);
					startActivity(intent);
				}
				
			} else if (count == 4) {
				if("forget".equals(AppState.forgetType)){
					AppState.forgetType = "return_tran";
					Intent intent = new Intent();
					intent.setClass(this, MainActivity.class);
					startActivity(intent);
					count = 0;
				}else if("loginforget".equals(AppState.forgetType)){
					AppState.forgetType = "";
					count = 0;
					Intent intent = new Intent(this, ManageLoginActivity.class);
					startActivity(intent);
				}else{
					AppState.forgetType = "";
					count = 0;
					Intent intent = new Intent(this, ManageLoginActivity.class);
					startActivity(intent);
				}
				
			}

		}

		return true;
	}

	/**
	 * Saves the current page so onStart and onResume can restore it, and marks this screen as the
	 * current page.
	 */
	@Override
	protected void onPause() {
		AppState.manageUserPage = count;
		AppState.currentPage = "manageuser";
		AppState.pendingResult = "";
		super.onPause();
	}

	/**
	 * Runs on every return to the screen. Each time it creates a new BankCardInfo, reloads the
	 * intent extras, and restores count before choosing which child to show.
	 */
	@Override
	protected void onResume() {
		bankCardInfo = new BankCardInfo();
		AppState.currentPage = "";

		Intent intent = this.getIntent();
		xml = intent.getStringExtra("result");
		signature = intent.getStringExtra("sign");

		count = AppState.manageUserPage;

		// The profile pages are chosen when AppState.currentOp equals the unionpay_op_user string;
		// otherwise the forget types are checked before the saved page.
		if (this
				.getResources()
				.getText(
						ResourceUtil.getInstance().getIdentifier("string", "unionpay_op_user")
								.intValue()).equals(AppState.currentOp)) {

			// Page 0 goes through diffHomeInfo, which also resets the shared login state and
			// clears the reset fields.
			if (count == 0) {
				flipper.setDisplayedChild(0);
				count = 0;
				diffHomeInfo();
			} else if (count == 1) {
				TextView welcomeP = (TextView) findViewById(ResourceUtil.getInstance()
						.getIdentifier("id", "WelcomeP"));
				welcomeP.setText(this
						.getResources()
						.getText(
								ResourceUtil.getInstance().getIdentifier("string",
										"unionpay_prompt_weicomehint")
										.intValue()) + AppState.userInfo.getWelcomeText());
				// Same masking as in diffHomeInfo. It needs a number of at least three characters,
				// and it is skipped when the number is empty.
				if (!"".equals(AppState.userInfo.getMobileNumber())) {
					pswdNumberText.setText(AppState.userInfo.getMobileNumber().substring(0, 3)
							+ getResources().getText(
									ResourceUtil.getInstance().getIdentifier("string",
											"unionpay_prompt_shield").intValue())
							+ AppState.userInfo.getMobileNumber().substring(
									AppState.userInfo.getMobileNumber().length() - 3));
				}

				flipper.setDisplayedChild(1);
				count = 1;
			} else if (count == 2) {
				// reshresCode masks the stored number, so it runs only when a number exists; child
				// 2 is shown either way.
				if ("".equals(AppState.userInfo.getMobileNumber())) {
					flipper.setDisplayedChild(2);
					count = 2;
				} else {
					reshresCode();
					flipper.setDisplayedChild(2);
					count = 2;
				}
			}
		} else {
			// Both forget types open child 3 and start the countdown through Progress, whatever
			// count was saved.
			if ("forget".equals(AppState.forgetType)) {
				
					flipper.setDisplayedChild(3);
					count = 3;
					Progress();
					
					resettemp = true;
			} else if ("loginforget".equals(AppState.forgetType)) {
					flipper.setDisplayedChild(3);
					count = 3;
				
					Progress();
					
					resettemp = true;
			} else if (count == 0) {
				flipper.setDisplayedChild(0);
				count = 0;
				diffHomeInfo();
			} else if (count == 1) {
				TextView welcomeP = (TextView) findViewById(ResourceUtil.getInstance()
						.getIdentifier("id", "WelcomeP"));
				welcomeP.setText(this
						.getResources()
						.getText(
								ResourceUtil.getInstance().getIdentifier("string",
										"unionpay_prompt_weicomehint")
										.intValue()) + AppState.userInfo.getWelcomeText());
				// Same masking as in diffHomeInfo, skipped when the number is empty.
				if (!"".equals(AppState.userInfo.getMobileNumber())) {
					pswdNumberText.setText(AppState.userInfo.getMobileNumber().substring(0, 3)
							+ getResources().getText(
									ResourceUtil.getInstance().getIdentifier("string",
											"unionpay_prompt_shield").intValue())
							+ AppState.userInfo.getMobileNumber().substring(
									AppState.userInfo.getMobileNumber().length() - 3));
				}

				flipper.setDisplayedChild(1);
				count = 1;
			} else if (count == 2) {
				if ("".equals(AppState.userInfo.getMobileNumber())) {
					flipper.setDisplayedChild(2);
					count = 2;
				} else {
					reshresCode();
					flipper.setDisplayedChild(2);
					count = 2;
				}
			}
		}

		super.onResume();
	}

	/**
	 * onStart runs before onResume, so count holds the saved page even before onResume reads it
	 * again.
	 */
	@Override
	protected void onStart() {
		count = AppState.manageUserPage;
		super.onStart();
	}

}
