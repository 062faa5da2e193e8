/*
 * Runs a bank card management screen whose pages are all children of one ViewFlipper: page 0,
 * where the card list is loaded; the debit (1) and credit (2) binding forms; a query password page
 * (3); a card detail page (4); a query result page (5); a bind result page (6); and page 7. The
 * field currentPage mirrors the displayed child. It is written to AppState.cardPage on pause and
 * read back on start and resume to pick the page again. Card data passes between pages through
 * AppState fields kept encrypted, which ResourceUtil decrypts on every read. Network work runs off
 * the UI thread after showLoading, and results come back as message codes sent to the handler.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.unionpay.mobilepay.mpos.http.CryptoUtil;
import com.unionpay.mobilepay.mpos.json.JsonMapper;
import com.unionpay.mobilepay.mpos.util.ResourceUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Each instance adds itself to ActivityRegistry.activities in onCreate. The adapter, handler and
 * list click listener are created before onCreate, at field initialization.
 */
public class ManageCardActivity extends Activity implements com.unionpay.mobilepay.mpos.Const.ActivityRegistry {
	/**
	 * Indexes 0 to 7 are used. Every page change in this class calls setDisplayedChild and assigns
	 * the same number to currentPage, and the two must be kept in step, because onPause saves
	 * currentPage and not the flipper's own index.
	 */
	ViewFlipper cardFlipper;
	TextView debitLoginNameText, creditLoginNameText;
	EditText debitCardNumEdit, creditCardNumEdit;
	EditText debitPasswordEdit, debitMobileEdit, debitMobileMacEdit;
	EditText creditCvn2Edit, creditMobileEdit, creditMobileMacEdit;

	Button debitCardNumDelButton,debitMobileDelButton, debitInsertButton,
			debitNoCardInsertButton, debitObtainButton, debitSureButton,
			debitCancelButton, debitReturnButton;
	Button creditCardNumDelButton,creditMobileDelButton, creditValidityMonthButton,
			creditValidityYearButton, creditMobileMacObtainButton,
			creditSureButton, creditCancelButton, creditReturnButton;
	Button bindReturnListButton, bindContinueButton, bindResultReturnButton;
	Button panDeleteButton, defaultPanSetButton, queryBalanceButton,
			queryBankCardInfoButton;
	Button queryReturnButton, queryResultReturnButton, selectInfoReturnButton;
	Button noCardReturnButton, bankCardListReturnButton;
	
	LinearLayout debitCardNumLayout, debitPasswordLayout, debitMobileLayout,
			debitMobileMacLayout;
	LinearLayout creditCardNumLayout, creditCvn2Layout, creditMobileLayout,
			creditMobileMacLayout;
	LinearLayout queryPanPwdLayout;
	
	CheckBox debitDefaultCheck, creditDefaultCheck;
	
	TextView friendPromptText, extraText;
	TextView bankCardResultText, bindCardTypeText, bindCardNumberText, bindMobileText;
	TextView panBankText, cardTypeText, panText;
	TextView queryResultText, queryReasonText, queryPanNumText;
	EditText queryPanPwdEdit;
	
	/**
	 * submitCreditCard checks cvnList: whatever cipherHelper.join builds from it must be exactly
	 * three characters long, or the CVN2 prompt is shown. The debit and query password checks read
	 * their EditText text instead of these lists.
	 */
	List passwordList=new ArrayList();
	List cvnList=new ArrayList();
	List queryPasswordList=new ArrayList();
	/**
	 * Set to a new empty list on every onResume and returned unchanged by queryBankBindList; the
	 * parsed list result reaches the handler in a message rather than through this field.
	 */
	List bankBindList;
	ListView bankCardList;
	
	/**
	 * Every showLoading call replaces this reference. The network methods dismiss whatever dialog
	 * the field holds at that moment, so showLoading has to run before they are reached.
	 */
	AlertDialog loadingDialog;
	com.unionpay.mobilepay.mpos.Const.CipherHelper cipherHelper = new com.unionpay.mobilepay.mpos.Const.CipherHelper();
	/**
	 * Created once in onCreate and reused. Each prompt cancels it, sets new text and shows it
	 * again, so a newer message replaces the one on screen rather than waiting behind it.
	 */
	Toast toast;
	JsonMapper jsonMapper;
	
	/**
	 * Page number saved to AppState.cardPage in onPause. onStart and onResume use it to decide
	 * which page to rebuild and whether to reload the list.
	 */
	int currentPage;
	/**
	 * A value of -1 makes the month or year picker open with no item checked; any other value is
	 * passed as the preselected index into the picker's item array.
	 */
	int yearIndex = -1, monthIndex = -1;
	
	/**
	 * resultData is sent as the result extra when back leaves an addcard flow. cardPrefix and
	 * cardSuffix are joined into the extra message string of a credit bind.
	 */
	String inputValue, cardSuffix, cardPrefix, inputTitle, inputType,
			inputText = "", resultData = "", formData = "";
	
	/**
	 * Both must be true before submitCreditCard gets past its validity checks. clearInputFields
	 * blanks the button texts but leaves these flags and the two indexes as they are.
	 */
	Boolean validityMonthSet = false, validityYearSet = false;
	/**
	 * Replaced by a new empty instance on every onResume.
	 */
	com.unionpay.mobilepay.mpos.Const.BankCardInfo bankCardInfo;

	/**
	 * These three are built during field initialization and handed this activity, before onCreate
	 * has run setContentView, so no view of the activity exists when their constructors run.
	 */
	BaseAdapter adapter = (new BankCardListAdapter(this));
	Handler handler = (new ManageCardHandler(
					this));
	ListView.OnItemClickListener itemClickListener  =
			(new BankCardItemClickListener(
					this));
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout id is looked up by name at run time, so a renamed layout resource fails here
		// rather than at compile time.
		setContentView(ResourceUtil
				.getInstance()
				.getResourceId("layout", "unionpay_third").intValue());
		// Registers the activity in the shared static list.
		com.unionpay.mobilepay.mpos.Const.ActivityRegistry.activities
				.add(this);
		// The empty text is replaced before every show; the same Toast object serves every prompt
		// on this screen.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// Must follow setContentView, because findViewById finds nothing until the layout has been
		// inflated.
		initViews();
	}

	/**
	 * Finds every view by resource name through ResourceUtil and attaches listeners. Where one
	 * field gets several helpers, the order of calls matters: a view keeps a single focus
	 * listener, so a later setOnFocusChangeListener replaces an earlier one, while text watchers
	 * add up.
	 */
	private void initViews() {
		cardFlipper = (ViewFlipper) findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "card_flipper"));

		RadioGroup debitRadioGroup = (RadioGroup) findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "rgbindBankCard_Debit"));
		final RadioButton radioButtonCD = (RadioButton) findViewById(ResourceUtil
				.getInstance().getResourceId("id", "rbcardDebit_debit"));
		final RadioButton radioButtonCC = (RadioButton) findViewById(ResourceUtil
				.getInstance().getResourceId("id", "rbcardCredit_debit"));
		// The debit form's radio group listener is given both of its radio buttons, so it can act
		// on whichever card type gets checked.
		debitRadioGroup
				.setOnCheckedChangeListener(new DebitTypeChangeListener(this, radioButtonCC, radioButtonCD));
		
		RadioGroup creditRadioGroup = (RadioGroup) findViewById(ResourceUtil
				.getInstance().getResourceId("id", "rgbindBankCard_Credit"));
		final RadioButton radioButtonDD = (RadioButton) findViewById(ResourceUtil
				.getInstance().getResourceId("id", "rbcardDebit_credit"));
		final RadioButton radioButtonDC = (RadioButton) findViewById(ResourceUtil
				.getInstance().getResourceId("id", "rbcardCredit_credit"));
		// The credit form has its own radio group with its own pair of buttons, and its listener
		// is built the same way as the debit one.
		creditRadioGroup
				.setOnCheckedChangeListener(new CreditTypeChangeListener(this, radioButtonDD, radioButtonDC));
		
		debitInsertButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id", "btnbindBankCard_insert"));
		debitNoCardInsertButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id", "btnbindBankCard_nocard_insert"));
		// Each button gets a separate ManageCardClickListener bound to this activity.
		debitNoCardInsertButton.setOnClickListener(new ManageCardClickListener(this));
		friendPromptText = (TextView) findViewById(ResourceUtil.getInstance().getResourceId("id", "tvbankListfriendprompt"));
		debitInsertButton.setOnClickListener(new ManageCardClickListener(this));

		// 不带卡借记卡
		debitLoginNameText = (TextView) findViewById(ResourceUtil.getInstance().getResourceId("id", "tvbindBankCardDebit_loginName_edit"));
		debitCardNumEdit = (EditText) findViewById(ResourceUtil.getInstance().getResourceId("id", "etbindbankcarddebit_cardNum"));
		// The format watcher is attached first, so it runs before the clear-button watcher and
		// DebitCardNumberWatcher on every change of this field.
		watchText(debitCardNumEdit);
		debitCardNumLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getResourceId("id", "layoutbindbankcarddebit_cardNum"));
		setupFocusHighlight(debitCardNumEdit, debitCardNumLayout);
		debitCardNumDelButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id", "btnbindbankcarddebit_cardNumber_del"));
		// setupClearButton installs a focus listener that replaces the EditFocusListener set just
		// above, and the layout is passed to it as well. This field ends with three text watchers:
		// the format watcher, the clear-button watcher and DebitCardNumberWatcher.
		setupClearButton(debitCardNumEdit, debitCardNumDelButton, debitCardNumLayout);
		debitCardNumEdit.setOnEditorActionListener(new DebitCardNumberActionListener(this));
		debitCardNumEdit.addTextChangedListener(new DebitCardNumberWatcher(this));
		debitPasswordEdit = (EditText) findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "etbindbankcarddebit_bankPassword"));
		debitPasswordLayout = (LinearLayout) findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "layoutbindbankcarddebit_bankPassword"));
		setupFocusHighlight(debitPasswordEdit, debitPasswordLayout);
		// Touches on this field go to DebitPasswordTouchListener. submitDebitCard still checks the
		// field's own text for six characters.
		debitPasswordEdit.setOnTouchListener(new DebitPasswordTouchListener(this));

		debitMobileEdit = (EditText) findViewById(ResourceUtil.getInstance().getResourceId("id", "etbindbankcarddebit_mobileNumber"));
		debitMobileLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getResourceId(
						"id", "layoutbindbankcarddebit_mobileNumber"));
		setupFocusHighlight(debitMobileEdit, debitMobileLayout);
		debitMobileDelButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId(
				"id", "btnbindbankcarddebit_mobileNumber_del"));
		// The same replacement happens for the mobile field: the clear-button focus listener
		// overrides the highlight listener set on the line above.
		setupClearButton(debitMobileEdit, debitMobileDelButton, debitMobileLayout);
		debitObtainButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId(
				"id", "btnbindbankcarddebit_obtain"));
		debitMobileMacEdit = (EditText) findViewById(ResourceUtil.getInstance().getResourceId("id", "etbindbankcarddebit_mobileMac"));
		debitMobileMacLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getResourceId(
						"id", "layoutbindbankcarddebit_mobileMac"));
		// The mobileMac field gets only the highlight listener, with no clear button and no
		// watcher.
		setupFocusHighlight(debitMobileMacEdit, debitMobileMacLayout);

		debitSureButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id", "btnbindBankCardDebit_sure"));
		debitCancelButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id", "btnbindBankCardDebit_cancle"));
		debitDefaultCheck = (CheckBox) findViewById(ResourceUtil.getInstance().getResourceId("id", "cbdefaultBankCard_Debit"));
		debitSureButton.setOnClickListener(new ManageCardClickListener(this));
		debitCancelButton.setOnClickListener(new ManageCardClickListener(this));
		// The obtain button shares the form's click handling with the confirm and cancel buttons.
		debitObtainButton.setOnClickListener(new ManageCardClickListener(this));

		// 不带卡绑定贷记卡
		creditLoginNameText = (TextView) findViewById(ResourceUtil.getInstance().getResourceId(
				"id", "tvbindBankCardCredit_loginName_edit"));
		creditCardNumEdit = (EditText) findViewById(ResourceUtil.getInstance().getResourceId(
				"id", "etbindBankCardCredit_cardNumber"));
		creditCardNumLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getResourceId(
						"id", "layoutbindBankCardCredit_cardNumber"));
		setupFocusHighlight(creditCardNumEdit,creditCardNumLayout);
		creditCardNumEdit.setOnEditorActionListener(new CreditCardNumberActionListener(this));
		// The credit card number gets the format watcher after its editor action listener. Unlike
		// the debit field, it has no extra card-number watcher.
		watchText(creditCardNumEdit);
		creditCardNumDelButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id", "btnbindBankCardCredit_cardNumber_del"));
		// Here too the clear-button focus listener replaces the highlight listener set a few lines
		// earlier.
		setupClearButton(creditCardNumEdit, creditCardNumDelButton, creditCardNumLayout);
		creditValidityMonthButton = (Button) findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "btnbindBankCardCredit_validityMonth"));
		creditValidityYearButton = (Button) findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "btnbindBankCardCredit_validityYear"));
		// Month and year are chosen through buttons, not typed. clearInputFields blanks these
		// button texts.
		creditValidityMonthButton.setOnClickListener(new ManageCardClickListener(this));
		creditValidityYearButton.setOnClickListener(new ManageCardClickListener(this));
		creditCvn2Edit = (EditText) findViewById(ResourceUtil.getInstance().getResourceId("id", "etbindBankCardCredit_CVN2"));
		creditCvn2Layout = (LinearLayout) findViewById(ResourceUtil.getInstance().getResourceId("id","layoutbindBankCardCredit_CVN2"));
		setupFocusHighlight(creditCvn2Edit,creditCvn2Layout);
		// Touches on the CVN2 field go to CreditCvn2TouchListener, and the CVN2 check in
		// submitCreditCard reads cvnList, not this field's text.
		creditCvn2Edit.setOnTouchListener(new CreditCvn2TouchListener(this));
		creditMobileEdit = (EditText) findViewById(ResourceUtil.getInstance().getResourceId("id", "etbindBankCardCredit_mobileNumber"));
		creditMobileLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getResourceId("id", "layoutbindBankCardCredit_mobileNumber"));
		setupFocusHighlight(creditMobileEdit, creditMobileLayout);
		creditMobileDelButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id", "bthbindBankCardCredit_mobileNumber_del"));
		setupClearButton(creditMobileEdit, creditMobileDelButton, creditMobileLayout);
		creditMobileMacEdit = (EditText) findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "etbindBankCardCredit_mobileMac"));
		creditMobileMacLayout = (LinearLayout) findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "layoutbindBankCardCredit_mobileMac"));
		setupFocusHighlight(creditMobileMacEdit, creditMobileMacLayout);
		creditMobileMacObtainButton = (Button) findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "btnbindBankCardCredit_mobileMac_obtain"));
		creditDefaultCheck = (CheckBox) findViewById(ResourceUtil.getInstance().getResourceId("id", "cbdefaultBankCard_Credit"));
		creditSureButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id", "btnbindBankCardCredit_sure"));
		creditCancelButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id", "btnbindBankCardCredit_cancle"));
		creditSureButton.setOnClickListener(new ManageCardClickListener(this));
		creditCancelButton.setOnClickListener(new ManageCardClickListener(this));
		creditMobileMacObtainButton.setOnClickListener(new ManageCardClickListener(this));

		// 绑卡结果页面
		bankCardResultText = (TextView) findViewById(ResourceUtil.getInstance().getResourceId("id","tvBankCardResult"));
		// Filled by showBindCardResult with the card type, the masked number and the masked
		// mobile, or emptied on failure.
		bindCardTypeText = (TextView) findViewById(ResourceUtil.getInstance().getResourceId("id","tvBindBankCard_cardType"));
		bindCardNumberText = (TextView) findViewById(ResourceUtil.getInstance().getResourceId("id", "tvBindBankCard_cardNumber"));
		bindMobileText = (TextView) findViewById(ResourceUtil.getInstance().getResourceId("id","tvBindBankCard_mobileNumber"));

		bindReturnListButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id", "btnBindBankCard_returnList"));
		bindContinueButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id","btnBindBankCard_continue"));
		// On the bind result page, the text of bindReturnListButton is switched by
		// showBindCardResult between the back-to-pay and back-to-list labels.
		bindReturnListButton.setOnClickListener(new ManageCardClickListener(this));
		bindContinueButton.setOnClickListener(new ManageCardClickListener(this));

		// 银行卡信息页面
		panBankText = (TextView) findViewById(ResourceUtil.getInstance().getResourceId("id","tvselectBankCardInfo_panBank"));
		cardTypeText = (TextView) findViewById(ResourceUtil.getInstance().getResourceId("id","tvSelectBankCardInfo_cardType"));
		panText = (TextView) findViewById(ResourceUtil.getInstance().getResourceId("id",	"tvSelectBankCardInfo_pan"));

		panDeleteButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id", "btnSelectBankCardInfo_panDelete"));
		defaultPanSetButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id","btnSelectBankCardInfo_defaultPanSet"));
		queryBankCardInfoButton = (Button) findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "btnSelectBankCardInfo_queryBankCardInfo"));
		// Delete, set-default and balance query actions on the detail page all go through
		// ManageCardClickListener.
		panDeleteButton.setOnClickListener(new ManageCardClickListener(this));
		defaultPanSetButton.setOnClickListener(new ManageCardClickListener(this));
		queryBankCardInfoButton.setOnClickListener(new ManageCardClickListener(this));

		// 绑卡查询输入密码页面
		queryReturnButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id","btnquerybankcardinfo_return"));
		queryResultText = (TextView) findViewById(ResourceUtil.getInstance().getResourceId("id","tvQueryBankCardInfo_result"));
		queryReasonText = (TextView) findViewById(ResourceUtil.getInstance().getResourceId("id",	"tvQueryBankCardInfo_result_reason"));

		queryReturnButton.setOnClickListener(new ManageCardClickListener(this));
		// Shows the masked number of the selected card, filled when onResume restores page 3.
		queryPanNumText = (TextView) findViewById(ResourceUtil.getInstance().getResourceId("id","tvQueryBankCardInfo_panNum_edit"));
		queryPanPwdEdit = (EditText) findViewById(ResourceUtil.getInstance().getResourceId("id","etQueryBankCardInfo_panPwd"));
		queryPanPwdLayout = (LinearLayout) findViewById(ResourceUtil.getInstance()
				.getResourceId("id", "layoutQueryBankCardInfo_panPwd"));
		setupFocusHighlight(queryPanPwdEdit, queryPanPwdLayout);
		// Touches on the query password field go to QueryPasswordTouchListener; checkQueryPassword
		// validates the field's text.
		queryPanPwdEdit.setOnTouchListener(new QueryPasswordTouchListener(this));
		queryBalanceButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id","btnQueryBankCardInfo_balanceSelect"));
		queryBalanceButton.setOnClickListener(new ManageCardClickListener(this));

		queryResultReturnButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id","btnquerybankcardinfo_result_return"));
		queryReturnButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id","btnquerybankcardinfo_return"));
		noCardReturnButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id","btnbankcardlist_nocard_return"));
		bankCardListReturnButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id","btnbankcardlist_return"));
		creditReturnButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id","btnbindbankcardcredit_return"));
		debitReturnButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id","btnbindbankcarddebit_return"));
		bindResultReturnButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id","btnbindbankcard_result_return"));
		selectInfoReturnButton = (Button) findViewById(ResourceUtil.getInstance().getResourceId("id","btnselectbankcardinfo_return"));

		// Every page's return button, plus the four delete buttons below, is routed through its
		// own ManageCardClickListener.
		queryResultReturnButton.setOnClickListener(new ManageCardClickListener(this));
		queryReturnButton.setOnClickListener(new ManageCardClickListener(this));
		noCardReturnButton.setOnClickListener(new ManageCardClickListener(this));
		bankCardListReturnButton.setOnClickListener(new ManageCardClickListener(this));
		creditReturnButton.setOnClickListener(new ManageCardClickListener(this));
		debitReturnButton.setOnClickListener(new ManageCardClickListener(this));
		bindResultReturnButton.setOnClickListener(new ManageCardClickListener(this));
		selectInfoReturnButton.setOnClickListener(new ManageCardClickListener(this));
		creditCardNumDelButton.setOnClickListener(new ManageCardClickListener(this));
		creditMobileDelButton.setOnClickListener(new ManageCardClickListener(this));
		debitCardNumDelButton.setOnClickListener(new ManageCardClickListener(this));
		debitMobileDelButton.setOnClickListener(new ManageCardClickListener(this));
	}

	@Override
	protected void onStart() {
		// Reads the saved page before super.onStart, so it is in place when onResume picks the
		// page to show.
		currentPage = com.unionpay.mobilepay.mpos.Const.AppState.cardPage;
		super.onStart();
	}

	/**
	 * Adds a CardNumberFormatWatcher to the field. The formatter is given the field itself, so it
	 * can act on the same EditText it watches.
	 */
	private void watchText(EditText t) {
		t.addTextChangedListener(new CardNumberFormatWatcher(this, t));
	}
	
	/**
	 * Adds a focus listener and a text watcher that both control the clear button. The focus
	 * listener replaces any focus listener set earlier on the same field.
	 */
	private void setupClearButton(final EditText editText,
			final Button clearButton, final LinearLayout layout) {
		editText.setOnFocusChangeListener(new ClearButtonFocusListener(this, layout, clearButton, editText));
		editText.addTextChangedListener(new ClearButtonTextWatcher(this, clearButton, editText));
	}

	/**
	 * Sets the listener that changes the surrounding layout on focus. A later setupClearButton on
	 * the same field overrides it.
	 */
	private void setupFocusHighlight(final EditText editText,
			final LinearLayout layout) {
		editText.setOnFocusChangeListener(new EditFocusListener(this, layout));
	}

	/**
	 * Builds the dialog on the given activity rather than this one, with a single confirm button.
	 * RepeatLoginClickListener is given both this activity and that context.
	 */
	void showRepeatLoginDialog(String title, final Activity context) {

		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog
				.setMessage(context
						.getResources()
						.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_repeatlogin").intValue()));
		RepeatLoginClickListener buttonListener = new RepeatLoginClickListener(this, context);
		alertDialog.setButton(context.getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_sure").intValue()),buttonListener);
		alertDialog.show();

	}
	
	/**
	 * Starts CardRequestTask on a new thread with the encoded string, the type and the button.
	 * Nothing waits for the thread to finish.
	 */
	void startWorker(final String b64Cinabox,String key,final Button button,final String type){
		new Thread(new CardRequestTask(this, b64Cinabox, type, button)).start();
	}
	
	/**
	 * Accepts the query password only if its trimmed text is exactly six characters. For example,
	 * a field holding "12345 " trims to five and is rejected; the field is then refocused. A valid
	 * entry shows the loading dialog and starts QueryBalanceTask.
	 */
	final void checkQueryPassword() {
		if (queryPanPwdEdit.getEditableText().toString().trim().length() != 6) {
			toast.cancel();
			toast.setText(getResources()
					.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_cardpasswordcheck").intValue()));
			// A duration of 1 is Toast.LENGTH_LONG.
			toast.setDuration(1);
			toast.show();
			queryPanPwdEdit.requestFocus();
		} else {
			showLoading();
			new Thread(new QueryBalanceTask(this)).start();
		}
	}

	/**
	 * Validates the debit bind form and, on success, starts BindDebitCardTask with the mobileMac
	 * text. The encryption exceptions come from the ResourceUtil encrypt and decrypt calls and are
	 * passed up to the caller.
	 */
	final void submitDebitCard() throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The number is stripped of spaces and stored encrypted in AppState before any check runs.
		// A failed check therefore still leaves the new card number, and the mobile chosen below,
		// in AppState.
		com.unionpay.mobilepay.mpos.Const.AppState.bindCardNumber = ResourceUtil.encrypt(removeSpaces(debitCardNumEdit
				.getEditableText().toString().trim()));
		// An empty mobile field falls back to the logged-in user's mobile number, so a user with
		// an 11-character number on file can leave it blank.
		if (!"".equals(debitMobileEdit.getEditableText().toString().trim())) {
			com.unionpay.mobilepay.mpos.Const.AppState.bindMobileNumber = debitMobileEdit.getEditableText()
					.toString().trim();
		} else {
			com.unionpay.mobilepay.mpos.Const.AppState.bindMobileNumber = com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getMobileNumber();
		}
		String mobileMac = debitMobileMacEdit.getEditableText().toString().trim();

		// The length is taken from the decrypted digits: 16 through 19 pass. For example, "6222
		// 0212 3456 7890" becomes 16 digits and passes, while 15 or 20 digits fail. Checks run in
		// the order card number, password, mobile, mobileMac, and only the first failure is shown.
		if ((ResourceUtil.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.bindCardNumber).length() < 16)
				|| (ResourceUtil.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.bindCardNumber).length() > 19)) {
			toast.cancel();
			toast.setText(getResources()
					.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_cardnumbercheck").intValue()));
			toast.setDuration(1);
			toast.show();
			debitCardNumEdit.requestFocus();
		} else if (debitPasswordEdit.getEditableText().toString().trim().length() != 6) {
			toast.cancel();
			toast.setText(getResources()
					.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_cardpasswordcheck").intValue()));
			toast.setDuration(1);
			toast.show();
			debitPasswordEdit.requestFocus();
		} else if (com.unionpay.mobilepay.mpos.Const.AppState.bindMobileNumber.length() != 11) {
			toast.cancel();
			toast.setText(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_mobileNumber").intValue()));
			toast.setDuration(1);
			toast.show();
			debitMobileEdit.requestFocus();
		} else if (mobileMac.length() != 6) {
			toast.cancel();
			toast.setText(getResources()
					.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_mobileMac").intValue()));
			toast.setDuration(1);
			toast.show();
			debitMobileMacEdit.requestFocus();
		} else {
			// The loading dialog must exist before the worker thread starts, since the result
			// handling dismisses it.
			showLoading();
			new Thread(new BindDebitCardTask(this, mobileMac)).start();
		}
	}

	/**
	 * Validates the credit bind form in the order card number, validity month, validity year,
	 * CVN2, mobile, mobileMac. On success it starts BindCreditCardTask. AppState is written first,
	 * as in the debit path.
	 */
	final void submitCreditCard() throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		com.unionpay.mobilepay.mpos.Const.AppState.bindCardNumber = ResourceUtil.encrypt(removeSpaces(creditCardNumEdit
				.getEditableText().toString().trim()));
		if (!"".equals(creditMobileEdit.getEditableText().toString().trim())) {
			com.unionpay.mobilepay.mpos.Const.AppState.bindMobileNumber = creditMobileEdit.getEditableText()
					.toString().trim();
		} else {
			com.unionpay.mobilepay.mpos.Const.AppState.bindMobileNumber = com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getMobileNumber();
		}

		String mobileMac = creditMobileMacEdit.getEditableText().toString().trim();

		// The card number range is the same as for debit: 16 to 19 digits after spaces are
		// removed.
		if ((ResourceUtil.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.bindCardNumber).length() < 16)
				|| (ResourceUtil.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.bindCardNumber).length() > 19)) {
			toast.cancel();
			toast.setText(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_cardnumbercheck").intValue()));
			toast.setDuration(1);
			toast.show();
			creditCardNumEdit.requestFocus();
		} else if (!validityMonthSet) {
			toast.cancel();
			toast.setText(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_validityMonth").intValue()));
			toast.setDuration(1);
			toast.show();
			validityMonthSet = false;
			creditValidityMonthButton.requestFocus();
		} else if (!validityYearSet) {
			toast.cancel();
			toast.setText(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_validityYear").intValue()));
			toast.setDuration(1);
			toast.show();
			validityYearSet = false;
			creditValidityYearButton.requestFocus();
		} else if (cipherHelper.join(cvnList).length() != 3) {
			toast.cancel();
			toast.setText(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_cvn2check").intValue()));
			toast.setDuration(1);
			toast.show();
			creditCvn2Edit.requestFocus();
		} else if (com.unionpay.mobilepay.mpos.Const.AppState.bindMobileNumber.length() != 11) {
			toast.cancel();
			toast.setText(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_mobileNumber").intValue()));
			toast.setDuration(1);
			toast.show();
			creditMobileEdit.requestFocus();
		} else if (mobileMac.length() != 6) {
			toast.cancel();
			toast.setText(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_mobileMac").intValue()));
			toast.setDuration(1);
			toast.show();
			creditMobileMacEdit.requestFocus();
		} else {
			// Concatenates prefix then suffix. For example, a prefix "AB" and a suffix "CD" give
			// "ABCD"; a null field is appended as the text null.
			final String messageDataM = new StringBuilder(String.valueOf(cardPrefix)).append(cardSuffix).toString();

			showLoading();
			new Thread(new BindCreditCardTask(this, mobileMac, messageDataM)).start();
		}
	}

	/**
	 * Creates a new modal loading dialog and stores it in loadingDialog. setCancelable(false)
	 * stops the back key from closing it, so only a dismiss call removes it.
	 */
	final void showLoading() {
		loadingDialog = new AlertDialog.Builder(this).create();
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		// The custom layout is set after show(), since the AlertDialog builds its own content when
		// first shown and would cover a view set earlier.
		loadingDialog
				.getWindow()
				.setContentView(
						ResourceUtil.getInstance().getResourceId("layout", "unionpay_loadingdalog").intValue());
	}

	/**
	 * Requests the user's bound cards with one blocking call through CryptoUtil.request, so it
	 * must run off the UI thread, after showLoading. The result goes to the handler: what 6 with a
	 * result string, or 10000, 8888 or 7777 as error codes.
	 */
	final List queryBankBindList() {
		// LinkedHashMap keeps insertion order, so JsonMapper sees the fields in this order. The
		// synchronized wrapper guards each single put.
		Map formMap = Collections.synchronizedMap(new LinkedHashMap());
		formMap.put("loginName", com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getLoginName());
		formMap.put("msgExt", "");
		formMap.put("misc", "");
		formMap.put("respCode", "");
		formMap.put("respDesc", "");

		Map schemaMap = Collections.synchronizedMap(new LinkedHashMap());
		// The schema map carries only the application name that identifies the request type.
		schemaMap.put("application", "GetPanBankBindList.Req");
		jsonMapper = new JsonMapper();
		com.unionpay.mobilepay.mpos.Const.CardNumber formToServer = new com.unionpay.mobilepay.mpos.Const.CardNumber(
				jsonMapper.toJson(formMap, schemaMap));
		com.unionpay.mobilepay.mpos.Const.CardNumber responseFromServer = null;
		try {

			responseFromServer = new com.unionpay.mobilepay.mpos.Const.CardNumber(
					CryptoUtil
							.request((String) formToServer
									.getValue()));
			// The dialog is dismissed once a response has been wrapped. An exception from the
			// request is printed, the dialog is dismissed and 7777 is sent to the handler.
			loadingDialog.dismiss();

			// A 9999 reply is reported as 10000 here, while setDefaultPan and deletePan forward it
			// as 9999. An empty reply and any exception both end as 7777.
			if ("9999".equals(responseFromServer.getValue())) {
				handler.sendEmptyMessage(10000);
			} else if ("8888".equals(responseFromServer.getValue())) {
				handler.sendEmptyMessage(8888);
			} else if ("".equals(responseFromServer.getValue())) {
				handler.sendEmptyMessage(7777);
			} else {
				// Any other reply is treated as the payload and sent under the result key with
				// what 6.
				String resultFromServer = (String) responseFromServer.getValue();
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("result", resultFromServer);
				message.setData(data);
				message.what = 6;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
			handler.sendEmptyMessage(7777);
		}
		// Returns the field as onResume last set it; this method never fills it.
		return bankBindList;
	}

	/**
	 * Offers months "01" to "12" as a single-choice list. Choosing an item is handled by
	 * MonthChoiceListener, which is given the same array.
	 */
	final void showMonthPicker() {
		final String[] month = new String[] { "01", "02", "03", "04", "05",
				"06", "07", "08", "09", "10", "11", "12" };
		AlertDialog.Builder builder = new AlertDialog.Builder(ManageCardActivity.this);
		builder.setTitle(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_ValidMonth").intValue()));
		// monthIndex preselects an item; at -1 nothing is checked.
		builder.setSingleChoiceItems(month, monthIndex,
				new MonthChoiceListener(this, month));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	final void showYearPicker() {
		// Field 1 of Calendar is Calendar.YEAR.
		int year = Calendar.getInstance().get(1);
		int year1 = year + 1;
		int year2 = year1 + 1;
		int year3 = year2 + 1;
		int year4 = year3 + 1;
		int year5 = year4 + 1;
		int year6 = year5 + 1;
		int year7 = year6 + 1;
		int year8 = year7 + 1;
		int year9 = year8 + 1;

		// Ten consecutive years starting with the current one: if the clock reads year Y, the
		// items are Y through Y+9. yearIndex therefore points at an offset from the current year,
		// not at a fixed year.
		final String[] years = new String[] { String.valueOf(year),
				String.valueOf(year1), String.valueOf(year2),
				String.valueOf(year3), String.valueOf(year4),
				String.valueOf(year5), String.valueOf(year6),
				String.valueOf(year7), String.valueOf(year8),
				String.valueOf(year9) };

		AlertDialog.Builder builder = new AlertDialog.Builder(ManageCardActivity.this);
		builder.setTitle(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_ValidYear").intValue()));
		// YearChoiceListener is given the same array, so an index it receives maps back to a year
		// string in this list.
		builder.setSingleChoiceItems(years, yearIndex,
				new YearChoiceListener(
						this, years));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sends a DefaultPanSet request for the selected card in one blocking call, so it must run off
	 * the UI thread, after showLoading. The handler then gets what 7 with the result, or 9999,
	 * 8888 or 7777.
	 */
	final void setDefaultPan() {
		Map formMap = Collections.synchronizedMap(new LinkedHashMap());
		formMap.put("loginName", com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getLoginName());
		formMap.put("mobileNumber", com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getMobileNumber());
		// AppState.selectedCard decrypts to comma-separated fields: index 0 is the card number, 1
		// the bindId, 2 the text shown as the bank, 4 the card type label and 5 the isDefault
		// value. A decrypted "6222...,B01,Bank,x,<debit label>,1" gives bindId "B01".
		formMap.put("bindId", ResourceUtil.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.selectedCard).split(",")[1]);
		String tmpD = ResourceUtil.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.selectedCard).split(",")[4];
		// panType is "00" only when field 4 equals the debit label text exactly; any other type
		// text, credit included, becomes "01".
		formMap.put("panType", ResourceUtil
				.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.selectedCard).split(",")[4]
				.equals(ManageCardActivity.this
						.getResources()
						.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_rbcardDebit_debit_bindbankcarddebit")
								.intValue())) ? "00" : "01");
		formMap.put("pan", ResourceUtil
				.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.selectedCard).split(",")[0]);
		formMap.put("msgExt", "");
		formMap.put("misc", "");
		formMap.put("respCode", "");
		formMap.put("respDesc", "");

		Map schemaMap = Collections.synchronizedMap(new LinkedHashMap());
		schemaMap.put("application", "DefaultPanSet.Req");
		jsonMapper = new JsonMapper();
		com.unionpay.mobilepay.mpos.Const.CardNumber formToServer = new com.unionpay.mobilepay.mpos.Const.CardNumber(
				jsonMapper.toJson(formMap, schemaMap));
		com.unionpay.mobilepay.mpos.Const.CardNumber responseFromServer = null;

		try {
			responseFromServer = new com.unionpay.mobilepay.mpos.Const.CardNumber(
					CryptoUtil
							.request((String) formToServer
									.getValue()));

			loadingDialog.dismiss();

			// Reply codes map as in deletePan: 9999 and 8888 pass through, an empty reply becomes
			// 7777, and anything else is the payload.
			if ("9999".equals(responseFromServer.getValue())) {
				handler.sendEmptyMessage(9999);
			} else if ("8888".equals(responseFromServer.getValue())) {
				handler.sendEmptyMessage(8888);
			} else if ("".equals(responseFromServer.getValue())) {
				handler.sendEmptyMessage(7777);
			} else {
				String resultFromServer = (String) responseFromServer.getValue();
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("result", resultFromServer);
				message.setData(data);
				// Any other reply is sent under the result key with what 7.
				message.what = 7;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
			handler.sendEmptyMessage(7777);
		}
	}

	/**
	 * Sends a PanDelete request for the selected card in one blocking call, so it must run off the
	 * UI thread, after showLoading. The handler then gets what 8 with the result, or 9999, 8888 or
	 * 7777.
	 */
	final void deletePan() {
		Map formMap = Collections.synchronizedMap(new LinkedHashMap());
		formMap.put("loginName", com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getLoginName());
		formMap.put("mobileNumber", com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getMobileNumber());
		formMap.put("bindId", ResourceUtil
				.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.selectedCard).split(",")[1]);
		// isDefault is copied from field 5 of the decrypted selection as it is stored, with no
		// conversion.
		formMap.put("isDefault", ResourceUtil
				.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.selectedCard).split(",")[5]);
		formMap.put("pan", ResourceUtil
				.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.selectedCard).split(",")[0]);
		formMap.put("msgExt", "");
		formMap.put("misc", "");
		formMap.put("respCode", "");
		formMap.put("respDesc", "");

		Map schemaMap = Collections.synchronizedMap(new LinkedHashMap());
		schemaMap.put("application", "PanDelete.Req");
		jsonMapper = new JsonMapper();
		com.unionpay.mobilepay.mpos.Const.CardNumber formToServer = new com.unionpay.mobilepay.mpos.Const.CardNumber(
				jsonMapper.toJson(formMap, schemaMap));
		com.unionpay.mobilepay.mpos.Const.CardNumber responseFromServer = null;

		try {
			responseFromServer = new com.unionpay.mobilepay.mpos.Const.CardNumber(
					CryptoUtil
							.request((String) formToServer
									.getValue()));

			loadingDialog.dismiss();

			if ("9999".equals(responseFromServer.getValue())) {
				handler.sendEmptyMessage(9999);
			} else if ("8888".equals(responseFromServer.getValue())) {
				handler.sendEmptyMessage(8888);
			} else if ("".equals(responseFromServer.getValue())) {
				handler.sendEmptyMessage(7777);
			} else {
				String resultFromServer = (String) responseFromServer.getValue();
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("result", resultFromServer);
				message.setData(data);
				// Any other reply is sent under the result key with what 8.
				message.what = 8;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
			handler.sendEmptyMessage(7777);
		}
	}

	/**
	 * Joins the tokens left after splitting on spaces, so only the space character is removed. For
	 * example, "6222 0212 3456" becomes "622202123456", an all-space or empty input returns "",
	 * and tabs are kept.
	 */
	static String removeSpaces(String s) {
		StringTokenizer st = new StringTokenizer(s, " ", false);
		String t = "";
		while (st.hasMoreElements()) {
			t += st.nextElement();
		}
		return t;
	}

	/**
	 * Fills the bind result page from AppState.bindCardType ("debit" or "credit") and
	 * AppState.bindStatus ("success" or "fail"), then always shows page 6. With any other
	 * combination, the texts keep their previous values.
	 */
	protected void showBindCardResult() {
		if ("debit".equals(com.unionpay.mobilepay.mpos.Const.AppState.bindCardType)) {
			if ("success".equals(com.unionpay.mobilepay.mpos.Const.AppState.bindStatus)) {
				bankCardResultText
						.setText(getResources()
								.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_bindBankCardSuccess")
										.intValue()));
				bindCardTypeText
						.setText(new StringBuilder(
								String.valueOf(getResources().getText(
										ResourceUtil
												.getInstance()
												.getResourceId("string",
														"unionpay_prompt_cardtype")
												.intValue())))
								.append(getResources().getText(
										ResourceUtil
												.getInstance()
												.getResourceId("string",
														"unionpay_rbcardDebit_debit_bindbankcarddebit")
												.intValue())));
				// Masks the decrypted number as its first four digits, the short-shield text and
				// its last four. For example, 6222021234567890 shows as 6222, then the mask, then
				// 7890.
				bindCardNumberText
						.setText(new StringBuilder(
								String.valueOf(getResources().getText(
										ResourceUtil
												.getInstance()
												.getResourceId("string",
														"unionpay_prompt_cardnumber")
												.intValue())))
								.append(ResourceUtil
										.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.bindCardNumber)
										.substring(
												0,
												4))
								.append(getResources()
										.getText(
												ResourceUtil
														.getInstance()
														.getResourceId("string",
																"unionpay_prompt_shortshield")
														.intValue()))
								.append(ResourceUtil
										.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.bindCardNumber)
										.substring(
												ResourceUtil.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.bindCardNumber)
														.length() - 4)));
				// Masks the mobile as its first three and last three characters around the shield
				// text. For example, 13812345678 shows 138, the mask, then 678.
				bindMobileText.setText(getResources().getText(
						ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_numbers").intValue())
						+ com.unionpay.mobilepay.mpos.Const.AppState.bindMobileNumber.substring(0, 3)
						+ getResources()
								.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_shield").intValue())
						+ com.unionpay.mobilepay.mpos.Const.AppState.bindMobileNumber.substring(com.unionpay.mobilepay.mpos.Const.AppState.bindMobileNumber.length() - 3));
				// In addcard mode the button is labeled to go back to payment; otherwise it is
				// labeled to go back to the list.
				if ("addcard".equals(com.unionpay.mobilepay.mpos.Const.AppState.manageMode)) {
					bindReturnListButton.setText(getResources()
							.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_backtopay")
									.intValue()));
				} else {
					bindReturnListButton.setText(getResources()
							.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_backtolist")
									.intValue()));
				}
			} else if ("fail".equals(com.unionpay.mobilepay.mpos.Const.AppState.bindStatus)) {
				// On failure, the card number line carries the fail reason from
				// AppState.bindResult, and the type and mobile lines are emptied.
				bankCardResultText
						.setText(getResources()
								.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_bindBankCardFail")
										.intValue()));
				bindCardTypeText.setText("");
				bindCardNumberText
						.setText(getResources()
								.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_failreason")
										.intValue())
								+ com.unionpay.mobilepay.mpos.Const.AppState.bindResult.getFailReason());
				bindMobileText.setText("");
			}
		} else if ("credit".equals(com.unionpay.mobilepay.mpos.Const.AppState.bindCardType)) {
			if ("success".equals(com.unionpay.mobilepay.mpos.Const.AppState.bindStatus)) {
				bankCardResultText
						.setText(getResources()
								.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_bindBankCardSuccess")
										.intValue()));
				// The credit branch matches the debit one except for the card type label.
				bindCardTypeText
						.setText(new StringBuilder(
								String.valueOf(getResources().getText(
										ResourceUtil
												.getInstance()
												.getResourceId("string",
														"unionpay_prompt_cardtype")
												.intValue())))
								.append(getResources().getText(
										ResourceUtil
												.getInstance()
												.getResourceId("string",
														"unionpay_rbcardDebit_credit_bindbankcarddebit")
												.intValue())));
				bindCardNumberText
						.setText(new StringBuilder(
								String.valueOf(getResources().getText(
										ResourceUtil
												.getInstance()
												.getResourceId("string",
														"unionpay_prompt_cardnumber")
												.intValue())))
								.append(ResourceUtil
										.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.bindCardNumber)
										.substring(
												0,
												4))
								.append(getResources()
										.getText(
												ResourceUtil
														.getInstance()
														.getResourceId("string",
																"unionpay_prompt_shortshield")
														.intValue()))
								.append(ResourceUtil
										.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.bindCardNumber)
										.substring(
												ResourceUtil.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.bindCardNumber)
														.length() - 4)));
				bindMobileText.setText(getResources().getText(
						ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_numbers").intValue())
						+ com.unionpay.mobilepay.mpos.Const.AppState.bindMobileNumber.substring(0, 3)
						+ getResources()
								.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_shield").intValue())
						+ com.unionpay.mobilepay.mpos.Const.AppState.bindMobileNumber.substring(com.unionpay.mobilepay.mpos.Const.AppState.bindMobileNumber.length() - 3));
				if ("addcard".equals(com.unionpay.mobilepay.mpos.Const.AppState.manageMode)) {
					bindReturnListButton.setText(getResources()
							.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_backtopay")
									.intValue()));
				} else {
					bindReturnListButton.setText(getResources()
							.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_backtolist")
									.intValue()));
				}
			} else if ("fail".equals(com.unionpay.mobilepay.mpos.Const.AppState.bindStatus)) {
				bankCardResultText
						.setText(getResources()
								.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_bindBankCardFail")
										.intValue()));
				bindCardTypeText.setText("");
				com.unionpay.mobilepay.mpos.Const.AppState.bindResult.getFailReason().equals(null);
				bindCardNumberText
						.setText(getResources()
								.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_failreason")
										.intValue())
								+ com.unionpay.mobilepay.mpos.Const.AppState.bindResult.getFailReason());
				bindMobileText.setText("");
			}
		}
		// Runs for every type and status combination, so page 6 is shown even when no branch above
		// matched.
		cardFlipper.setDisplayedChild(6);
		currentPage = 6;
	}

	/**
	 * Shows a full-screen confirmation popup centered over the view with id p in the given
	 * activity. The confirm and cancel listeners each get the popup so they can close it.
	 */
	public void showDefaultPanPopup(final Activity context,int p) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View vPopupWindow = inflater.inflate(
				ResourceUtil.getInstance().getResourceId("layout", "unionpay_bank_pop_default")
						.intValue(), null, false);
		int width = LayoutParams.FILL_PARENT;
		int height = LayoutParams.FILL_PARENT;
		final PopupWindow popupWindow = new PopupWindow(vPopupWindow, width,height, false);
		Button sure = (Button) vPopupWindow.findViewById(ResourceUtil.getInstance().getResourceId("id", "pop_sure"));
		Button cancle = (Button) vPopupWindow				
				.findViewById(ResourceUtil.getInstance().getResourceId("id", "pop_cancle"));
		// Made focusable before showAtLocation, because PopupWindow applies focusability when it
		// is shown. This lets the popup take key events and button taps.
		popupWindow.setFocusable(true);
		sure.setOnClickListener(new DefaultPanSureClickListener(this, popupWindow));
		cancle.setOnClickListener(new DefaultPanCancelClickListener(this, popupWindow));
		popupWindow.showAtLocation((View) context.findViewById(p),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows a full-screen popup with a title, setting both the result and the second text line to
	 * the result string. Only a confirm button is offered.
	 */
	public void showFailPopup(final Activity context, String title, String result,int p) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View vPopupWindow = inflater.inflate(
				ResourceUtil.getInstance().getResourceId("layout", "unionpay_bank_pop_fail")
						.intValue(), null, false);
		int width = LayoutParams.FILL_PARENT;
		int height = LayoutParams.FILL_PARENT;
		final PopupWindow popupWindow = new PopupWindow(vPopupWindow, width,height, false);
		TextView pop_title = (TextView) vPopupWindow.findViewById(ResourceUtil.getInstance().getResourceId("id", "pop_title"));
		TextView pop_result = (TextView) vPopupWindow
				.findViewById(ResourceUtil.getInstance().getResourceId("id", "pop_result"));
		TextView pop_season = (TextView) vPopupWindow
				.findViewById(ResourceUtil.getInstance().getResourceId("id", "pop_season"));
		Button sure = (Button) vPopupWindow.findViewById(ResourceUtil.getInstance().getResourceId("id", "pop_sure"));
		pop_title.setText(title);
		pop_result.setText(result);
		pop_season.setText(result);
		popupWindow.setFocusable(true);
		sure.setOnClickListener(
						new FailPopupSureClickListener(this, popupWindow));
		popupWindow.showAtLocation((View) context.findViewById(p),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows a full-screen popup with title, result and reason, plus OK and cancel buttons. The OK
	 * listener also receives the title.
	 */
	public void showSecurityPopup(final Activity context, String title,
			String result, String reason, int p) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View vPopupWindow = inflater.inflate(
				ResourceUtil.getInstance().getResourceId("layout", "unionpay_bank_pop_sc")
						.intValue(), null, false);
		int width = LayoutParams.FILL_PARENT;
		int height = LayoutParams.FILL_PARENT;
		final PopupWindow popupWindow = new PopupWindow(vPopupWindow, width,
				height, false);
		TextView pop_title = (TextView) vPopupWindow
				.findViewById(ResourceUtil.getInstance().getResourceId("id", "pop_title"));
		TextView pop_result = (TextView) vPopupWindow
				.findViewById(ResourceUtil.getInstance().getResourceId("id", "pop_result"));
		TextView pop_season = (TextView) vPopupWindow
				.findViewById(ResourceUtil.getInstance().getResourceId("id", "pop_result_reason"));
		Button pop_ok = (Button) vPopupWindow.findViewById(ResourceUtil.getInstance().getResourceId("id", "pop_ok"));
		Button pop_cancle = (Button) vPopupWindow
				.findViewById(ResourceUtil.getInstance().getResourceId("id", "pop_cancle"));
		pop_title.setText(title);
		pop_result.setText(result);
		pop_season.setText(reason);
		popupWindow.setFocusable(true);
		pop_ok.setOnClickListener(new SecurityPopupOkClickListener(this, title, popupWindow));
		pop_cancle.setOnClickListener(
						new SecurityPopupCancelClickListener(this, popupWindow));
		popupWindow.showAtLocation((View) context.findViewById(p),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows a full-screen popup with a title, a message and one confirm button, centered over the
	 * view with id p.
	 */
	public void showSuccessPopup(final Activity context, String title,
			String result, int p) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View vPopupWindow = inflater.inflate(
				ResourceUtil.getInstance().getResourceId("layout", "unionpay_bank_pop_success")
						.intValue(), null, false);
		int width = LayoutParams.FILL_PARENT;
		int height = LayoutParams.FILL_PARENT;
		final PopupWindow popupWindow = new PopupWindow(vPopupWindow, width,height, false);
		TextView pop_title = (TextView) vPopupWindow.findViewById(ResourceUtil.getInstance().getResourceId("id", "pop_title"));
		TextView pop_result = (TextView) vPopupWindow
				.findViewById(ResourceUtil.getInstance().getResourceId("id","pop_msg"));
		Button pop_sure = (Button) vPopupWindow.findViewById(ResourceUtil.getInstance().getResourceId("id", "pop_sure"));
		pop_title.setText(title);
		pop_result.setText(result);
		popupWindow.setFocusable(true);
		pop_sure.setOnClickListener(
						new SuccessPopupSureClickListener(this, popupWindow));
		popupWindow.showAtLocation((View) context.findViewById(p), Gravity.CENTER, 0,0);
	}
	
	/**
	 * Fills the card detail page from the decrypted selection: field 2 as the bank, field 4 as the
	 * type, and the masked number built from field 0. Then it shows page 4.
	 */
	final void showCardInfoPage() {
		String bankCardInfo = ResourceUtil
				.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.selectedCard);
		panBankText.setText(bankCardInfo.split(",")[2]);
		cardTypeText.setText(bankCardInfo.split(",")[4]);
		// Uses the first and last four characters of field 0 around the short-shield text, so
		// field 0 must be at least four characters long.
		panText.setText(new StringBuilder(String.valueOf(bankCardInfo.split(",")[0].substring(0,4))).append((CharSequence)getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_shortshield").intValue())).append(bankCardInfo.split(",")[0].substring(bankCardInfo.split(",")[0].length()-4)).toString());
		// 贷记卡不可查询余额
		if (getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_rbcardDebit_credit_bindbankcarddebit").intValue())
				.equals(bankCardInfo.split(",")[4])) {
			// The type is matched against the credit label text. Only an exact match greys out and
			// disables the query button; any other type keeps it enabled with the darker text
			// color.
			queryBankCardInfoButton.setBackgroundResource(ResourceUtil.getInstance()
					.getResourceId("drawable",
							"unionpay_card_manage_card_function_button_gray"));
			queryBankCardInfoButton.setEnabled(false);
			queryBankCardInfoButton.setTextColor(Color.parseColor("#9babb7"));
		} else {
			queryBankCardInfoButton.setBackgroundResource(ResourceUtil.getInstance()
					.getResourceId("drawable",
							"unionpay_card_manage_card_function_button_change"));
			queryBankCardInfoButton.setEnabled(true);
			queryBankCardInfoButton.setTextColor(Color.parseColor("#47545d"));
		}
		cardFlipper.setDisplayedChild(4);
		currentPage = 4;
	}

	/**
	 * Prepares both bind forms: the default checkboxes are ticked, and the login name is filled in
	 * from userInfo.
	 */
	final void showCardFormPage() {
		creditDefaultCheck.setChecked(true);
		debitDefaultCheck.setChecked(true);
		debitLoginNameText.setText(com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getLoginName());
		creditLoginNameText.setText(com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getLoginName());
		// The masked hint appears only when the user has a stored mobile. Its first and last three
		// characters are shown, so the stored number must be at least three long.
		if (!"".equals(com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getMobileNumber())) {
			debitMobileEdit.setHint(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_numberhint_card").intValue()) 
					+ com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getMobileNumber().substring(0, 3)
					+ getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_shield").intValue())
					+ com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getMobileNumber().substring(com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getMobileNumber().length() - 3));
			debitMobileEdit.setHintTextColor(Color.parseColor("#4c596e"));
			creditMobileEdit.setHint(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_numberhint_card").intValue())
					+ com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getMobileNumber().substring(0, 3)
					+ getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_shield").intValue())
					+ com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getMobileNumber().substring(com.unionpay.mobilepay.mpos.Const.AppState.userInfo.getMobileNumber().length() - 3));
			creditMobileEdit.setHintTextColor(Color.parseColor("#4c596e"));
		}
	}

	/**
	 * Blanks every text input and the month and year button texts. The validity flags, the picker
	 * indexes and the digit lists keep their values.
	 */
	final void clearInputFields() {
		debitCardNumEdit.setText("");
		debitPasswordEdit.setText("");
		debitMobileEdit.setText("");
		debitMobileMacEdit.setText("");
		creditCardNumEdit.setText("");
		creditCvn2Edit.setText("");
		creditMobileEdit.setText("");
		creditMobileMacEdit.setText("");
		queryPanPwdEdit.setText("");
		creditValidityMonthButton.setText("");
		creditValidityYearButton.setText("");
	}

	/**
	 * Rebuilds whichever page currentPage names. In addcard mode it always opens the debit form.
	 * When AppState.currentOperation equals the card operation text, page 0 loads through
	 * OpCardListLoadTask; otherwise it uses CardListLoadTask. Pages 1 to 7 are handled the same
	 * way in both cases.
	 */
	@Override
	protected void onResume() {
		// onStart has already copied cardPage; this repeats the copy only when it is 0.
		if (com.unionpay.mobilepay.mpos.Const.AppState.cardPage == 0) {
			currentPage = com.unionpay.mobilepay.mpos.Const.AppState.cardPage;
		}
		// A fresh BankCardInfo and an empty bankBindList are created on every resume, so list data
		// from before a pause is dropped.
		bankCardInfo = new com.unionpay.mobilepay.mpos.Const.BankCardInfo();
		com.unionpay.mobilepay.mpos.Const.AppState.lastPage = "";
		bankCardList = (ListView) findViewById(ResourceUtil.getInstance().getResourceId("id",
				"lvbankCardList"));
		bankBindList = new ArrayList();
		bankCardList.setOnItemClickListener(itemClickListener);
		// addcard wins over the saved page. onPause sets manageMode to "return", so this branch is
		// taken only while the flag is still addcard.
		if ("addcard".equals(com.unionpay.mobilepay.mpos.Const.AppState.manageMode)) {
			cardFlipper.setDisplayedChild(1);
			currentPage = 1;
			showCardFormPage();
		} else if (getResources()
				.getText(
						ResourceUtil.getInstance().getResourceId("string", "unionpay_op_card")
								.intValue()).equals(
						com.unionpay.mobilepay.mpos.Const.AppState.currentOperation)) {
			// Page 0 shows the loading dialog and starts the load task, which runs while the page
			// is displayed.
			if (currentPage == 0) {
				cardFlipper.setDisplayedChild(0);
				currentPage = 0;
				showLoading();
				new Thread(new OpCardListLoadTask(this))
						.start();
			} else if (currentPage == 1) {
				showCardFormPage();
				cardFlipper.setDisplayedChild(1);
				currentPage = 1;
			} else if (currentPage == 2) {
				showCardFormPage();
				cardFlipper.setDisplayedChild(2);
				currentPage = 2;
			} else if (currentPage == 3) {
				// Rebuilds the masked card number from field 0 of the decrypted selection: the
				// first four characters, the short-shield text, then the last four.
				queryPanNumText
						.setText(new StringBuilder(
								String.valueOf(ResourceUtil
										.decrypt(
												com.unionpay.mobilepay.mpos.Const.AppState.selectedCard)
										.split(
												",")[0]
										.substring(
												0,
												4)))
								.append(getResources()
										.getText(
												ResourceUtil
														.getInstance()
														.getResourceId("string",
																"unionpay_prompt_shortshield")
														.intValue()))
								.append(
										ResourceUtil
												.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.selectedCard)
												.split(",")[0]
												.substring(ResourceUtil
														.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.selectedCard).split(
																",")[0]
														.length() - 4)));
				// Inputs are cleared after the pages are rebuilt, so a returning user starts the
				// query password with an empty field.
				clearInputFields();
				cardFlipper.setDisplayedChild(3);
				currentPage = 3;
			} else if (currentPage == 4) {
				showCardInfoPage();
				clearInputFields();
			} else if (currentPage == 5) {
				showQueryResultPage();
				clearInputFields();
			} else if (currentPage == 6) {
				showBindCardResult();
				clearInputFields();
			} else if (currentPage == 7) {
				clearInputFields();
				cardFlipper.setDisplayedChild(7);
				currentPage = 7;
			}
		} else {
			// This branch is the same as the one above, except that page 0 loads through
			// CardListLoadTask.
			if (currentPage == 0) {
				cardFlipper.setDisplayedChild(0);
				currentPage = 0;
				showLoading();
				new Thread(new CardListLoadTask(this)).start();
			} else if (currentPage == 1) {
				showCardFormPage();
				cardFlipper.setDisplayedChild(1);
				currentPage = 1;
			} else if (currentPage == 2) {
				showCardFormPage();
				cardFlipper.setDisplayedChild(2);
				currentPage = 2;
			} else if (currentPage == 3) {
				queryPanNumText
						.setText(new StringBuilder(
								String.valueOf(ResourceUtil
										.decrypt(
												com.unionpay.mobilepay.mpos.Const.AppState.selectedCard)
										.split(",")[0]
										.substring(
												0,
												4)))
								.append(getResources()
										.getText(
												ResourceUtil
														.getInstance()
														.getResourceId("string",
																"unionpay_prompt_shortshield")
														.intValue()))
								.append(
										ResourceUtil
												.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.selectedCard)
												.split(",")[0]
												.substring(ResourceUtil
														.decrypt(com.unionpay.mobilepay.mpos.Const.AppState.selectedCard).split(
																",")[0]
														.length() - 4)));
				clearInputFields();
				cardFlipper.setDisplayedChild(3);
				currentPage = 3;
			} else if (currentPage == 4) {
				showCardInfoPage();
				clearInputFields();
			} else if (currentPage == 5) {
				showQueryResultPage();
				clearInputFields();
			} else if (currentPage == 6) {
				showBindCardResult();
				clearInputFields();
			} else if (currentPage == 7) {
				clearInputFields();
				cardFlipper.setDisplayedChild(7);
				currentPage = 7;
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Saving the page here is what lets onStart and onResume restore it.
		com.unionpay.mobilepay.mpos.Const.AppState.cardPage = currentPage;
		com.unionpay.mobilepay.mpos.Const.AppState.lastPage = "managecard";
		// Once paused, the addcard flow ends; the next onResume takes the saved-page path.
		com.unionpay.mobilepay.mpos.Const.AppState.manageMode = "return";
		super.onPause();
	}

	/**
	 * Handles only the first back press of a key-down, with repeat count 0. It returns true for
	 * every key, so no key event, back or other, reaches the default Activity handling and the
	 * activity never finishes from here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0 ) {
			// From the list, it goes back to MainActivity with AppState.backToMain set; this
			// activity stays in the registry list.
			if (currentPage == 0) {
				com.unionpay.mobilepay.mpos.Const.AppState.backToMain = true;
				Intent intent = new Intent();
				intent.setClass(ManageCardActivity.this, MainActivity.class);
				startActivity(intent);
			} else if (currentPage == 1) {
				// In addcard mode, back returns to MainActivity with returnAction "back" and
				// resultData as the result extra. Otherwise it returns to the list and reloads it;
				// the task depends on whether manageMode is empty.
				if ("addcard".equals(com.unionpay.mobilepay.mpos.Const.AppState.manageMode)) {
					com.unionpay.mobilepay.mpos.Const.AppState.manageMode = "return";
					toast.cancel();
					Intent intent = new Intent();
					intent.setClass(ManageCardActivity.this, MainActivity.class);
					com.unionpay.mobilepay.mpos.Const.AppState.returnAction = "back";
					intent.putExtra("result", resultData);
					startActivity(intent);
					currentPage = 0;
				} else if ("".equals(com.unionpay.mobilepay.mpos.Const.AppState.manageMode)) {
					cardFlipper.setDisplayedChild(0);
					currentPage = 0;
					showLoading();
					new Thread(new DebitBackListLoadTask(
									this)).start();

					com.unionpay.mobilepay.mpos.Const.AppState.manageMode = "return";
					toast.cancel();
				} else {
					cardFlipper.setDisplayedChild(0);
					currentPage = 0;
					showLoading();
					new Thread(new DebitReturnListLoadTask(this))
							.start();
					com.unionpay.mobilepay.mpos.Const.AppState.manageMode = "return";
					toast.cancel();
				}
			} else if (currentPage == 2) {
				// Credit form back follows the same three cases as the debit form, with the credit
				// load tasks.
				if ("addcard".equals(com.unionpay.mobilepay.mpos.Const.AppState.manageMode)) {
					com.unionpay.mobilepay.mpos.Const.AppState.manageMode = "return";
					toast.cancel();
					Intent intent = new Intent();
					intent.setClass(ManageCardActivity.this, MainActivity.class);
					com.unionpay.mobilepay.mpos.Const.AppState.returnAction = "back";
					intent.putExtra("result", resultData);
					startActivity(intent);
					currentPage = 0;
				} else if ("".equals(com.unionpay.mobilepay.mpos.Const.AppState.manageMode)) {
					cardFlipper.setDisplayedChild(0);
					currentPage = 0;
					showLoading();
					new Thread(new CreditBackListLoadTask(
									this)).start();

					com.unionpay.mobilepay.mpos.Const.AppState.manageMode = "return";
					toast.cancel();
				} else {
					cardFlipper.setDisplayedChild(0);
					currentPage = 0;
					showLoading();
					new Thread(new CreditReturnListLoadTask(
									this)).start();

					com.unionpay.mobilepay.mpos.Const.AppState.manageMode = "return";
					toast.cancel();
				}
			} else if (currentPage == 3) {
				// Back from the query password page returns to card detail, rebuilt from the
				// current selection.
				showCardInfoPage();
			} else if (currentPage == 4) {
				// Back from card detail reloads the list through CardInfoBackListLoadTask.
				cardFlipper.setDisplayedChild(0);
				currentPage = 0;
				showLoading();
				new Thread(new CardInfoBackListLoadTask(this))
						.start();
			} else if (currentPage == 5) {
				showCardInfoPage();
			} else if (currentPage == 6) {
				// Back from the bind result page reopens the form matching bindCardType. Any value
				// other than "credit" opens the debit form.
				if ("debit".equals(com.unionpay.mobilepay.mpos.Const.AppState.bindCardType)) {
					cardFlipper.setDisplayedChild(1);
					currentPage = 1;
				} else if ("credit".equals(com.unionpay.mobilepay.mpos.Const.AppState.bindCardType)) {
					cardFlipper.setDisplayedChild(2);
					currentPage = 2;
				} else {
					cardFlipper.setDisplayedChild(1);
					currentPage = 1;
				}

			} else if (currentPage == 7) {
				com.unionpay.mobilepay.mpos.Const.AppState.backToMain = true;
				Intent intent = new Intent();
				intent.setClass(ManageCardActivity.this, MainActivity.class);
				startActivity(intent);
			}
		}
		// Back presses on any page, and all other keys, are consumed here.
		return true;
	}

	/**
	 * Shows an alert titled with the card list failure text, with one confirm button handled by
	 * CardListFailClickListener.
	 */
	final void showCardListFailDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(ManageCardActivity.this)
				.create();
		alertDialog.setTitle(getResources().getText(
				ResourceUtil.getInstance().getResourceId("string",
						"unionpay_prompt_cardlistfail").intValue()));
		CardListFailClickListener buttonListener = new CardListFailClickListener(
						this);
		alertDialog.setButton(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_sure").intValue()),
				buttonListener);
		alertDialog.show();
	}

	/**
	 * Shows page 5 with either the balance, wrapped in the query text and the currency suffix, or
	 * the fail reason. The choice depends on AppState.queryStatus being "success" or "fail".
	 */
	final void showQueryResultPage() {
		if ("success".equals(com.unionpay.mobilepay.mpos.Const.AppState.queryStatus)) {
			queryResultText
					.setText(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_queryBankCardSuccess").intValue()));
			queryReasonText
					.setText(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_cardQuery").intValue())
							+ com.unionpay.mobilepay.mpos.Const.AppState.queryBalance + getResources()
									.getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_yuan").intValue()));
		} else if ("fail".equals(com.unionpay.mobilepay.mpos.Const.AppState.queryStatus)) {
			queryResultText
					.setText(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_queryBankCardFail").intValue()));
			queryReasonText
					.setText(getResources().getText(ResourceUtil.getInstance().getResourceId("string", "unionpay_prompt_failreason").intValue())
							+ com.unionpay.mobilepay.mpos.Const.AppState.queryResult.getFailReason());
		}
		// Page 5 is shown for every status; with any status other than success or fail, the
		// previous texts remain.
		cardFlipper.setDisplayedChild(5);
		currentPage = 5;
	}
}
