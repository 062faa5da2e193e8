/*
 * Drives the payment plugin's activities under Robolectric. The order XML is registered with
 * CryptoUtil, then LoadingActivity receives it as the "xml" extra and starts MainActivity, whose
 * payment tab hosts ManageTransactionActivity. Plugin state lives in static AppState fields, so a
 * before-hook resets the session fields, and tests read or set AppState directly. Waits poll the
 * main looper every 10 ms for up to ten seconds. SMS codes are read from CryptoUtil.sentSms and
 * captchas from their button's text.
 */
package com.unionpay.mobilepay.mpos.plugin.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.unionpay.mobilepay.mpos.Const.AppState;
import com.unionpay.mobilepay.mpos.Const.UPOMP;
import com.unionpay.mobilepay.mpos.http.CryptoUtil;
import com.unionpay.mobilepay.mpos.model.ResponseInfo;
import com.unionpay.mobilepay.mpos.plugin.Activity.helper.ResponseParser;
import com.unionpay.mobilepay.mpos.util.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The plugin as RegisterActivity starts it: ACTION_VIEW with the order XML in extra "xml". */
@RunWith(RobolectricTestRunner.class)
public class UnionPayPluginTest {
	/**
	 * merchantOrderAmt 1500 is shown as "15.0元", so the amount is in hundredths; only this order
	 * id is registered with CryptoUtil by openOrder.
	 */
	static final String ORDER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><upomp application=\"LanchPay.Req\" version=\"1.0.0\">"
			+ "<merchantName>Navi</merchantName><merchantId>898000000000001</merchantId><merchantOrderId>20121217001</merchantOrderId>"
			+ "<merchantOrderTime>20121217093000</merchantOrderTime><merchantOrderAmt>1500</merchantOrderAmt><sign>c2lnbg==</sign></upomp>";

	/**
	 * AppState is static and shared by every test in the process; without this reset a login flag
	 * or order result from one test would carry into the next.
	 */
	@Before
	public void freshSession() {
		AppState.loginFlag = "";
		AppState.transactionFlag = "";
		AppState.loginSession = "";
		AppState.checkOrderResult = null;
		AppState.macSuffix = "";
		AppState.pageIndex = "0";
		AppState.currentOperation = "";
	}

	/**
	 * Checks once more after the deadline so a timeout fails as an assertion instead of letting
	 * the test go on.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	/** Presses a view the screen shows. */
	private static void press(View v) {
		assertTrue(v.isShown());
		v.performClick();
	}

	private static void type(EditText field, String text) {
		assertTrue(field.isShown());
		field.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		field.setText(text);
	}

	/**
	 * peek waits without taking the intent; get then takes it off the queue so the next call sees
	 * the following start.
	 */
	private static Intent next(android.app.Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The UnionPay choice opens the loading screen; once the back end knows the order the payment tab shows it. */
	private ManageTransactionActivity openOrder() throws Exception {
		// The order must be known to CryptoUtil before LoadingActivity checks it;
		// unknownOrderIsRefused skips this step and gets "获取订单失败".
		CryptoUtil.submitOrder(ORDER);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).setAction(Intent.ACTION_VIEW).putExtra("xml", ORDER);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, start).setup().get();
		Intent main = next(loading);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals("manageTransaction_tab", tabs.tabHost.getCurrentTabTag());
		// The payment screen runs inside the tab host's LocalActivityManager, not as a started
		// activity.
		return (ManageTransactionActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps one of the plugin's tab buttons (交易, 用户信息, 银行卡管理 are radio_button0..2). */
	private static void tap(MainActivity tabs, int button) {
		// Button ids are looked up by name through ResourceUtil: "radio_button" followed by the
		// index.
		press(tabs.findViewById(ResourceUtil.getInstance().getId("id", "radio_button" + button)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 用户信息 asks for a login first; logged in, it and 银行卡管理 show their screens, 交易 the order again. */
	@Test
	public void tabsShowTheirScreensOnceLoggedIn() throws Exception {
		ManageTransactionActivity pay = openOrder();
		MainActivity tabs = (MainActivity) pay.getParent();
		tap(tabs, 1);
		// Without a login, 用户信息 starts ManageLoginActivity as a separate activity and the tab
		// stays on the payment screen.
		assertEquals(ManageLoginActivity.class.getName(), next(tabs).getComponent().getClassName());
		assertEquals(pay, tabs.getLocalActivityManager().getCurrentActivity());
		AppState.loginFlag = "1"; // what a login leaves
		tap(tabs, 2);
		assertEquals(ManageCardActivity.class, tabs.getLocalActivityManager().getCurrentActivity().getClass());
		tap(tabs, 1);
		assertEquals(ManageUserActivity.class, tabs.getLocalActivityManager().getCurrentActivity().getClass());
		tap(tabs, 0);
		assertEquals(pay, tabs.getLocalActivityManager().getCurrentActivity());
	}

	/** 用户信息 reopened on its saved second page for a user with no mobile number stays open on that page. */
	@Test
	public void userScreenReopensOnItsSecondPageWithoutAMobileNumber() {
		// Static fields set before the activity is built, and put back in finally so later tests
		// start on page 0.
		AppState.userInfo = new com.unionpay.mobilepay.mpos.model.UserInfo();
		AppState.currentOp = "用户信息";
		AppState.manageUserPage = 1;
		try {
			ManageUserActivity user = Robolectric.buildActivity(ManageUserActivity.class).setup().get();
			assertEquals(1, user.flipper.getDisplayedChild());
		} finally {
			AppState.currentOp = "";
			AppState.manageUserPage = 0;
		}
	}

	@Test
	public void orderFromHostIsShownOnThePaymentTab() throws Exception {
		ManageTransactionActivity pay = openOrder();
		assertEquals("898000000000001", AppState.merchantId);
		assertEquals("1", AppState.transactionFlag);
		assertEquals("20121217001", pay.merchantOrderIdText.getText().toString());
		assertEquals("Navi", pay.merchantNameText.getText().toString());
		// 1500 / 100 = 15.0, with 元 appended.
		assertEquals("15.0元", pay.merchantOrderAmtText.getText().toString());
	}

	@Test
	public void unknownOrderIsRefused() throws Exception {
		// The same XML with another order id, never registered with CryptoUtil.
		String other = ORDER.replace("20121217001", "20121217999");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).setAction(Intent.ACTION_VIEW).putExtra("xml", other);
		Robolectric.buildActivity(LoadingActivity.class, start).setup();
		// checkOrderResult is set once the loading check is done; the transaction screen built
		// afterwards shows no order id and an alert titled 获取订单失败.
		waitFor(() -> AppState.checkOrderResult != null);
		ManageTransactionActivity pay = Robolectric.buildActivity(ManageTransactionActivity.class).setup().get();
		assertEquals("", pay.merchantOrderIdText.getText().toString());
		assertEquals("获取订单失败", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/** The order confirmed and the phone checked with its SMS code: the debit card's page. */
	private static void toTheDebitCardPage(ManageTransactionActivity pay) throws Exception {
		press(pay.okMerchantButton);
		pay.mobileNumberField.setText("13800138001");
		press(pay.mobileMacGetButton);
		// The code request is done once macSuffix is set and the button is enabled again; the code
		// itself is read from CryptoUtil.sentSms.
		waitFor(() -> !"".equals(AppState.macSuffix) && pay.mobileMacGetButton.isEnabled());
		pay.mobileMacField.setText(CryptoUtil.sentSms.get("13800138001"));
		press(pay.attNextButton);
		// Child 2 of mainFlipper is the card page.
		assertEquals(2, pay.mainFlipper.getDisplayedChild());
		press(pay.debitCardRadio);
	}

	@Test
	public void malformedCardNumberIsRefused() throws Exception {
		ManageTransactionActivity pay = openOrder();
		toTheDebitCardPage(pay);
		// "6222 0212 3456" holds 12 digits, outside 16 to 19, so pressing pay shows the toast and
		// leaves the field as typed.
		type(pay.debitPanField, "6222 0212 3456");
		type(pay.debitPinField, "123456");
		pay.debitValCodeField.setText("1234");
		press(pay.attOkDcButton);
		assertEquals("请输入16至19位银行卡号", ShadowToast.getTextOfLatestToast());
		assertEquals("6222 0212 3456", pay.debitPanField.getText().toString());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		ManageRegisterActivity reg = Robolectric.buildActivity(ManageRegisterActivity.class).setup().get();
		// The captcha arrives asynchronously; it is ready once the button shows 4 characters,
		// which are then copied into the code field.
		waitFor(() -> reg.validateCodeButton.getText().length() == 4);
		reg.loginNameEdit.setText("driver01");
		type(reg.passwordEdit, "secret88");
		type(reg.password2Edit, "secret88");
		reg.mobileNumberEdit.setText("13800138000");
		press(reg.obtainButton);
		waitFor(() -> CryptoUtil.sentSms.containsKey("13800138000"));
		reg.mobileMacEdit.setText(CryptoUtil.sentSms.get("13800138000"));
		reg.emailEdit.setText("driver01@example.com");
		reg.welcomeEdit.setText("hello");
		reg.secureQuestion = "city";
		reg.secureAnswerEdit.setText("Beijing");
		reg.validateCodeEdit.setText(reg.validateCodeButton.getText());
		press(reg.registerButton);
		assertEquals(ManageLoginActivity.class.getName(), next(reg).getComponent().getClassName());

		// The register screen's start intent is only checked, so a new login activity is built
		// here.
		ManageLoginActivity login = Robolectric.buildActivity(ManageLoginActivity.class).setup().get();
		waitFor(() -> login.captchaButton.getText().length() == 4);
		login.loginNameEdit.setText("driver01");
		type(login.passwordEdit, "secret88");
		login.validateCodeEdit.setText(login.captchaButton.getText());
		press(login.loginButton);
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		// A successful login leaves loginFlag at "1" and the user info holding the mobile number
		// given at registration.
		assertEquals("1", AppState.loginFlag);
		assertEquals("13800138000", AppState.userInfo.getMobileNumber());
	}

	@Test
	public void wrongPasswordDoesNotLogIn() throws Exception {
		ManageLoginActivity login = Robolectric.buildActivity(ManageLoginActivity.class).setup().get();
		waitFor(() -> login.captchaButton.getText().length() == 4);
		login.loginNameEdit.setText("nobody99");
		type(login.passwordEdit, "secret88");
		login.validateCodeEdit.setText(login.captchaButton.getText());
		press(login.loginButton);
		// The attempt is finished once its loading dialog exists and is no longer showing; no
		// started activity and an empty loginFlag show it was refused.
		waitFor(() -> login.loadingDialog != null && !login.loadingDialog.isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", AppState.loginFlag);
	}

	@Test
	public void debitPaymentEndsUnpaidAndHostGetsThatResult() throws Exception {
		ManageTransactionActivity pay = openOrder();
		toTheDebitCardPage(pay);
		// 16 digits, which passes the length check.
		type(pay.debitPanField, "6222021234567890");
		type(pay.debitPinField, "123456");
		pay.debitValCodeField.setText("1234");
		press(pay.attOkDcButton);
		// pageIndex "6" is the result page, where prNextFailButton is visible for an unpaid
		// result.
		waitFor(() -> "6".equals(AppState.pageIndex));
		assertEquals(View.VISIBLE, pay.prNextFailButton.getVisibility());
		press(pay.prNextFailButton);

		// UPOMP.getPayResult holds the XML handed back to the host; its order id matches and its
		// response code is not "0000".
		ResponseInfo result = new ResponseParser().parse(UPOMP.getPayResult());
		assertEquals("20121217001", result.getMerchantOrderId());
		assertNotEquals("0000", result.getRespCode());
		assertTrue(pay.isFinishing());
	}
}
