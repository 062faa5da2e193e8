/*
 * Holds the payment plugin's whole session as public static fields, so every screen and background
 * thread reads and writes the same values without passing them around. Strings start empty rather
 * than null, the model objects are created up front, and counters start at zero, so a reader can
 * use a field before any screen has set it. Because the fields are static, they outlive any one
 * screen and keep their values until code assigns them again.
 */
package com.unionpay.mobilepay.mpos.Const;

import com.unionpay.mobilepay.mpos.model.AccountInfo;
import com.unionpay.mobilepay.mpos.model.PayResult;
import com.unionpay.mobilepay.mpos.model.RegisterInfo;
import com.unionpay.mobilepay.mpos.model.ResponseInfo;
import com.unionpay.mobilepay.mpos.model.SecurityInfo;
import com.unionpay.mobilepay.mpos.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/** The plugin's state shared by its screens for one payment session. */
public class AppState {
	public static String version = "1.0.0";
	// order and session
	public static String merchantId = "", merchantName = "", merchantSign = "", orderId = "", orderTime = "", orderDesc = "";
	public static Object orderData, paymentData, session, currentTask;
	/**
	 * orderLoaded and pageIndex start as the string "0", not empty, as does balance below.
	 */
	public static String paymentStatus = "", orderLoaded = "0", pageIndex = "0";
	public static CardNumber checkOrderResult;
	/**
	 * resultListener stores its result in UPOMP's static field, which every UPOMP instance shares.
	 */
	public static UPOMP resultListener = new UPOMP();
	public static PayResult payResult = new PayResult();
	public static ResponseInfo payResponse = new ResponseInfo();
	public static String payResultType = "", payAmount = "", payCancelFlag = "";
	public static SecurityInfo securityInfo = new SecurityInfo();
	public static AccountInfo accountInfo = new AccountInfo();
	public static RegisterInfo registerInfo = new RegisterInfo();
	public static List history = new ArrayList();
	public static int errorCount, retryCount, runningCount, bankListPage, bankListCount, manageUserPage, manageUserState, cardPage;
	public static String transactionNo = "", transactionDate = "", transactionType = "", loginToken = "", cookie = "";
	public static String queryDate = "", queryTime = "", bankName = "", bankCode = "", cardType = "", cardHolder = "";
	public static String remark = "", errorMessage = "", balance = "0", cardId = "", cardNo = "", mobile = "", account = "", accountNo = "";
	// navigation between the tabs
	public static boolean needReset, skipLoginPrompt, bankCardsChanged, backToMain, returnToMain;
	public static String currentOperation = "", currentOp = "", operation = "", currentTab = "", currentPage = "", lastPage = "", previousPage = "";
	public static String returnAction = "", cardAction = "", cardManageFlag = "", backAction = "", targetPage = "", activeScreen = "";
	public static String transactionFlag = "", loginFlag = "", loginMode = "", forgetType = "", manageMode = "", registerType = "";
	public static String pendingAction = "", pendingData = "", pendingResult = "", p_TransCode = "";
	// login
	public static UserInfo userInfo = new UserInfo();
	public static String loginSession = "", sessionAccount = "", sessionUserId = "", sessionToken = "", sessionKey = "", sessionSign = "";
	public static String validateCode = "", smsCodeRequested = "", macSuffix = "";
	// bank cards
	public static List bankCards;
	public static String cardBoundFlag = "", cardMobile = "", cardDisplayName = "", selectedCardId = "", selectedCardType = "";
	/**
	 * When the user picks a card in the quick-pay chooser, otherCardFlag becomes "1", and
	 * otherCardName and otherCardMobile take that card's label and mobile.
	 */
	public static String otherCardFlag = "", otherCardName = "", otherCardMobile = "", selectedCard = "";
	public static String bindCardNumber = "", bindMobileNumber = "", bindCardType = "", bindStatus = "", queryStatus = "", queryBalance = "";
	public static ResponseInfo bindResult = new ResponseInfo(), queryResult = new ResponseInfo();
}
