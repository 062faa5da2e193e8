/*
 * Runs a multi-page payment checkout in one activity. mainFlipper holds seven pages: order
 * confirmation, mobile entry, debit/credit card entry, quick-pay login, quick pay with a bound
 * card, prepaid card, and the result. The string AppState.pageIndex is kept in step with the
 * displayed child so that loadOrderInfo can reopen the same page on re-creation. Each submit
 * method checks input on the UI thread, shows a non-cancelable loading dialog and passes the work
 * to a Runnable or Thread built with this activity. Most cross-screen state lives in static
 * AppState fields such as loginSession, bankCards and bankCardsChanged. onCreate must bind views,
 * then listeners, then load the order, because each step uses what the previous one set.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.unionpay.mobilepay.mpos.Const.ActivityRegistry;
import com.unionpay.mobilepay.mpos.Const.AppState;
import com.unionpay.mobilepay.mpos.Const.CardNumber;
import com.unionpay.mobilepay.mpos.Const.CipherHelper;
import com.unionpay.mobilepay.mpos.Const.InputValidator;
import com.unionpay.mobilepay.mpos.Const.PageState;
import com.unionpay.mobilepay.mpos.json.JsonMapper;
import com.unionpay.mobilepay.mpos.codec.MacHelper;
import com.unionpay.mobilepay.mpos.model.BankCardInfo;
import com.unionpay.mobilepay.mpos.model.OrderInfo2;
import com.unionpay.mobilepay.mpos.model.PayResult;
import com.unionpay.mobilepay.mpos.model.ResponseInfo;
import com.unionpay.mobilepay.mpos.model.SecurityInfo;
import com.unionpay.mobilepay.mpos.plugin.Activity.helper.FlowHelper;
import com.unionpay.mobilepay.mpos.plugin.Activity.helper.ResponseParser;
import com.unionpay.mobilepay.mpos.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Helper classes receive this activity and work on its package-visible fields and final methods.
 * These include ClickHandler, the task runnables, the text watchers and the dialog listeners. The
 * static access$ methods below let them call the private methods. onCreate adds the instance to
 * ActivityRegistry.activities.
 */
public class ManageTransactionActivity extends Activity implements ActivityRegistry {

    // 订单金额（元）
    public static double totalAmount;

    // 支付结果页控件
    public static TextView orderNumberText;
    /**
     * These result-page views are static, so bindViews overwrites them on every onCreate. They
     * always refer to the views of the most recently created instance.
     */
    public static TextView tradingHourText;
    public static TextView payAmountText;
    public static TextView successText;
    public static TextView successDetailText;
    public static TextView settlementAmountText;
    public static TextView bankMobileText;

    /**
     * Set from the sign field of the order response in loadOrderInfo. openRegisterPage and
     * openLoginPage forward it as the "sign" extra.
     */
    public static String signData;

    // 银行卡选中状态
    public static Map checkedBankMap;

    public static String pendingTag;
    public static String pendingNumber;

    /**
     * showProgress compares its argument with these same literals, so a value changed here must
     * also change there. A stage string that matches none of the first three falls into the
     * prepaid branch.
     */
    public static String authorizedPay1Stage = "authorizedPay1";
    public static String authorizedPay2Stage = "authorizedPay2";
    public static String quickPayStage = "quickPay";
    public static String prepaidCardPayStage = "prepaidCardPay";

    // 数组指示器
    public static int indateYearIndex = -1;
    /**
     * Checked-item positions passed to the month and year choice dialogs together with
     * indateYearIndex. The value -1 means no item is preselected.
     */
    public static int indateMonthIndex = -1;

    // 页面索引
    public static int selectedBankIndex = -1;

    /**
     * Chosen by submitMobileNumber and submitMobileMac: the typed field when it is non-blank,
     * otherwise savedMobile.
     */
    String mobileNumber;
    JsonMapper stringMapper;
    Bitmap cardImage;
    Toast toast;
    PopupWindow cardSearchPopup;
    ViewFlipper mainFlipper;
    ViewFlipper attestationFlipper;
    ViewFlipper payFlipper;
    RadioButton debitCardRadio;
    RadioButton creditCardRadio;
    ProgressBar quickProgress;
    ProgressBar prepaidProgress;
    ProgressBar debitProgress;
    ProgressBar creditProgress;
    ArrayAdapter cardTypeAdapter;
    Button okMerchantButton;
    Button cancelMerchantButton;
    Button attNextButton;
    Button attCancelButton;

    // 加载对话框
    AlertDialog loadingDialog;

    Button quick2CancelButton;
    Button quickCancelButton;
    Button prepCancelButton;
    Button addCardButton;
    Button ivRegisterButton;
    Button ivRegisterCButton;
    Button quickVcodeButton;
    Button prepVdCodeButton;
    Button prNextSuccessButton;
    Button prNextFailButton;
    Button indateMonthButton;
    Button indateYearButton;
    Button ordBackButton;
    Button authBackButton;
    Button auth2BackButton;
    Button quickBackButton;
    Button quick2BackButton;
    Button prepBackButton;
    Button prepCardTypeButton;
    TextView merchantNameText;
    TextView merchantOrderIdText;
    TextView merchantOrderAmtText;
    Button valueCardPayButton1;
    Button valueCardPayButton2;
    Button valueCardPayButton3;
    Button valueCardPayButton4;
    Button shortcutPayButton1;
    Button shortcutPayButton2;
    Button shortcutPayButton3;
    Button attestationPayButton1;
    Button attestationPayButton2;
    Button attestationPayButton3;
    Button quickNextButton;
    Button prepOkButton;
    Button quickOtherButton;
    Button mobileMacGetButton;
    Button attOkDcButton;
    Button attCancelDcButton;
    Button authorizedDelButton;
    Button authorized2DelButton;
    Button creditPanDelButton;
    Button prepaidDelButton;
    Button attOkCcButton;
    Button attCancelCcButton;
    Button quick2OkButton;
    Button quick2GetButton;
    Button quickReginstButton;
    Button quickForgetPswdButton;
    ListView cardListView;
    EditText prepValCodeField;
    EditText quick2ValCodeField;
    ProgressBar mainProgressBar;
    View tipView;
    LinearLayout creditPanLayout;
    LinearLayout cvn2Layout;
    LinearLayout creditValCodeLayout;
    LinearLayout debitPanLayout;
    LinearLayout debitPinLayout;
    LinearLayout debitValCodeLayout;
    LinearLayout auth1PhoneLayout;
    LinearLayout auth1MacLayout;
    LinearLayout quickLoginNameLayout;
    LinearLayout quickPswdLayout;
    LinearLayout quickValCodeLayout;
    LinearLayout prepPanLayout;
    LinearLayout prepPinLayout;
    LinearLayout prepValCodeLayout;
    LinearLayout quick2MacLayout;
    TextView merchantOrderTimeText;
    TextView settlementCurrencyText;
    TextView settlementKindText;
    TextView attDcAmountText;
    TextView quickPayAmountText;
    TextView quickPay2AmountText;
    TextView welcomeText;
    TextView prepaidAmountText;
    TextView serText;
    TextView cardNameHintText;
    TextView quickPay2CardNameText;
    EditText mobileNumberField;
    EditText mobileMacField;
    EditText debitValCodeField;
    EditText creditValCodeField;
    EditText debitPanField;
    EditText debitPinField;
    EditText creditPanField;
    EditText cvn2Field;
    EditText quickLoginNameField;
    EditText quickPswdField;
    EditText quickValCodeField;
    EditText prepPanField;
    EditText prepPswdField;
    Intent launchIntent;
    Context appContext;
    SharedPreferences configPrefs;
    PageState pageState;
    String[] noBoundCardInfo = {"无绑定卡信息"};

    // 列表数组
    ArrayList cardList = new ArrayList<>();
    /**
     * One key list per flow. Each is passed to pinEncryptor.encrypt to build that flow's PIN
     * block. The reset methods clear each list together with its password field, so the two stay
     * in step.
     */
    List debitKeyList = new ArrayList<>();
    List creditKeyList = new ArrayList<>();
    List quickKeyList = new ArrayList<>();
    List prepaidKeyList = new ArrayList<>();
    List bankCardList = new ArrayList<>();

    /**
     * Holds the card number of the bound card chosen in loadOrderInfo. submitQuickPaySecret reads
     * it and refuses to pay while it is empty.
     */
    BankCardInfo cardInfoHolder = new BankCardInfo();
    /**
     * Filled by saveResultToOrder and serialized by sendResultAndExit. It keeps the OrderInfo2
     * defaults until a result is saved.
     */
    OrderInfo2 orderInfo = new OrderInfo2();
    /**
     * Collects merchant data from the order response, plus the mobile number and code from
     * submitMobileMac. The result page reads the order id and time from it.
     */
    PayResult payResult = new PayResult();
    FlowHelper flowHelper = new FlowHelper();
    SecurityInfo securityInfo = new SecurityInfo();
    ResponseInfo responseInfo = new ResponseInfo();
    ResponseParser responseParser = new ResponseParser();
    InputValidator inputValidator = new InputValidator();
    CipherHelper pinEncryptor = new CipherHelper();

    // 标志位
    Boolean authorizedPay1Started = false;
    /**
     * One-shot flags, one per stage. Each lets showProgress, and with it the validate-code image
     * task, run once for its page in this instance instead of on every visit.
     */
    Boolean authorizedPay2Started = false;
    Boolean quickPayStarted = false;
    Boolean prepaidStarted = false;
    Boolean showCardMenu = true;

    // 有效期
    String indateHead = "";
    /**
     * indateHead followed by indateTail becomes the expiry code in submitCreditCard. Any total
     * length other than four characters is rejected there.
     */
    String indateTail = "";
    String indateCode = "";

    /**
     * The hash of the entered mobile code must equal this value in submitMobileMac before the flow
     * moves on to the card page.
     */
    String expectedMac = "1";
    /**
     * Records which authorized-pay page, "1" or "2", restorePage returns to.
     */
    String currentPage = "1";
    /**
     * Decoded "mobile" preference, loaded in showQuickPayPage. It is used whenever the mobile
     * field is left blank.
     */
    String savedMobile = "";

    /**
     * These helpers are built in field initializers, before onCreate runs. No view field is bound
     * at that point, so their constructors must not touch views.
     */
    BaseAdapter bankAdapter = new BankListAdapter(this);
    BaseAdapter emptyBankAdapter = new EmptyBankListAdapter(this);
    Handler messageHandler = new MessageHandler(this);
    Handler progressHandler = new ProgressHandler(this);
    AdapterView.OnItemClickListener bankItemClickListener = new BankItemClickListener(this);
    View.OnClickListener addCardClickListener = new AddCardClickListener(this);

    // 显示预付费卡支付页
    final void showPrepaidPage() {
        // Switches to page 5 and shows the amount followed by the yuan suffix; totalAmount 123.45
        // renders as "123.45" plus that string. The validate-code image task starts only on the
        // first visit, and the code button's text and background are cleared at the same moment.
        mainFlipper.setDisplayedChild(5);
        AppState.pageIndex = "5";
        prepaidAmountText.setText(new StringBuilder(String.valueOf(totalAmount))
                .append(getResources().getString(
                        ResourceUtil.getInstance().getId("string", "unionpay_YUAN")))
                .toString());
        if (!prepaidStarted) {
            showProgress(prepaidCardPayStage);
            prepVdCodeButton.setText("");
            prepVdCodeButton.setBackgroundResource(0);
            prepaidStarted = true;
        }
    }

    // 返回首页
    final void resetToHome() {
        // Returns to page 0 and clears the quick-pay and prepaid inputs with their key lists. It
        // leaves the authorized-pay fields, loginSession and cardBoundFlag untouched.
        // resetToHomeState does the same work, and resetToHomeAndClear also clears cardBoundFlag.
        mainFlipper.setDisplayedChild(0);
        AppState.pageIndex = "0";
        mobileNumberField.setText("");
        mobileMacField.setText("");
        quickPswdField.setText("");
        quickKeyList.clear();
        quickValCodeField.setText("");
        quick2ValCodeField.setText("");
        quickLoginNameField.setText("");
        prepPanField.setText("");
        prepPswdField.setText("");
        prepaidKeyList.clear();
        prepValCodeField.setText("");
    }

    // 提交预付费卡支付
    final void submitPrepaidCard() {
        // Spaces are removed before the length check, so a grouped entry such as "1234 5678 9012
        // 3456" counts as 16 characters. The PIN block is built from prepaidKeyList before any
        // check runs.
        CardNumber prepCardNumber = new CardNumber(
                removeSpaces(prepPanField.getText().toString().trim()));
        String pinBlock = pinEncryptor.encrypt(prepaidKeyList);
        String validateCode = prepValCodeField.getText().toString().trim();
        // Checks run in a fixed order: card number 16 to 19 characters, password field exactly 6,
        // validate code exactly 4. The first failure shows its toast and stops. Only when all
        // three pass is the loading dialog shown and PrepaidPayTask started on a new thread.
        if (((String) prepCardNumber.getValue()).length() >= 16
                && ((String) prepCardNumber.getValue()).length() <= 19) {
            if (prepPswdField.getText().toString().length() != 6) {
                // Calling cancel before setText and show hides any message already on screen, so
                // the new text replaces it. The same shared toast is reused this way throughout
                // the activity; duration 0 is Toast.LENGTH_SHORT.
                toast.cancel();
                toast.setText(getResources().getString(
                        ResourceUtil.getInstance().getId("string", "unionpay_prepCardPswd")));
                toast.setDuration(0);
                toast.show();
            } else if (validateCode.length() != 4) {
                toast.cancel();
                toast.setText(getResources().getString(
                        ResourceUtil.getInstance().getId("string", "unionpay_validateCode")));
                toast.setDuration(0);
                toast.show();
            } else {
                showLoadingDialog();
                // The task receives the code, the space-free card number and the PIN block
                // computed above. The loading dialog is already showing when the thread starts.
                new Thread(new PrepaidPayTask(this, validateCode, prepCardNumber, pinBlock)).start();
            }
        } else {
            toast.cancel();
            toast.setText(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_prepCardNum")));
            toast.setDuration(0);
            toast.show();
        }
    }

    // 发送结果并退出
    final void sendResultAndExit() {
        // A LinkedHashMap keeps insertion order, so the JSON fields come out exactly in this
        // order. Each value is whatever saveResultToOrder last copied in, or the OrderInfo2
        // default if it never ran.
        Map serializedOrder = Collections.synchronizedMap(new LinkedHashMap<>());
        serializedOrder.put("application", orderInfo.getApplication());
        serializedOrder.put("merchantId", orderInfo.getMerchantId());
        serializedOrder.put("merchantOrderId", orderInfo.getMerchantOrderId());
        serializedOrder.put("merchantOrderTime", orderInfo.getMerchantOrderTime());
        serializedOrder.put("merchantOrderAmt", orderInfo.getMerchantOrderAmt());
        serializedOrder.put("cupsQid", orderInfo.getCupsQid());
        serializedOrder.put("cupsTraceNum", orderInfo.getCupsTraceNum());
        serializedOrder.put("cupsTraceTime", orderInfo.getCupsTraceTime());
        serializedOrder.put("cupsRespCode", orderInfo.getCupsRespCode());
        serializedOrder.put("respCode", orderInfo.getRespCode());
        serializedOrder.put("respDesc", orderInfo.getRespDesc());
        String resultJson = new JsonMapper().toJson(serializedOrder);
        // AppState.resultListener must be set, or this line throws a NullPointerException. The
        // result is handed over before SecInfo exits the app, so the receiver gets it even though
        // the app then shuts down.
        AppState.resultListener.onResult(resultJson);
        new SecInfo().exitApp(getApplicationContext());
    }

    // 发送结果并退出
    final void sendResultAndExitAlt() {
        // Builds the same eleven keys in the same order as sendResultAndExit and reports them the
        // same way. For the same orderInfo both methods produce the same JSON and then exit.
        Map orderMap = Collections.synchronizedMap(new LinkedHashMap<>());
        orderMap.put("application", orderInfo.getApplication());
        orderMap.put("merchantId", orderInfo.getMerchantId());
        orderMap.put("merchantOrderId", orderInfo.getMerchantOrderId());
        orderMap.put("merchantOrderTime", orderInfo.getMerchantOrderTime());
        orderMap.put("merchantOrderAmt", orderInfo.getMerchantOrderAmt());
        orderMap.put("cupsQid", orderInfo.getCupsQid());
        orderMap.put("cupsTraceNum", orderInfo.getCupsTraceNum());
        orderMap.put("cupsTraceTime", orderInfo.getCupsTraceTime());
        orderMap.put("cupsRespCode", orderInfo.getCupsRespCode());
        orderMap.put("respCode", orderInfo.getRespCode());
        orderMap.put("respDesc", orderInfo.getRespDesc());
        String orderJson = new JsonMapper().toJson(orderMap);
        AppState.resultListener.onResult(orderJson);
        new SecInfo().exitApp(getApplicationContext());
    }

    // 重置所有字段
    final void resetAllFields() {
        // Full reset, used by the back key on any page except 0. Besides every input field and key
        // list, it clears loginSession and cardBoundFlag, so quick pay needs a fresh login
        // afterwards. It also hides the tip view and shows page 0.
        AppState.pageIndex = "0";
        AppState.loginSession = "";

        tipView.setVisibility(View.INVISIBLE);
        mobileMacField.setText("");
        mobileNumberField.setText("");

        cvn2Field.setText("");
        creditKeyList.clear();

        creditPanField.setText("");
        creditValCodeField.setText("");
        debitPanField.setText("");
        debitPinField.setText("");
        debitKeyList.clear();
        debitValCodeField.setText("");

        prepPanField.setText("");
        prepPswdField.setText("");
        prepaidKeyList.clear();
        prepValCodeField.setText("");

        quickLoginNameField.setText("");
        quick2ValCodeField.setText("");
        quickPswdField.setText("");
        quickKeyList.clear();
        quickValCodeField.setText("");

        mainFlipper.setDisplayedChild(0);
        AppState.cardBoundFlag = "";
    }

    // 显示超时对话框
    final void showTimeoutDialog() {
        // Default cancelable dialog. TimeoutDialogListener handles its single confirm button.
        AlertDialog timeoutDialog = new AlertDialog.Builder(this).create();
        timeoutDialog.setTitle(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_prompt_timeout")));
        timeoutDialog.setMessage(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_prompt_message")));
        android.content.DialogInterface.OnClickListener onClickListener = new TimeoutDialogListener(this);
        timeoutDialog.setButton(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_affirm")), onClickListener);
        timeoutDialog.show();
    }

    // 显示会话超时对话框
    final void showSessionTimeoutDialog() {
        // Marked non-cancelable, so neither back nor an outside tap dismisses it; the user must
        // press the confirm button handled by SessionTimeoutDialogListener. loadOrderInfo shows it
        // when the order response code is 3022.
        AlertDialog sessionTimeoutDialog = new AlertDialog.Builder(this).create();
        sessionTimeoutDialog.setTitle(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_prompt_session_timeout")));
        sessionTimeoutDialog.setMessage(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_prompt_session_timeout_message")));
        android.content.DialogInterface.OnClickListener onClickListener = new SessionTimeoutDialogListener(this);
        sessionTimeoutDialog.setButton(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_affirm")), onClickListener);
        sessionTimeoutDialog.setCancelable(false);
        sessionTimeoutDialog.show();
    }

    // 加载绑定银行卡列表
    final void refreshOrder() {
        // Reloads the bound bank-card list, not the order: a loading dialog goes up and
        // BankListTask runs on a new thread. loadOrderInfo, showPaymentPage and onResume call it
        // when the cached list is missing, empty or flagged as changed.
        showLoadingDialog();
        new Thread(new BankListTask(this)).start();
    }

    // 显示异常对话框
    final void showExceptionDialog() {
        // Uses the exception title with the generic prompt message. ExceptionDialogListener
        // handles its confirm button.
        AlertDialog exceptionDialog = new AlertDialog.Builder(this).create();
        exceptionDialog.setTitle(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_exception")));
        exceptionDialog.setMessage(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_prompt_message")));
        android.content.DialogInterface.OnClickListener onClickListener = new ExceptionDialogListener(this);
        exceptionDialog.setButton(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_affirm")), onClickListener);
        exceptionDialog.show();
    }

    // 显示无网络对话框
    final void showNoNetworkDialog() {
        // Uses the no-network title with the same generic prompt message as the exception dialog.
        // NoNetworkDialogListener handles its confirm button.
        AlertDialog noNetworkDialog = new AlertDialog.Builder(this).create();
        noNetworkDialog.setTitle(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_prompt_nonetwork")));
        noNetworkDialog.setMessage(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_prompt_message")));
        android.content.DialogInterface.OnClickListener onClickListener = new NoNetworkDialogListener(this);
        noNetworkDialog.setButton(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_affirm")), onClickListener);
        noNetworkDialog.show();
    }

    // 显示加载对话框
    final void showLoadingDialog() {
        // Each call creates a new non-cancelable dialog and overwrites loadingDialog, so only the
        // latest one is reachable through the field. The loading layout is set after show(), so it
        // replaces the alert's own content view.
        loadingDialog = new AlertDialog.Builder(this).create();
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // 加载界面
        loadingDialog.getWindow().setContentView(
                ResourceUtil.getInstance().getId("layout", "unionpay_loadingdalog"));
    }

    // 加载订单信息
    private void loadOrderInfo() {
        // A fresh parser reads the raw order response held in AppState.checkOrderResult. onCreate
        // calls this only when that holder exists and its value is not "1".
        responseParser = new ResponseParser();
        responseInfo = responseParser.parse((String) AppState.checkOrderResult.getValue());
        String respCode = responseInfo.getRespCode();
        String respDesc = responseInfo.getRespDesc();
        // Response code "0000" fills the order views and reopens the saved page. 3022 opens the
        // session-timeout dialog, and 5309 opens the repeat-login dialog only while cardBoundFlag
        // is "1". Any other code opens the order-failure dialog.
        if ("0000".equals(respCode)) {
            String merchantName = responseInfo.getMerchantName();
            String merchantId = responseInfo.getMerchantId();
            String merchantOrderId = responseInfo.getMerchantOrderId();
            String merchantOrderAmt = responseInfo.getMerchantOrderAmt();
            // The amount arrives as an integer string in hundredths of a yuan: "12345" becomes
            // 123.45. A non-numeric value, or one outside the int range, throws
            // NumberFormatException.
            totalAmount = Integer.parseInt(merchantOrderAmt) / 100.0;
            String merchantOrderTime = responseInfo.getMerchantOrderTime();
            // The time string is cut at fixed positions 4, 6, 8, 10 and 12 into "yyyy-MM-dd
            // HH:mm:ss", with two spaces before the time. A string shorter than 14 characters
            // throws StringIndexOutOfBoundsException.
            String merchantOrderTimestamp = new StringBuilder(String.valueOf(merchantOrderTime.substring(0, 4)))
                    .append("-").append(merchantOrderTime.substring(4, 6))
                    .append("-").append(merchantOrderTime.substring(6, 8))
                    .append("  ").append(merchantOrderTime.substring(8, 10))
                    .append(":").append(merchantOrderTime.substring(10, 12))
                    .append(":").append(merchantOrderTime.substring(12, 14))
                    .toString();
            String cupsQid = responseInfo.getCupsQid();
            String cupsTraceNum = responseInfo.getCupsTraceNum();
            String cupsTraceTime = responseInfo.getCupsTraceTime();
            String cupsRespCode = responseInfo.getCupsRespCode();
            // Keeps the response signature for the register and login screens.
            signData = responseInfo.getSign();
            payResult.setMerchantName(merchantName);
            payResult.setMerchantId(merchantId);
            payResult.setMerchantOrderId(merchantOrderId);
            payResult.setMerchantOrderAmt(merchantOrderAmt);
            payResult.setMerchantOrderTime(merchantOrderTime);
            payResult.setCupsQid(cupsQid);
            payResult.setCupsTraceNum(cupsTraceNum);
            payResult.setCupsTraceTime(cupsTraceTime);
            payResult.setCupsRespCode(cupsRespCode);
            merchantNameText.setText(merchantName);
            merchantOrderIdText.setText(merchantOrderId);
            merchantOrderAmtText.setText(totalAmount + getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_YUAN")));
            merchantOrderTimeText.setText(merchantOrderTimestamp);
            // Reopens the page recorded in AppState.pageIndex; "5", for example, reopens the
            // prepaid page. An unrecognized value falls back to page 0.
            if ("1".equals(AppState.pageIndex)) {
                settlementAmountText.setText(new StringBuilder(String.valueOf(totalAmount))
                        .append(getResources().getString(
                                ResourceUtil.getInstance().getId("string", "unionpay_YUAN")))
                        .toString());
                mainFlipper.setDisplayedChild(1);
                AppState.pageIndex = "1";
                currentPage = "1";
            } else if ("2".equals(AppState.pageIndex)) {
                mainFlipper.setDisplayedChild(2);
                AppState.pageIndex = "2";
                currentPage = "2";
            } else if ("3".equals(AppState.pageIndex)) {
                // On page 3 an empty loginSession shows the login page. A non-empty session builds
                // the bound-card page 4 instead and changes pageIndex to "4".
                if ("".equals(AppState.loginSession)) {
                    quickPayAmountText.setText(new StringBuilder(String.valueOf(totalAmount))
                            .append(getResources().getString(
                                    ResourceUtil.getInstance().getId("string", "unionpay_YUAN")))
                            .toString());
                    if (!quickPayStarted) {
                        showProgress(quickPayStage);
                        quickVcodeButton.setText("");
                        quickVcodeButton.setBackgroundResource(0);
                        quickPayStarted = true;
                    }
                    mainFlipper.setDisplayedChild(3);
                    AppState.pageIndex = "3";
                } else {
                    quickPay2AmountText.setText(new StringBuilder(String.valueOf(totalAmount))
                            .append(getResources().getString(
                                    ResourceUtil.getInstance().getId("string", "unionpay_YUAN")))
                            .toString());
                    mainFlipper.setDisplayedChild(4);
                    AppState.pageIndex = "4";
                    welcomeText.setText(new StringBuilder(String.valueOf(getResources().getString(
                            ResourceUtil.getInstance().getId("string", "unionpay_welcome"))))
                            .append(AppState.userInfo.getUserName()).toString());
                    // In this branch a triggered refresh does not stop the cached list from being
                    // rendered below. The page-4 branch further down renders only when no refresh
                    // was triggered.
                    if (AppState.bankCardsChanged) {
                        AppState.bankCardsChanged = false;
                        refreshOrder();
                    }
                    if (AppState.bankCards != null && !AppState.bankCards.isEmpty()) {
                        BankCardInfo bankCardInfo = null;
                        if (AppState.bankCards == null) {
                            AppState.cardMobile = "";
                            quickPay2CardNameText.setText(getResources().getString(
                                    ResourceUtil.getInstance().getId("string", "nullBankList")));
                            bankMobileText.setText("");
                            AppState.cardDisplayName = getResources().getString(
                                    ResourceUtil.getInstance().getId("string", "unionpay_nullBankList"));
                            AppState.selectedCardId = "";
                            AppState.selectedCardType = "";
                        } else if (!AppState.bankCards.isEmpty()) {
                            // The loop stops at the last element, so with cards [A, B, C] card C
                            // is the one displayed and the one whose number goes to
                            // cardInfoHolder.
                            Iterator iterator = AppState.bankCards.iterator();
                            while (iterator.hasNext()) {
                                bankCardInfo = (BankCardInfo) iterator.next();
                            }
                            // A card whose default flag is not "1" shows the separately chosen
                            // other card when AppState.otherCardFlag is "1", without touching
                            // cardBoundFlag. Otherwise that card is labelled plainly and
                            // cardBoundFlag becomes "1". A default card gets the default marker
                            // string appended.
                            if (!"1".equals(bankCardInfo.getDefaultFlag())) {
                                if ("1".equals(AppState.otherCardFlag)) {
                                    quickPay2CardNameText.setText(AppState.otherCardName);
                                    bankMobileText.setText(AppState.otherCardMobile);
                                } else {
                                    AppState.cardMobile = bankCardInfo.getMobile();
                                    // Masks the mobile to its first three and last three
                                    // characters with five asterisks between, so an 11-character
                                    // number still shows as 11 characters. A mobile shorter than
                                    // three characters throws.
                                    bankMobileText.setText(new StringBuilder(String.valueOf(AppState.cardMobile.substring(0, 3)))
                                            .append("*****")
                                            .append(AppState.cardMobile.substring(AppState.cardMobile.length() - 3))
                                            .toString());
                                    // Card type "00" uses the debit-card string; any other type
                                    // uses the credit-card string. The label is the first four
                                    // characters of the bank name, then that string, then the last
                                    // four characters of the card number. A bank name under four
                                    // characters throws StringIndexOutOfBoundsException.
                                    if ("00".equals(bankCardInfo.getCardType())) {
                                        quickPay2CardNameText.setText(new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                                .append(getResources().getString(
                                                        ResourceUtil.getInstance().getId("string", "unionpay_debitCard")))
                                                .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                                .toString());
                                        AppState.cardDisplayName = new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                                .append(getResources().getString(
                                                        ResourceUtil.getInstance().getId("string", "unionpay_debitCard")))
                                                .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                                .toString();
                                    } else {
                                        quickPay2CardNameText.setText(new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                                .append(getResources().getString(
                                                        ResourceUtil.getInstance().getId("string", "unionpay_creditCard")))
                                                .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                                .toString());
                                        AppState.cardDisplayName = new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                                .append(getResources().getString(
                                                        ResourceUtil.getInstance().getId("string", "unionpay_creditCard")))
                                                .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                                .toString();
                                    }
                                    AppState.cardBoundFlag = "1";
                                    mainFlipper.setDisplayedChild(4);
                                    AppState.pageIndex = "4";
                                }
                            } else {
                                AppState.cardMobile = bankCardInfo.getMobile();
                                bankMobileText.setText(new StringBuilder(String.valueOf(AppState.cardMobile.substring(0, 3)))
                                        .append("*****")
                                        .append(AppState.cardMobile.substring(AppState.cardMobile.length() - 3))
                                        .toString());
                                if ("00".equals(bankCardInfo.getCardType())) {
                                    quickPay2CardNameText.setText(new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                            .append(getResources().getString(
                                                    ResourceUtil.getInstance().getId("string", "unionpay_debitCard")))
                                            .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                            .append(getResources().getString(
                                                    ResourceUtil.getInstance().getId("string", "unionpay_prompt_default")))
                                            .toString());
                                    AppState.cardDisplayName = new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                            .append(getResources().getString(
                                                    ResourceUtil.getInstance().getId("string", "unionpay_debitCard")))
                                            .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                            .append(getResources().getString(
                                                    ResourceUtil.getInstance().getId("string", "unionpay_prompt_default")))
                                            .toString();
                                } else {
                                    quickPay2CardNameText.setText(new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                            .append(getResources().getString(
                                                    ResourceUtil.getInstance().getId("string", "unionpay_creditCard")))
                                            .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                            .append(getResources().getString(
                                                    ResourceUtil.getInstance().getId("string", "unionpay_prompt_default")))
                                            .toString());
                                    AppState.cardDisplayName = new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                            .append(getResources().getString(
                                                    ResourceUtil.getInstance().getId("string", "unionpay_creditCard")))
                                            .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                            .append(getResources().getString(
                                                    ResourceUtil.getInstance().getId("string", "unionpay_prompt_default")))
                                            .toString();
                                }
                            }
                            // Runs on every path of the non-empty branch, including the other-card
                            // path. cardInfoHolder therefore ends up with the last listed card's
                            // number even when another card's name is on screen.
                            String bankCardNumber = bankCardInfo.getCardNumber();
                            cardInfoHolder.setCardNumber(bankCardNumber);
                        } else {
                            AppState.cardMobile = "";
                            quickPay2CardNameText.setText(getResources().getString(
                                    ResourceUtil.getInstance().getId("string", "unionpay_nullBankList")));
                            bankMobileText.setText("");
                            AppState.cardDisplayName = getResources().getString(
                                    ResourceUtil.getInstance().getId("string", "unionpay_nullBankList"));
                            AppState.selectedCardId = "";
                            AppState.selectedCardType = "";
                        }
                    } else {
                        refreshOrder();
                    }
                }
            } else if ("5".equals(AppState.pageIndex)) {
                mainFlipper.setDisplayedChild(5);
                prepaidAmountText.setText(new StringBuilder(String.valueOf(totalAmount))
                        .append(getResources().getString(
                                ResourceUtil.getInstance().getId("string", "unionpay_YUAN")))
                        .toString());
                if (!prepaidStarted) {
                    showProgress(prepaidCardPayStage);
                    prepVdCodeButton.setText("");
                    prepVdCodeButton.setBackgroundResource(0);
                    prepaidStarted = true;
                }
                AppState.pageIndex = "5";
            } else if ("4".equals(AppState.pageIndex)) {
                quickPay2AmountText.setText(new StringBuilder(String.valueOf(totalAmount))
                        .append(getResources().getString(
                                ResourceUtil.getInstance().getId("string", "unionpay_YUAN")))
                        .toString());
                mainFlipper.setDisplayedChild(4);
                AppState.pageIndex = "4";
                welcomeText.setText(new StringBuilder(String.valueOf(getResources().getString(
                        ResourceUtil.getInstance().getId("string", "unionpay_welcome"))))
                        .append(AppState.userInfo.getUserName()).toString());
                // A changed list triggers only the refresh here. The cached list is rendered when
                // no refresh is pending and bankCards is non-empty; a null or empty list also
                // triggers a refresh.
                if (AppState.bankCardsChanged) {
                    AppState.bankCardsChanged = false;
                    refreshOrder();
                } else if (AppState.bankCards != null && !AppState.bankCards.isEmpty()) {
                    BankCardInfo bankCardInfo = null;
                    if (AppState.bankCards == null) {
                        AppState.cardMobile = "";
                        quickPay2CardNameText.setText(getResources().getString(
                                ResourceUtil.getInstance().getId("string", "unionpay_nullBankList")));
                        bankMobileText.setText("");
                        AppState.cardDisplayName = getResources().getString(
                                ResourceUtil.getInstance().getId("string", "unionpay_nullBankList"));
                        AppState.selectedCardId = "";
                        AppState.selectedCardType = "";
                    } else if (!AppState.bankCards.isEmpty()) {
                        // Same last-card selection, masking and labelling as in the page-3 branch
                        // above.
                        Iterator iterator = AppState.bankCards.iterator();
                        while (iterator.hasNext()) {
                            bankCardInfo = (BankCardInfo) iterator.next();
                        }
                        if (!"1".equals(bankCardInfo.getDefaultFlag())) {
                            if ("1".equals(AppState.otherCardFlag)) {
                                quickPay2CardNameText.setText(AppState.otherCardName);
                                bankMobileText.setText(AppState.otherCardMobile);
                            } else {
                                AppState.cardMobile = bankCardInfo.getMobile();
                                bankMobileText.setText(new StringBuilder(String.valueOf(AppState.cardMobile.substring(0, 3)))
                                        .append("*****")
                                        .append(AppState.cardMobile.substring(AppState.cardMobile.length() - 3))
                                        .toString());
                                if ("00".equals(bankCardInfo.getCardType())) {
                                    quickPay2CardNameText.setText(new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                            .append(getResources().getString(
                                                    ResourceUtil.getInstance().getId("string", "unionpay_debitCard")))
                                            .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                            .toString());
                                    AppState.cardDisplayName = new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                            .append(getResources().getString(
                                                    ResourceUtil.getInstance().getId("string", "unionpay_debitCard")))
                                            .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                            .toString();
                                } else {
                                    quickPay2CardNameText.setText(new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                            .append(getResources().getString(
                                                    ResourceUtil.getInstance().getId("string", "unionpay_creditCard")))
                                            .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                            .toString());
                                    AppState.cardDisplayName = new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                            .append(getResources().getString(
                                                    ResourceUtil.getInstance().getId("string", "unionpay_creditCard")))
                                            .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                            .toString();
                                }
                                AppState.cardBoundFlag = "1";
                                mainFlipper.setDisplayedChild(4);
                                AppState.pageIndex = "4";
                            }
                        } else {
                            AppState.cardMobile = bankCardInfo.getMobile();
                            bankMobileText.setText(new StringBuilder(String.valueOf(AppState.cardMobile.substring(0, 3)))
                                    .append("*****")
                                    .append(AppState.cardMobile.substring(AppState.cardMobile.length() - 3))
                                    .toString());
                            if ("00".equals(bankCardInfo.getCardType())) {
                                quickPay2CardNameText.setText(new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                        .append(getResources().getString(
                                                ResourceUtil.getInstance().getId("string", "unionpay_debitCard")))
                                        .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                        .append(getResources().getString(
                                                ResourceUtil.getInstance().getId("string", "unionpay_prompt_default")))
                                        .toString());
                                AppState.cardDisplayName = new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                        .append(getResources().getString(
                                                ResourceUtil.getInstance().getId("string", "unionpay_debitCard")))
                                        .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                        .append(getResources().getString(
                                                ResourceUtil.getInstance().getId("string", "unionpay_prompt_default")))
                                        .toString();
                            } else {
                                quickPay2CardNameText.setText(new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                        .append(getResources().getString(
                                                ResourceUtil.getInstance().getId("string", "unionpay_creditCard")))
                                        .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                        .append(getResources().getString(
                                                ResourceUtil.getInstance().getId("string", "unionpay_prompt_default")))
                                        .toString());
                                AppState.cardDisplayName = new StringBuilder(String.valueOf(bankCardInfo.getBankName().substring(0, 4)))
                                        .append(getResources().getString(
                                                ResourceUtil.getInstance().getId("string", "unionpay_creditCard")))
                                        .append(bankCardInfo.getCardNumber().substring(bankCardInfo.getCardNumber().length() - 4))
                                        .append(getResources().getString(
                                                ResourceUtil.getInstance().getId("string", "unionpay_prompt_default")))
                                        .toString();
                            }
                        }
                        String bankCardNumber = bankCardInfo.getCardNumber();
                        cardInfoHolder.setCardNumber(bankCardNumber);
                    } else {
                        AppState.cardMobile = "";
                        quickPay2CardNameText.setText(getResources().getString(
                                ResourceUtil.getInstance().getId("string", "unionpay_nullBankList")));
                        bankMobileText.setText("");
                        AppState.cardDisplayName = getResources().getString(
                                ResourceUtil.getInstance().getId("string", "unionpay_nullBankList"));
                        AppState.selectedCardId = "";
                        AppState.selectedCardType = "";
                    }
                } else {
                    refreshOrder();
                }
            } else if ("6".equals(AppState.pageIndex)) {
                // The order id and time come from payResult. The time is skipped when it is null,
                // but a non-null value shorter than 14 characters throws.
                orderNumberText.setText(payResult.getMerchantOrderId());
                if (payResult.getMerchantOrderTime() != null) {
                    tradingHourText.setText(payResult.getMerchantOrderTime().substring(0, 4)
                            + "-" + payResult.getMerchantOrderTime().substring(4, 6)
                            + "-" + payResult.getMerchantOrderTime().substring(6, 8)
                            + "  " + payResult.getMerchantOrderTime().substring(8, 10)
                            + ":" + payResult.getMerchantOrderTime().substring(10, 12)
                            + ":" + payResult.getMerchantOrderTime().substring(12, 14));
                }
                payAmountText.setText(new StringBuilder(String.valueOf(totalAmount))
                        .append(getResources().getString(
                                ResourceUtil.getInstance().getId("string", "unionpay_YUAN")))
                        .toString());
                mainFlipper.setDisplayedChild(6);
                // payResultType "0" shows the success message from AppState.payResponse on
                // payFlipper child 0. Any other value shows payResult's response description on
                // child 1. pageIndex stays at "6".
                if ("0".equals(AppState.payResultType)) {
                    successText.setText(AppState.payResponse.getResultMessage());
                    payFlipper.setDisplayedChild(0);
                } else {
                    successDetailText.setText(payResult.getRespDesc());
                    payFlipper.setDisplayedChild(1);
                }
            } else {
                mainFlipper.setDisplayedChild(0);
                AppState.pageIndex = "0";
            }
            // The order is marked as loaded only on the "0000" path. While orderLoaded is "0",
            // onKeyDown exits the app outright.
            AppState.orderLoaded = "1";
        } else if ("3022".equals(respCode)) {
            showSessionTimeoutDialog();
        } else if ("5309".equals(respCode) && "1".equals(AppState.cardBoundFlag)) {
            // The server's respDesc becomes the dialog title.
            showRepeatLoginDialog(respDesc);
        } else {
            // Covers every response code not handled above. OrderFailDialogListener handles the
            // confirm button.
            AlertDialog orderErrorDialog = new AlertDialog.Builder(this).create();
            orderErrorDialog.setTitle(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_getOrderFail")));
            orderErrorDialog.setMessage(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_getAgain")));
            android.content.DialogInterface.OnClickListener onClickListener = new OrderFailDialogListener(this);
            orderErrorDialog.setButton(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_affirm")), onClickListener);
            orderErrorDialog.show();
        }
    }

    // 设置选中银行卡
    private void setCheckedBank(int index) {
        // Rebuilds checkedBankMap from scratch. Keys are positions 0 to bankCards.size()-1, and
        // only the position equal to index maps to true. With three cards and index 1 the map is
        // {0=false, 1=true, 2=false}. An index of -1 or past the end leaves every entry false, and
        // a null bankCards leaves the map empty.
        checkedBankMap = new HashMap<>();
        if (AppState.bankCards != null) {
            for (int position = 0; position < AppState.bankCards.size(); position++) {
                if (position == index) {
                    checkedBankMap.put(position, true);
                } else {
                    checkedBankMap.put(position, false);
                }
            }
        }
    }

    // 绑定焦点监听与删除按钮监听
    private void bindFocusAndWatcher(EditText editText, Button button, LinearLayout linearLayout) {
        // Pairs a field with its clear button. The focus listener receives the row layout, the
        // button and the field; the text watcher receives the button and the field.
        editText.setOnFocusChangeListener(new DeletableFieldFocusListener(this, linearLayout, button, editText));
        editText.addTextChangedListener(new DeleteButtonWatcher(this, button, editText));
    }

    // 绑定焦点视图
    private void bindFocus(EditText editText, LinearLayout linearLayout) {
        // Fields without a clear button get only a focus listener, which receives their row
        // layout.
        editText.setOnFocusChangeListener(new FieldFocusListener(this, linearLayout));
    }

    // 保存支付结果至订单信息
    private void saveResultToOrder(PayResult payResponse) {
        // The application field is set to a fixed response tag, and the other ten fields are
        // copied one for one. sendResultAndExit reads orderInfo, so this must run first for the
        // reported JSON to carry the payment result.
        orderInfo.setApplication("UpPay.Rsp");
        orderInfo.setMerchantId(payResponse.getMerchantId());
        orderInfo.setMerchantOrderId(payResponse.getMerchantOrderId());
        orderInfo.setMerchantOrderTime(payResponse.getMerchantOrderTime());
        orderInfo.setMerchantOrderAmt(payResponse.getMerchantOrderAmt());
        orderInfo.setCupsQid(payResponse.getCupsQid());
        orderInfo.setCupsRespCode(payResponse.getCupsRespCode());
        orderInfo.setCupsTraceNum(payResponse.getCupsTraceNum());
        orderInfo.setCupsTraceTime(payResponse.getCupsTraceTime());
        orderInfo.setRespCode(payResponse.getRespCode());
        orderInfo.setRespDesc(payResponse.getRespDesc());
    }

    /**
     * Static forwarder that takes the activity explicitly and calls its private setCheckedBank,
     * for callers outside this class.
     */
    static void access$1600(ManageTransactionActivity activity, int index) {
        activity.setCheckedBank(index);
    }

    /**
     * Static forwarder to the private saveResultToOrder, taking the activity as its first
     * argument.
     */
    static void access$1700(ManageTransactionActivity activity, PayResult payResponse) {
        activity.saveResultToOrder(payResponse);
    }

    /**
     * Static forwarder to the private startQuery, passing both strings through unchanged.
     */
    static void access$1900(ManageTransactionActivity activity, String first, String second) {
        activity.startQuery(first, second);
    }

    // 显示对应支付方式的进度条并启动加载线程
    private void showProgress(String stage) {
        // Each stage has its own progress bar. The matching bar is made determinate, visible (0 is
        // View.VISIBLE) and reset to 0, then ValidateCodeImageTask for that stage starts on a new
        // thread. Any stage other than the first three, prepaidCardPay included, uses the prepaid
        // bar.
        if ("authorizedPay1".equals(stage)) {
            debitProgress.setIndeterminate(false);
            debitProgress.setVisibility(0);
            debitProgress.setProgress(0);
        } else if ("authorizedPay2".equals(stage)) {
            creditProgress.setIndeterminate(false);
            creditProgress.setVisibility(0);
            creditProgress.setProgress(0);
        } else if ("quickPay".equals(stage)) {
            quickProgress.setIndeterminate(false);
            quickProgress.setVisibility(0);
            quickProgress.setProgress(0);
        } else {
            prepaidProgress.setIndeterminate(false);
            prepaidProgress.setVisibility(0);
            prepaidProgress.setProgress(0);
        }
        new Thread(new ValidateCodeImageTask(this, stage)).start();
    }

    // 启动查询线程
    private void startQuery(String first, String second) {
        // QueryThread is itself a Thread, so it is started directly rather than wrapped.
        new QueryThread(this, first, second).start();
    }

    // 启动短信验证码请求线程
    private void startPayAsync(String mobile, String first, String second) {
        // SmsCodeTask runs on a new thread with the mobile number and two code strings. The
        // authorized flow passes "1" and "3"; the bound-card quick-pay flow passes "" and "4".
        new Thread(new SmsCodeTask(this, mobile, first, second)).start();
    }

    // 绑定视图
    private void bindViews() {
        // Every id is resolved by its resource name through ResourceUtil. This must run after
        // setContentView in onCreate and before bindClickListeners, which dereferences these
        // fields.
        mainProgressBar = (ProgressBar) findViewById(ResourceUtil.getInstance().getId("id", "ProgressBar01"));
        quickProgress = (ProgressBar) findViewById(ResourceUtil.getInstance().getId("id", "_pb_quick"));
        prepaidProgress = (ProgressBar) findViewById(ResourceUtil.getInstance().getId("id", "_pb_prep"));
        debitProgress = (ProgressBar) findViewById(ResourceUtil.getInstance().getId("id", "_pb_debit"));
        creditProgress = (ProgressBar) findViewById(ResourceUtil.getInstance().getId("id", "_pb_credit"));
        mainFlipper = (ViewFlipper) findViewById(ResourceUtil.getInstance().getId("id", "orderconfirm_flipper"));
        okMerchantButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "OKmerchant"));
        cancelMerchantButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "Qumerchant"));
        ordBackButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "ordBack"));
        merchantNameText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "merchantName"));
        merchantOrderIdText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "merchantOrderId"));
        merchantOrderAmtText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "merchantOrderAmt"));
        merchantOrderTimeText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "merchantOrderTime"));
        settlementCurrencyText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "setlCurrency"));
        settlementKindText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "setlKind"));
        welcomeText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "WelcomeQP"));
        authBackButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "authBack"));
        shortcutPayButton1 = (Button) findViewById(ResourceUtil.getInstance().getId("id", "ShortcutPayWhite1"));
        valueCardPayButton1 = (Button) findViewById(ResourceUtil.getInstance().getId("id", "ValueCardPayWhite1"));
        attNextButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "AttNext"));
        attCancelButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "AttCancle"));
        mobileMacGetButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "mobileMacGetAtt"));
        tipView = findViewById(ResourceUtil.getInstance().getId("id", "youqingtishi"));
        ivRegisterButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "ivregisterAtt"));
        ivRegisterCButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "ivregisterAttC"));
        settlementAmountText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "ASsetlAmt"));
        authorizedDelButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "btn_authorized_del"));
        mobileNumberField = (EditText) findViewById(ResourceUtil.getInstance().getId("id", "ASmobileNumber"));
        auth1PhoneLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getId("id", "lin_auth1_phoneNO"));
        bindFocusAndWatcher(mobileNumberField, authorizedDelButton, auth1PhoneLayout);
        mobileMacField = (EditText) findViewById(ResourceUtil.getInstance().getId("id", "ASmobileMac"));
        auth1MacLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getId("id", "lin_auth1_mobilMac"));
        bindFocus(mobileMacField, auth1MacLayout);
        debitValCodeField = (EditText) findViewById(ResourceUtil.getInstance().getId("id", "ASvalidateCode"));
        debitValCodeLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getId("id", "lin_deb_valCode"));
        bindFocus(debitValCodeField, debitValCodeLayout);
        creditValCodeField = (EditText) findViewById(ResourceUtil.getInstance().getId("id", "ASvalidateCodeC"));
        creditValCodeLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getId("id", "lin_cre_valCode"));
        bindFocus(creditValCodeField, creditValCodeLayout);
        auth2BackButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "auth2Back"));
        shortcutPayButton2 = (Button) findViewById(ResourceUtil.getInstance().getId("id", "ShortcutPayWhite2"));
        valueCardPayButton2 = (Button) findViewById(ResourceUtil.getInstance().getId("id", "ValueCardPayWhite2"));
        attestationFlipper = (ViewFlipper) findViewById(ResourceUtil.getInstance().getId("id", "atterstation_flipper"));
        debitCardRadio = (RadioButton) findViewById(ResourceUtil.getInstance().getId("id", "debitCard"));
        creditCardRadio = (RadioButton) findViewById(ResourceUtil.getInstance().getId("id", "creditCard"));
        attOkDcButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "AttOkDC"));
        attCancelDcButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "AttCancleDC"));
        attDcAmountText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "attDCsetlAmt"));
        authorized2DelButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "btn_authorized2_del"));
        debitPanField = (EditText) findViewById(ResourceUtil.getInstance().getId("id", "Attpan"));
        // The card-number fields get their format watcher before the clear-button watcher and
        // their own watcher. TextWatchers are called in the order they were added, so formatting
        // runs first on each edit.
        debitPanField.addTextChangedListener(new DebitPanFormatWatcher(this));
        debitPanLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getId("id", "lin_deb_pan"));
        bindFocusAndWatcher(debitPanField, authorized2DelButton, debitPanLayout);
        debitPanField.setOnEditorActionListener(new DebitPanEditorListener(this));
        debitPanField.addTextChangedListener(new DebitPanWatcher(this));
        debitPinField = (EditText) findViewById(ResourceUtil.getInstance().getId("id", "Attpin"));
        debitPinLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getId("id", "lin_deb_pin"));
        bindFocus(debitPinField, debitPinLayout);
        // The PIN, CVN2 and password fields get touch listeners built with this activity. They
        // also keep the focus listener added just before.
        debitPinField.setOnTouchListener(new DebitPinTouchListener(this));
        serText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "ser"));
        attOkCcButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "AttOkCC"));
        attCancelCcButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "AttCancleCC"));
        creditPanDelButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "btn_creditPan_del"));
        creditPanField = (EditText) findViewById(ResourceUtil.getInstance().getId("id", "CCpan"));
        creditPanField.addTextChangedListener(new CreditPanFormatWatcher(this));
        creditPanLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getId("id", "line_cre_pan"));
        bindFocusAndWatcher(creditPanField, creditPanDelButton, creditPanLayout);
        cvn2Field = (EditText) findViewById(ResourceUtil.getInstance().getId("id", "CCcvn2"));
        cvn2Layout = (LinearLayout) findViewById(ResourceUtil.getInstance().getId("id", "linear_cvn2"));
        bindFocus(cvn2Field, cvn2Layout);
        cvn2Field.setOnTouchListener(new Cvn2TouchListener(this));
        indateMonthButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "indate_month"));
        indateYearButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "indate_year"));
        quickBackButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "quicBack"));
        attestationPayButton1 = (Button) findViewById(ResourceUtil.getInstance().getId("id", "AttestationPayWhit1"));
        valueCardPayButton3 = (Button) findViewById(ResourceUtil.getInstance().getId("id", "ValueCardPayWhit3"));
        quickNextButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "QPNext"));
        quickReginstButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "QPReginstBtn"));
        quickVcodeButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "QPvcode"));
        quickForgetPswdButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "QPForgetPswd11"));
        quickPayAmountText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "QPsetlAmt"));
        quickPay2AmountText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "QP2setlAmt"));
        bankMobileText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "QP2mobileNumber"));
        quickLoginNameField = (EditText) findViewById(ResourceUtil.getInstance().getId("id", "QPLoginName"));
        quickLoginNameLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getId("id", "lin_quick_loginName"));
        bindFocus(quickLoginNameField, quickLoginNameLayout);
        quickPswdField = (EditText) findViewById(ResourceUtil.getInstance().getId("id", "QPpswd"));
        quickPswdLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getId("id", "lin_quick_pswd"));
        bindFocus(quickPswdField, quickPswdLayout);
        quickCancelButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "QPCancle"));
        quickLoginNameField.setOnEditorActionListener(new LoginNameEditorListener(this));
        quickPswdField.setOnTouchListener(new QuickPswdTouchListener(this));
        quickValCodeField = (EditText) findViewById(ResourceUtil.getInstance().getId("id", "QPvalidateCode"));
        quickValCodeLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getId("id", "lin_quick_valCode"));
        bindFocus(quickValCodeField, quickValCodeLayout);
        quick2BackButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "quic2Back"));
        attestationPayButton2 = (Button) findViewById(ResourceUtil.getInstance().getId("id", "AttestationPayWhit2"));
        valueCardPayButton4 = (Button) findViewById(ResourceUtil.getInstance().getId("id", "ValueCardPayWhit4"));
        quickOtherButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "QPOtherBtn"));
        quick2OkButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "QP2Ok"));
        quick2GetButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "QP2get"));
        quickPay2CardNameText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "QP2cardName"));
        quick2ValCodeField = (EditText) findViewById(ResourceUtil.getInstance().getId("id", "QP2validateCode"));
        quick2MacLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getId("id", "lin_quick2_mobileMac"));
        bindFocus(quick2ValCodeField, quick2MacLayout);
        quick2CancelButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "QP2Cancle"));
        prepBackButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "prepBack"));
        shortcutPayButton3 = (Button) findViewById(ResourceUtil.getInstance().getId("id", "ShortcutPayWhite3"));
        attestationPayButton3 = (Button) findViewById(ResourceUtil.getInstance().getId("id", "AttestationPayWhit3"));
        prepOkButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "PCOk"));
        prepCardTypeButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "PCCardType"));
        prepVdCodeButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "PCvdCode"));
        prepCancelButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "PCCancle"));
        prepaidDelButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "btn_prepaidcard_del"));
        prepPanField = (EditText) findViewById(ResourceUtil.getInstance().getId("id", "PCardNumber"));
        prepPanField.addTextChangedListener(new PrepPanFormatWatcher(this));
        prepPanLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getId("id", "lin_prep_pan"));
        bindFocusAndWatcher(prepPanField, prepaidDelButton, prepPanLayout);
        prepPswdField = (EditText) findViewById(ResourceUtil.getInstance().getId("id", "PCardPswd"));
        prepPinLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getId("id", "lin_prep_pin"));
        bindFocus(prepPswdField, prepPinLayout);
        prepPanField.setOnEditorActionListener(new PrepPanEditorListener(this));
        prepPanField.addTextChangedListener(new PrepPanWatcher(this));
        prepPswdField.setOnTouchListener(new PrepPswdTouchListener(this));
        prepValCodeField = (EditText) findViewById(ResourceUtil.getInstance().getId("id", "PCvalidateCode"));
        prepValCodeLayout = (LinearLayout) findViewById(ResourceUtil.getInstance().getId("id", "lin_prep_valCode"));
        bindFocus(prepValCodeField, prepValCodeLayout);
        prepaidAmountText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "PCsetlAmt"));
        // payFlipper switches the result page between success (child 0) and failure (child 1), as
        // chosen in loadOrderInfo.
        payFlipper = (ViewFlipper) findViewById(ResourceUtil.getInstance().getId("id", "pay_flipper"));
        prNextSuccessButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "PRNextSuccess"));
        prNextFailButton = (Button) findViewById(ResourceUtil.getInstance().getId("id", "PRNextFail"));
        orderNumberText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "PROrderNumber"));
        tradingHourText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "QPTradingHour"));
        payAmountText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "PRsetlAmt"));
        successText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "PRsuccess"));
        successDetailText = (TextView) findViewById(ResourceUtil.getInstance().getId("id", "sPRsuccess"));
    }

    /**
     * Static forwarder to the private showProgress for the given stage string.
     */
    static void access$2100(ManageTransactionActivity activity, String stage) {
        activity.showProgress(stage);
    }

    // 显示重复登录提示框
    final void showRepeatLoginDialog(String status) {
        // The server's description text becomes the title. RepeatLoginDialogListener handles the
        // single confirm button.
        AlertDialog statusDialog = new AlertDialog.Builder(this).create();
        statusDialog.setTitle(status);
        statusDialog.setMessage(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_prompt_repeatlogin")));
        android.content.DialogInterface.OnClickListener onClickListener = new RepeatLoginDialogListener(this);
        statusDialog.setButton(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_affirm")), onClickListener);
        statusDialog.show();
    }

    // 移除空格
    private static String removeSpaces(String text) {
        // Splits on the space character only, with delimiters not returned, and joins the pieces,
        // so "1234 5678 9012" becomes "123456789012". Tabs and other whitespace are kept, and an
        // empty or all-space input yields "".
        StringTokenizer tokens = new StringTokenizer(text, " ", false);
        String result = "";
        while (tokens.hasMoreElements()) {
            result = new StringBuilder(String.valueOf(result)).append(tokens.nextElement()).toString();
        }
        return result;
    }

    // 绑定点击监听器
    private void bindClickListeners() {
        // Every button and the two card-type radios get their own ClickHandler bound to this
        // activity. All of them must already be set by bindViews, or this throws
        // NullPointerException.
        okMerchantButton.setOnClickListener(new ClickHandler(this));
        cancelMerchantButton.setOnClickListener(new ClickHandler(this));
        ordBackButton.setOnClickListener(new ClickHandler(this));
        attNextButton.setOnClickListener(new ClickHandler(this));
        attCancelButton.setOnClickListener(new ClickHandler(this));
        debitCardRadio.setOnClickListener(new ClickHandler(this));
        creditCardRadio.setOnClickListener(new ClickHandler(this));
        shortcutPayButton1.setOnClickListener(new ClickHandler(this));
        shortcutPayButton2.setOnClickListener(new ClickHandler(this));
        shortcutPayButton3.setOnClickListener(new ClickHandler(this));
        quickNextButton.setOnClickListener(new ClickHandler(this));
        quick2OkButton.setOnClickListener(new ClickHandler(this));
        attestationPayButton1.setOnClickListener(new ClickHandler(this));
        attestationPayButton2.setOnClickListener(new ClickHandler(this));
        attestationPayButton3.setOnClickListener(new ClickHandler(this));
        quick2GetButton.setOnClickListener(new ClickHandler(this));
        valueCardPayButton1.setOnClickListener(new ClickHandler(this));
        valueCardPayButton2.setOnClickListener(new ClickHandler(this));
        valueCardPayButton3.setOnClickListener(new ClickHandler(this));
        valueCardPayButton4.setOnClickListener(new ClickHandler(this));
        prepOkButton.setOnClickListener(new ClickHandler(this));
        attOkDcButton.setOnClickListener(new ClickHandler(this));
        attCancelDcButton.setOnClickListener(new ClickHandler(this));
        attOkCcButton.setOnClickListener(new ClickHandler(this));
        attCancelCcButton.setOnClickListener(new ClickHandler(this));
        ivRegisterButton.setOnClickListener(new ClickHandler(this));
        ivRegisterCButton.setOnClickListener(new ClickHandler(this));
        quickVcodeButton.setOnClickListener(new ClickHandler(this));
        prepVdCodeButton.setOnClickListener(new ClickHandler(this));
        quickReginstButton.setOnClickListener(new ClickHandler(this));
        quickForgetPswdButton.setOnClickListener(new ClickHandler(this));
        quick2CancelButton.setOnClickListener(new ClickHandler(this));
        quickOtherButton.setOnClickListener(new ClickHandler(this));
        mobileMacGetButton.setOnClickListener(new ClickHandler(this));
        prNextSuccessButton.setOnClickListener(new ClickHandler(this));
        prNextFailButton.setOnClickListener(new ClickHandler(this));
        quickCancelButton.setOnClickListener(new ClickHandler(this));
        prepCancelButton.setOnClickListener(new ClickHandler(this));
        authorizedDelButton.setOnClickListener(new ClickHandler(this));
        authorized2DelButton.setOnClickListener(new ClickHandler(this));
        creditPanDelButton.setOnClickListener(new ClickHandler(this));
        prepaidDelButton.setOnClickListener(new ClickHandler(this));
        indateMonthButton.setOnClickListener(new ClickHandler(this));
        indateYearButton.setOnClickListener(new ClickHandler(this));
        prepCardTypeButton.setOnClickListener(new ClickHandler(this));
        authBackButton.setOnClickListener(new ClickHandler(this));
        auth2BackButton.setOnClickListener(new ClickHandler(this));
        quickBackButton.setOnClickListener(new ClickHandler(this));
        quick2BackButton.setOnClickListener(new ClickHandler(this));
        prepBackButton.setOnClickListener(new ClickHandler(this));
    }

    // 初始化预付费卡类型列表
    final void initCardTypeSpinner() {
        // The adapter starts with one prompt entry, and PrepCardTypeTask is started on a new
        // thread right after it is built.
        ArrayList cardTypes = new ArrayList<>();
        cardTypes.add(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_getPrepCardType")));
        cardTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cardTypes);
        cardTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        new Thread(new PrepCardTypeTask(this)).start();
    }

    // 显示授权支付页
    final void showQuickPayPage() {
        // Despite the name, this shows page 1, the mobile-entry page of the authorized flow, with
        // the amount filled in.
        settlementAmountText.setText(new StringBuilder(String.valueOf(totalAmount))
                .append(getResources().getString(
                        ResourceUtil.getInstance().getId("string", "unionpay_YUAN")))
                .toString());
        // When a mobile number is saved under "mobile", it becomes the field hint in masked form
        // (first three characters, five asterisks, last three) with a fixed hint colour. A saved
        // value shorter than three characters throws.
        savedMobile = ResourceUtil.decode(configPrefs.getString("mobile", ""));
        if (!"".equals(savedMobile)) {
            mobileNumberField.setHint(new StringBuilder(String.valueOf(savedMobile.substring(0, 3)))
                    .append("*****")
                    .append(savedMobile.substring(savedMobile.length() - 3))
                    .toString());
            mobileNumberField.setHintTextColor(Color.parseColor("#4c596e"));
        }
        mainFlipper.setDisplayedChild(1);
        AppState.pageIndex = "1";
        currentPage = "1";
    }

    // 获取手机验证码
    final void submitMobileNumber() {
        // A non-blank typed number takes priority over savedMobile.
        if (!"".equals(mobileNumberField.getText().toString().trim())) {
            mobileNumber = mobileNumberField.getText().toString().trim();
        } else {
            mobileNumber = savedMobile;
        }
        // When isMobileNumber accepts the number, focus moves to the code field and the get-code
        // button is greyed and disabled before SmsCodeTask starts, so a second tap cannot send
        // another request. This method does not re-enable the button. AppState.smsCodeRequested is
        // set to "1".
        if (InputValidator.isMobileNumber(mobileNumber)) {
            mobileMacField.requestFocus();
            mobileMacGetButton.setTextColor(Color.parseColor("#9babb7"));
            mobileMacGetButton.setEnabled(false);
            startPayAsync(mobileNumber, "1", "3");
            AppState.smsCodeRequested = "1";
        } else {
            toast.cancel();
            toast.setText(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_mobileNum")));
            toast.setDuration(0);
            toast.show();
        }
    }

    // 显示取消支付对话框
    final void showCancelPayDialog() {
        // The confirm and cancel buttons share one CancelPayDialogListener, which is given the
        // dialog itself.
        AlertDialog exitDialog = new AlertDialog.Builder(this).create();
        exitDialog.setTitle(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_payCancle")));
        exitDialog.setMessage(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_wetherPayCancle")));
        android.content.DialogInterface.OnClickListener onClickListener = new CancelPayDialogListener(this, exitDialog);
        exitDialog.setButton(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_affirm")), onClickListener);
        exitDialog.setButton2(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_cancle")), onClickListener);
        exitDialog.show();
    }

    // 恢复页面
    final void restorePage() {
        // Only "1" and "2" are handled; any other currentPage leaves the display as it is. Page 1
        // refreshes the amount text before it is shown.
        if ("1".equals(currentPage)) {
            settlementAmountText.setText(new StringBuilder(String.valueOf(totalAmount))
                    .append(getResources().getString(
                            ResourceUtil.getInstance().getId("string", "unionpay_YUAN")))
                    .toString());
            mainFlipper.setDisplayedChild(1);
            AppState.pageIndex = "1";
        } else if ("2".equals(currentPage)) {
            mainFlipper.setDisplayedChild(2);
            AppState.pageIndex = "2";
        }
    }

    // 校验手机验证码
    final void submitMobileMac() {
        // Starts the debit validate-code image once and sets the card page's amount before any
        // check. Both therefore happen even when the checks below fail.
        if (!authorizedPay1Started) {
            showProgress(authorizedPay1Stage);
            ivRegisterButton.setText("");
            ivRegisterButton.setBackgroundResource(0);
            authorizedPay1Started = true;
        }
        attDcAmountText.setText(new StringBuilder(String.valueOf(totalAmount))
                .append(getResources().getString(
                        ResourceUtil.getInstance().getId("string", "unionpay_YUAN")))
                .toString());
        if (!"".equals(mobileNumberField.getText().toString().trim())) {
            mobileNumber = mobileNumberField.getText().toString().trim();
        } else {
            mobileNumber = savedMobile;
        }
        String mobileMac = mobileMacField.getText().toString().trim();
        String macDigest = "";
        try {
            // The hash covers the entered code followed by AppState.macSuffix. A hashing exception
            // is printed and leaves macDigest at its initial value.
            macDigest = MacHelper.hash(new StringBuilder(String.valueOf(mobileMac))
                    .append(AppState.macSuffix).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Checks run in order: mobile exactly 11 characters, then a digest equal to expectedMac.
        // On success the mobile and code are stored in payResult and page 2 is shown, with
        // currentPage "2" for restorePage.
        if (mobileNumber.length() != 11) {
            toast.cancel();
            toast.setText(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_mobileNumFalse")));
            toast.setDuration(0);
            toast.show();
        } else if (!expectedMac.equals(macDigest)) {
            toast.cancel();
            toast.setText(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_mobileMac")));
            toast.setDuration(0);
            toast.show();
        } else {
            payResult.setMobile(mobileNumber);
            payResult.setMobileMac(mobileMac);
            mainFlipper.setDisplayedChild(2);
            AppState.pageIndex = "2";
            currentPage = "2";
        }
    }

    // 显示有效期月份对话框
    final void showIndateMonthDialog() {
        // Offers months 01 to 12 with indateMonthIndex preselected. MonthChoiceListener receives
        // the same options array.
        String[] monthOptions = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        AlertDialog.Builder monthDialog = new AlertDialog.Builder(this);
        monthDialog.setTitle(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_indateMonth")));
        monthDialog.setSingleChoiceItems(monthOptions, indateMonthIndex,
                new MonthChoiceListener(this, monthOptions));
        monthDialog.create().show();
    }

    // 显示年份对话框
    final void showIndateYearDialog() {
        // Calendar field 1 is Calendar.YEAR, so the list holds ten consecutive years starting with
        // the current one: in year Y the options are Y through Y+9. indateYearIndex selects which
        // one starts checked.
        int startYear = Calendar.getInstance().get(1);
        int year2 = startYear + 1;
        int year3 = year2 + 1;
        int year4 = year3 + 1;
        int year5 = year4 + 1;
        int year6 = year5 + 1;
        int year7 = year6 + 1;
        int year8 = year7 + 1;
        int year9 = year8 + 1;

        String[] yearOptions = {"" + startYear, "" + year2, "" + year3, "" + year4, "" + year5,
                "" + year6, "" + year7, "" + year8, "" + year9, "" + (year9 + 1)};
        AlertDialog.Builder yearDialog = new AlertDialog.Builder(this);
        yearDialog.setTitle(getResources().getString(
                ResourceUtil.getInstance().getId("string", "unionpay_indateYear")));
        yearDialog.setSingleChoiceItems(yearOptions, indateYearIndex,
                new YearChoiceListener(this, yearOptions));
        yearDialog.create().show();
    }

    // 提交借记卡
    final void submitDebitCard() {
        // Follows the same pattern as submitPrepaidCard, but the checks are card length 16 to 19,
        // then validate code exactly 4, then PIN field exactly 6. Each failure path first makes
        // sure the debit validate-code image task has started.
        CardNumber debitCardNumber = new CardNumber(
                removeSpaces(debitPanField.getText().toString().trim()));
        String pinBlock = pinEncryptor.encrypt(debitKeyList);
        String validateCode = debitValCodeField.getText().toString().trim();
        if (((String) debitCardNumber.getValue()).length() >= 16
                && ((String) debitCardNumber.getValue()).length() <= 19) {
            if (validateCode.length() != 4) {
                if (!authorizedPay1Started) {
                    showProgress(authorizedPay1Stage);
                    ivRegisterButton.setText("");
                    ivRegisterButton.setBackgroundResource(0);
                    authorizedPay1Started = true;
                }
                toast.cancel();
                toast.setText(getResources().getString(
                        ResourceUtil.getInstance().getId("string", "unionpay_validateCode")));
                toast.setDuration(0);
                toast.show();
            } else if (debitPinField.getText().toString().length() != 6) {
                if (!authorizedPay1Started) {
                    showProgress(authorizedPay1Stage);
                    ivRegisterButton.setText("");
                    ivRegisterButton.setBackgroundResource(0);
                    authorizedPay1Started = true;
                }
                toast.cancel();
                toast.setText(getResources().getString(
                        ResourceUtil.getInstance().getId("string", "unionpay_bankingPswd")));
                toast.setDuration(0);
                toast.show();
            } else {
                showLoadingDialog();
                new Thread(new DebitPayTask(this, validateCode, debitCardNumber, pinBlock)).start();
            }
        } else {
            if (!authorizedPay1Started) {
                showProgress(authorizedPay1Stage);
                ivRegisterButton.setText("");
                ivRegisterButton.setBackgroundResource(0);
                authorizedPay1Started = true;
            }
            toast.cancel();
            toast.setText(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_bankingNum")));
            toast.setDuration(0);
            toast.show();
        }
    }

    // 提交信用卡
    final void submitCreditCard() {
        // The expiry is indateHead followed by indateTail. The checks are card length 16 to 19,
        // CVN2 exactly 3, then expiry exactly 4. The code from creditValCodeField is passed to
        // CreditPayTask as entered.
        this.indateCode = new StringBuilder(String.valueOf(indateHead)).append(indateTail).toString();
        CardNumber creditCardNumber = new CardNumber(
                removeSpaces(creditPanField.getText().toString().trim()));
        String pinBlock = pinEncryptor.encrypt(creditKeyList);
        String indate = this.indateCode;
        String validateCode = creditValCodeField.getText().toString().trim();
        if (((String) creditCardNumber.getValue()).length() >= 16
                && ((String) creditCardNumber.getValue()).length() <= 19) {
            if (cvn2Field.getText().toString().length() != 3) {
                toast.cancel();
                toast.setText(getResources().getString(
                        ResourceUtil.getInstance().getId("string", "unionpay_crebitPswd")));
                toast.setDuration(0);
                toast.show();
            } else if (indate.length() != 4) {
                toast.cancel();
                toast.setText(getResources().getString(
                        ResourceUtil.getInstance().getId("string", "unionpay_indate")));
                toast.setDuration(0);
                toast.show();
            } else {
                showLoadingDialog();
                new Thread(new CreditPayTask(this, validateCode, creditCardNumber, indate, pinBlock)).start();
            }
        } else {
            toast.cancel();
            toast.setText(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_bankingNum")));
            toast.setDuration(0);
            toast.show();
        }
    }

    // 重置页面
    final void resetToAuthPage() {
        // Returns to the mobile-entry page and clears the mobile code, every card field and both
        // card key lists. The mobile number and savedMobile are kept.
        mainFlipper.setDisplayedChild(1);
        AppState.pageIndex = "1";
        currentPage = "1";
        mobileMacField.setText("");
        debitPanField.setText("");
        debitPinField.setText("");
        debitKeyList.clear();
        debitValCodeField.setText("");
        cvn2Field.setText("");
        creditKeyList.clear();
        creditPanField.setText("");
        creditValCodeField.setText("");
    }

    // 重置为首页状态
    final void resetToHomeState() {
        // Identical in effect to resetToHome: page 0, with the quick-pay and prepaid inputs and
        // key lists cleared.
        mainFlipper.setDisplayedChild(0);
        AppState.pageIndex = "0";
        mobileNumberField.setText("");
        mobileMacField.setText("");
        quickPswdField.setText("");
        quickKeyList.clear();
        quickValCodeField.setText("");
        quick2ValCodeField.setText("");
        quickLoginNameField.setText("");
        prepPanField.setText("");
        prepPswdField.setText("");
        prepaidKeyList.clear();
        prepValCodeField.setText("");
    }

    // 显示借记卡认证页
    final void showAuthorizedPage() {
        // Shows the debit tab, attestationFlipper child 0, starting its validate-code image task
        // on the first visit only.
        if (!authorizedPay1Started) {
            showProgress(authorizedPay1Stage);
            ivRegisterButton.setText("");
            ivRegisterButton.setBackgroundResource(0);
            authorizedPay1Started = true;
        }
        attestationFlipper.setDisplayedChild(0);
    }

    // 显示信用卡认证页
    final void showAuthorized2Page() {
        // Shows the credit tab, child 1, with its own once-only image task and code button.
        if (!authorizedPay2Started) {
            showProgress(authorizedPay2Stage);
            ivRegisterCButton.setText("");
            ivRegisterCButton.setBackgroundResource(0);
            authorizedPay2Started = true;
        }
        attestationFlipper.setDisplayedChild(1);
    }

    // 显示快捷支付页
    final void showPaymentPage() {
        // Without a login session the login page 3 is shown. With one, page 4 is shown only when
        // the cached list is non-empty and not flagged as changed. Otherwise the flag is cleared
        // and refreshOrder reloads the list. pageIndex becomes "4" in both logged-in cases.
        if ("".equals(AppState.loginSession)) {
            if (!quickPayStarted) {
                showProgress(quickPayStage);
                quickVcodeButton.setText("");
                quickVcodeButton.setBackgroundResource(0);
                quickPayStarted = true;
            }
            quickPayAmountText.setText(new StringBuilder(String.valueOf(totalAmount))
                    .append(getResources().getString(
                            ResourceUtil.getInstance().getId("string", "unionpay_YUAN")))
                    .toString());
            mainFlipper.setDisplayedChild(3);
            AppState.pageIndex = "3";
        } else {
            quickPay2AmountText.setText(new StringBuilder(String.valueOf(totalAmount))
                    .append(getResources().getString(
                            ResourceUtil.getInstance().getId("string", "unionpay_YUAN")))
                    .toString());
            welcomeText.setText(new StringBuilder(String.valueOf(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_welcome"))))
                    .append(AppState.userInfo.getUserName()).toString());
            if (AppState.bankCards != null && !AppState.bankCards.isEmpty()
                    && !AppState.bankCardsChanged) {
                mainFlipper.setDisplayedChild(4);
            } else {
                AppState.bankCardsChanged = false;
                refreshOrder();
            }
            AppState.pageIndex = "4";
        }
    }

    // 快捷支付登录
    final void submitQuickPay() {
        // InputValidator.isLengthInvalid checks the login name and password lengths, then the code
        // must be exactly 4 characters.
        String loginName = quickLoginNameField.getText().toString().trim();
        String pinBlock = pinEncryptor.encrypt(quickKeyList);
        String validateCode = quickValCodeField.getText().toString().trim();
        if (inputValidator.isLengthInvalid(loginName.length())) {
            toast.cancel();
            toast.setText(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_userName")));
            toast.setDuration(0);
            toast.show();
        } else if (inputValidator.isLengthInvalid(quickPswdField.getText().toString().trim().length())) {
            toast.cancel();
            toast.setText(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_userPswd")));
            toast.setDuration(0);
            toast.show();
        } else if (validateCode.length() != 4) {
            toast.cancel();
            toast.setText(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_validateCode")));
            toast.setDuration(0);
            toast.show();
        } else {
            // The PIN block is stored as the user's password in AppState.userInfo, and
            // submitQuickPaySecret later reads it from there. The code is also kept in AppState
            // before QuickLoginTask starts.
            AppState.userInfo.setPassword(pinBlock);
            AppState.validateCode = validateCode;
            showLoadingDialog();
            new Thread(new QuickLoginTask(this, loginName, pinBlock, validateCode)).start();
        }
    }

    // 打开注册页面
    final void openRegisterPage() {
        // Sets registerType to "register" and clears pendingAction before starting
        // ManageRegisterActivity, with signData as the "sign" extra.
        AppState.registerType = "register";
        AppState.pendingAction = "";
        Intent registerIntent = new Intent(this, ManageRegisterActivity.class);
        AppState.registerType = "register";
        registerIntent.putExtra("sign", signData);
        startActivity(registerIntent);
    }

    // 打开找回密码页面
    final void openLoginPage() {
        // Clears pendingAction and starts MainActivity in "forget" login mode with the same sign
        // extra.
        AppState.pendingAction = "";
        Intent loginIntent = new Intent(this, MainActivity.class);
        loginIntent.putExtra("sign", signData);
        AppState.loginMode = "forget";
        startActivity(loginIntent);
    }

    // 获取快捷支付手机验证码
    final void submitOtherCard() {
        // Uses AppState.cardMobile, the unmasked mobile of the displayed bound card, which must be
        // exactly 11 characters. The get button is greyed and disabled before SmsCodeTask starts
        // with "" and "4".
        if (AppState.cardMobile.length() == 11) {
            quick2ValCodeField.requestFocus();
            quick2GetButton.setTextColor(Color.parseColor("#9babb7"));
            quick2GetButton.setEnabled(false);
            startPayAsync(AppState.cardMobile, "", "4");
        } else {
            toast.cancel();
            toast.setText(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_btnOthers")));
            toast.setDuration(0);
            toast.show();
        }
    }

    // 显示银行卡选择窗口
    final void showCardSearchPopup() {
        // Inflates the card list into a full-screen (-1 is MATCH_PARENT), focusable popup centred
        // (17 is Gravity.CENTER) over the Manage view.
        View cardSearchView = LayoutInflater.from(this).inflate(
                ResourceUtil.getInstance().getId("layout", "unionpay_cardsearch"), null);
        cardSearchView.setFocusable(false);
        cardSearchPopup = new PopupWindow(cardSearchView, -1, -1, true);
        cardSearchPopup.showAtLocation(
                (View) findViewById(ResourceUtil.getInstance().getId("id", "Manage")), 17, 0, 0);
        cardListView = (ListView) cardSearchView.findViewById(
                ResourceUtil.getInstance().getId("id", "listViewmyPop"));
        // A null or empty bankCards gets the empty adapter and no item-click listener. Otherwise
        // the bank adapter and bankItemClickListener are attached. The add-card button is looked
        // up inside the inflated view, not in the activity layout.
        if (AppState.bankCards == null) {
            cardListView.setAdapter(emptyBankAdapter);
        } else if (AppState.bankCards.isEmpty()) {
            cardListView.setAdapter(emptyBankAdapter);
        } else {
            cardListView.setAdapter(bankAdapter);
            cardListView.setOnItemClickListener(bankItemClickListener);
        }
        cardListView.setOnKeyListener(new CardListKeyListener(this));
        addCardButton = (Button) cardSearchView.findViewById(
                ResourceUtil.getInstance().getId("id", "btAddCard"));
        addCardButton.setOnClickListener(addCardClickListener);
    }

    // 重置至主页并清空字段
    final void resetToHomeAndClear() {
        // Same as resetToHome, plus clearing cardBoundFlag.
        mainFlipper.setDisplayedChild(0);
        AppState.pageIndex = "0";
        AppState.cardBoundFlag = "";
        mobileNumberField.setText("");
        mobileMacField.setText("");
        quickPswdField.setText("");
        quickKeyList.clear();
        quickValCodeField.setText("");
        quick2ValCodeField.setText("");
        quickLoginNameField.setText("");
        prepPanField.setText("");
        prepPswdField.setText("");
        prepaidKeyList.clear();
        prepValCodeField.setText("");
    }

    // 切换快捷支付账户
    final void showQuickPayBalancePage() {
        // Switches account: it drops the cached cards, paging counters, login session, card flag
        // and selection, and clears the quick-pay inputs. It then returns to the login page 3 and
        // starts that page's validate-code image on first use.
        quickPayAmountText.setText(new StringBuilder(String.valueOf(totalAmount))
                .append(getResources().getString(
                        ResourceUtil.getInstance().getId("string", "unionpay_YUAN")))
                .toString());
        if (!quickPayStarted) {
            showProgress(quickPayStage);
            quickVcodeButton.setText("");
            quickVcodeButton.setBackgroundResource(0);
            quickPayStarted = true;
        }
        AppState.bankCards = null;
        AppState.cardBoundFlag = "";
        AppState.bankListPage = 0;
        AppState.bankListCount = 0;
        AppState.loginSession = "";
        mainFlipper.setDisplayedChild(3);
        AppState.pageIndex = "3";
        selectedBankIndex = -1;
        quickPay2CardNameText.setText("");
        quickPswdField.setText("");
        quickKeyList.clear();
        quickValCodeField.setText("");
        quick2ValCodeField.setText("");
    }

    // 提交快捷支付
    final void submitQuickPaySecret() {
        // The code here is the one requested through submitOtherCard and must be exactly 6
        // characters, not the 4 of the image codes. The card comes from cardInfoHolder and must be
        // non-empty.
        String validateCode = quick2ValCodeField.getText().toString().trim();
        CardNumber bankCardNumber = new CardNumber(cardInfoHolder.getCardNumber());
        String password = AppState.userInfo.getPassword();
        if (validateCode.length() != 6) {
            toast.cancel();
            toast.setText(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_mobileMac")));
            toast.setDuration(0);
            toast.show();
        } else if ("".equals(bankCardNumber.getValue())) {
            toast.cancel();
            toast.setText(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_choiceBanking")));
            toast.setDuration(0);
            toast.show();
        } else {
            // The stored password, which is the PIN block saved by submitQuickPay, goes through
            // ResourceUtil.encode before QuickPayTask starts.
            String encodedPassword = ResourceUtil.encode(password);
            showLoadingDialog();
            new Thread(new QuickPayTask(this, encodedPassword, validateCode, bankCardNumber)).start();
        }
    }

    /**
     * setContentView must come before bindViews. The single Toast created here is reused by every
     * validation message through cancel, setText and show. The "configure" preferences are opened
     * with mode 0 (MODE_PRIVATE).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getInstance().getId("layout", "unionpay_home"));
        ActivityRegistry.activities.add(this);
        toast = Toast.makeText(this, "", 0);
        launchIntent = getIntent();
        bindViews();
        appContext = getWindow().getContext();
        configPrefs = appContext.getSharedPreferences("configure", 0);
        bindClickListeners();
        // The order is loaded only when AppState.checkOrderResult exists and its value is not "1".
        // Otherwise a non-cancelable unknown-error dialog appears, handled by
        // UnknownErrorDialogListener.
        if (AppState.checkOrderResult != null && !"1".equals(AppState.checkOrderResult.getValue())) {
            loadOrderInfo();
        } else {
            AlertDialog sessionExpiredDialog = new AlertDialog.Builder(this).create();
            sessionExpiredDialog.setTitle(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_prompt_unknownerror")));
            sessionExpiredDialog.setMessage(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_getAg")));
            android.content.DialogInterface.OnClickListener onClickListener = new UnknownErrorDialogListener(this);
            sessionExpiredDialog.setButton(getResources().getString(
                    ResourceUtil.getInstance().getId("string", "unionpay_affirm")), onClickListener);
            sessionExpiredDialog.show();
            sessionExpiredDialog.setCancelable(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK, and only the first press acts, not auto-repeats. Before the
        // order loads the app exits. On page 0 the cancel-pay dialog asks first, and on any other
        // page everything resets to page 0.
        if (keyCode == 4 && keyEvent.getRepeatCount() == 0) {
            if ("0".equals(AppState.orderLoaded)) {
                new SecInfo().exitApp(getApplicationContext());
            } else if ("0".equals(AppState.pageIndex)) {
                showCancelPayDialog();
            } else {
                resetAllFields();
            }
        }
        // The back key is reported as handled, repeats included, so the superclass never sees it.
        // Other keys go to the superclass.
        return keyCode == 4 || super.onKeyDown(keyCode, keyEvent);
    }

    // 暂停回调事件
    @Override
    protected void onPause() {
        // Records this screen in AppState.activeScreen and forgets the list selection, so
        // selectedBankIndex is -1 when the activity comes back.
        AppState.activeScreen = "managetransation";
        selectedBankIndex = -1;
        super.onPause();
    }

    // 继续回调事件
    @Override
    protected void onResume() {
        // With a logged-in session and a changed card list, reloads the list. The flag is cleared
        // after the loading thread has started.
        if (!"".equals(AppState.loginSession) && AppState.bankCardsChanged) {
            refreshOrder();
            AppState.bankCardsChanged = false;
        }
        super.onResume();
    }

    // 停止回调事件
    @Override
    protected void onStop() {
        // onPause sets activeScreen and this clears it, so it is empty once the activity is no
        // longer visible.
        AppState.activeScreen = "";
        super.onStop();
    }
}
