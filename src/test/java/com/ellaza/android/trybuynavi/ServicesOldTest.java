package com.ellaza.android.trybuynavi;

import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.click;
import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.trybuynavi.download.DataObject;
import com.ellaza.android.trybuynavi.download.DownLoadManager;
import com.ellaza.android.trybuynavi.download.DownLoadZip;
import com.ellaza.android.trybuynavi.download.NaviDataDownload;
import com.ellaza.android.trybuynavi.service.MapbarJavaScript;
import com.ellaza.android.trybuynavi.service.ServiceSearchActivity;
import com.ellaza.android.trybuynavi.service.ServiceWebActivity;
import com.ellaza.stubs.server.StandInServer;
import com.unionpay.mobilepay.mpos.plugin.Activity.LoadingActivity;
import com.unionpay.mobilepay.mpos.plugin.Activity.ManageTransactionActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Old-generation registration, help and settings screens, started with the intents their callers
 * use (DisclaimerActivity.toRegiste, SoftFunctionActivity, SoftHelpActivity). Requests go to the
 * local stand-in server through the app's transport setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesOldTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	/** A fresh engine for each test (MapbarJNI is made once and keeps its traffic cities ...). */
	@Before
	public void freshEngine() {
		ReflectionHelpers.setStaticField(MapbarJNI.class, "m_jni", null);
		// the app is running, as DisclaimerActivity marks it; else the screens go back to it
		ResultContainer.bNaviRunning = true;
		// the data screen's lists and its right request are kept for the process's life
		DownLoadManager.setmServerList(null);
		DownLoadManager.setmLocalList(null);
		DownLoadManager.isReqCmrRight = false;
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper, then lets the request threads work for a while (real time). */
	private static void pump() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the last screen started is of that class (at most 150 turns), and takes it. */
	private static Intent started(Activity a, Class<?> cls) {
		for (int i = 0; i < 150 && !MMapActivityTest.startedLast(a, cls); i++) {
			pump();
		}
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Runs the main looper until an alert dialog other than a progress one shows (the request threads answer through it). */
	private static AlertDialog waitForDialog(AlertDialog not) {
		for (int i = 0; i < 150; i++) {
			pump();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d != not && d.isShowing() && !(d instanceof ProgressDialog)) {
				return d;
			}
		}
		return null;
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private RegisterActivity register() {
		return Robolectric.buildActivity(RegisterActivity.class,
				new Intent().setClassName("com.ellaza.android.trybuynavi",
						RegisterActivity.class.getName())).setup().get();
	}

	@Test
	public void emptyActivationCardIsRefused() {
		RegisterActivity a = register();
		EditText license = (EditText) a.findViewById(R.id.et_license);
		shadowOf(a).setCurrentFocus(license);
		license.setText("   ");
		click(a.findViewById(R.id.btn_register_go));
		assertEquals(a.getString(R.string.toast_text_activationnull), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The page shows one field, right under its word 请输入激活码; a code typed there after a finger
	 * on it and 激活 reach the licence server, which refuses it.
	 */
	@Test
	public void activationCardIsRefusedByTheLicenceServer() {
		RegisterActivity a = register();
		View screen = a.getWindow().getDecorView();
		java.util.List<View> fields = new java.util.ArrayList<>();
		for (View v : screen.getTouchables()) {
			if (v instanceof EditText && v.isShown()) {
				fields.add(v);
			}
		}
		assertEquals(1, fields.size());
		TextView notice = (TextView) a.findViewById(R.id.tv_notice);
		assertTrue(notice.isShown());
		assertEquals("请输入激活码", notice.getText().toString());
		int[] word = new int[2], field = new int[2];
		notice.getLocationInWindow(word);
		fields.get(0).getLocationInWindow(field);
		assertEquals(word[1] + notice.getHeight(), field[1]);
		com.ellaza.android.trybuynavi.map.MapBottomMenuTest.press(screen, fields.get(0));
		// typed into the field the finger focused (Robolectric's activity reports no focus of its own: it is given)
		EditText typed = (EditText) screen.findFocus();
		shadowOf(a).setCurrentFocus(typed);
		typed.setText("7F3K9Q2M5X8B1C4D");
		com.ellaza.android.trybuynavi.map.MapBottomMenuTest.press(screen, a.findViewById(R.id.btn_register_go));
		AlertDialog d = waitForDialog(null);
		assertNotNull(d);
		assertEquals(a.getString(R.string.dialog_message_activationincorrect), message(d));
	}

	@Test
	public void purchaseComesBackUnpaid() throws Exception {
		RegisterActivity a = register();
		click(a.findViewById(R.id.btn_pay));
		// the rights the server sells, then the buy page; Alipay is its first way to pay
		AlertDialog rights = waitForDialog(null);
		assertNotNull(rights);
		ListView list = (ListView) shadowOf(rights).getView();
		clickRow(list, 0);
		press(ShadowDialog.getLatestDialog(), R.id.tv_buypage_type_content_alipay);
		AlertDialog d = waitForDialog(rights);
		assertNotNull(d);
		assertEquals("订单支付失败", message(d));
		assertFalse(a.getString(R.string.btn_paysuccess).equals(
				((TextView) a.findViewById(R.id.btn_pay)).getText().toString()));
	}

	/**
	 * The buy page's UnionPay choice: the server's order opens the plugin's loading screen; the user leaves
	 * the plugin's payment page unpaid and back on the registration screen the buy page stays, unpaid.
	 */
	@Test
	public void unionPayChoiceOpensThePluginAndComesBackUnpaid() throws Exception {
		org.robolectric.android.controller.ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().setClassName("com.ellaza.android.trybuynavi", RegisterActivity.class.getName())).setup();
		RegisterActivity a = c.get();
		android.app.Dialog buyPage = buyPage(a);
		press(buyPage, R.id.tv_buypage_type_content_unionpay);
		Intent plugin = started(a, LoadingActivity.class);
		assertEquals(Intent.ACTION_VIEW, plugin.getAction());
		String order = plugin.getStringExtra("xml");
		assertTrue(order, order.startsWith("<?xml") && order.contains("<merchantOrderAmt>3000</merchantOrderAmt>"));

		// the plugin takes the order, then the user cancels the payment on its payment page
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, plugin).setup().get();
		started(loading, com.unionpay.mobilepay.mpos.plugin.Activity.MainActivity.class);
		ManageTransactionActivity pay = Robolectric.buildActivity(ManageTransactionActivity.class).setup().get();
		pay.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		pump();
		String end = com.unionpay.mobilepay.mpos.Const.UPOMP.getPayResult();
		assertTrue(end, end.contains("<respCode></respCode>"));

		// back on the registration screen: the plugin's result (no response code "0000") leaves the buy page open, unpaid
		c.pause().stop().restart().start().resume();
		pump();
		assertTrue(buyPage.isShowing());
		assertFalse(a.getString(R.string.btn_paysuccess).equals(((TextView) a.findViewById(R.id.btn_pay)).getText().toString()));
	}

	/**
	 * The buy page's 充值卡: a phone, a card number and its password, checked and confirmed; the
	 * card order goes to the server's YeePay way (the third it lists) and comes back unpaid.
	 */
	@Test
	public void prepaidCardOrderComesBackUnpaid() throws Exception {
		RegisterActivity a = register();
		android.app.Dialog buyPage = buyPage(a);
		press(buyPage, R.id.tv_buypage_type_content_prepaid);
		((EditText) buyPage.findViewById(R.id.et_prepaidpage_input_content_phonenum)).setText("13800138000");
		((EditText) buyPage.findViewById(R.id.et_prepaidpage_input_content_cardnum)).setText("123456789012345");
		((EditText) buyPage.findViewById(R.id.et_prepaidpage_input_content_password)).setText("543210987654321");
		press(buyPage, R.id.tv_prepaidpage_input_content_ok);
		press(buyPage, R.id.tv_prepaidpage_type_content_ok);
		TextView result = null;
		for (int i = 0; i < 150 && result == null; i++) {
			pump();
			result = (TextView) buyPage.findViewById(R.id.tv_resultpage_content_submitresult);
		}
		assertNotNull(ShadowToast.getTextOfLatestToast(), result);
		assertTrue(result.getText().toString(), result.getText().toString().startsWith("信息提交失败"));
		assertFalse(a.getString(R.string.btn_paysuccess).equals(((TextView) a.findViewById(R.id.btn_pay)).getText().toString()));
	}

	/**
	 * 充值卡's four fields say what they take and a finger on one no longer crashes; the phone
	 * field left empty shows its word as the error; 电信充值卡 and 联通充值卡 show and are picked.
	 */
	@Test
	public void prepaidCardFieldsSayWhatTheyTakeAndEachCardTypeIsPicked() throws Exception {
		RegisterActivity a = register();
		android.app.Dialog buyPage = buyPage(a);
		press(buyPage, R.id.tv_buypage_type_content_prepaid);
		shadowOf(Looper.getMainLooper()).idle();
		EditText phone = (EditText) buyPage.findViewById(R.id.et_prepaidpage_input_content_phonenum);
		touch(buyPage, R.id.et_prepaidpage_input_content_phonenum);
		assertTrue(phone.isFocused());
		// the phone left empty for the amount: the fields not in use show their hints, the phone's is its error; 确定 refuses
		touch(buyPage, R.id.et_prepaidpage_input_content_money);
		String[] words = { "手机号码", "卡号", "密码" };
		int[] fields = { R.id.et_prepaidpage_input_content_phonenum, R.id.et_prepaidpage_input_content_cardnum,
				R.id.et_prepaidpage_input_content_password };
		for (int i = 0; i < fields.length; i++) {
			EditText field = (EditText) buyPage.findViewById(fields[i]);
			assertTrue(words[i] + ": " + field.getHint(), field.getHint().toString().contains(words[i]));
		}
		assertEquals(phone.getHint().toString(), String.valueOf(phone.getError()));
		touch(buyPage, R.id.tv_prepaidpage_input_content_ok);
		assertEquals("请检查您的手机号码,卡号,密码输入是否输入完整!", ShadowToast.getTextOfLatestToast());
		for (int type : new int[] { R.id.radio3, R.id.radio2 }) {
			touch(buyPage, type);
			assertTrue(((android.widget.RadioButton) buyPage.findViewById(type)).isChecked());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("30元", ((TextView) ((android.widget.Spinner) buyPage.findViewById(R.id.parvalue)).getSelectedView()).getText().toString());
		}
	}

	/** A finger's tap at the middle of a view the dialog shows, given to its window. */
	private static void touch(android.app.Dialog dialog, int id) {
		com.ellaza.android.trybuynavi.map.MapBottomMenuTest.press(dialog.getWindow().getDecorView(), dialog.findViewById(id));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
	}

	/** 购买's pay-way page covers the screen, its four ways read on what is drawn behind them. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void buyPageCoversTheScreenAndReads() throws Exception {
		RegisterActivity a = register();
		View page = buyPage(a).getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = a.getWindow().getDecorView();
		assertEquals(screen.getWidth() + "x" + screen.getHeight(), page.getWidth() + "x" + page.getHeight());
		com.ellaza.android.trybuynavi.option.view.OptionSettingsTest.readOnWhatIsDrawn(page,
				(TextView) page.findViewById(R.id.tv_buypage_type_content_alipay), (TextView) page.findViewById(R.id.tv_buypage_type_content_prepaid),
				(TextView) page.findViewById(R.id.tv_buypage_type_content_unionpay), (TextView) page.findViewById(R.id.tv_buypage_type_content_huafubao));
	}

	/** 购买: the rights the server sells, the first one taken: its buy page. */
	private static android.app.Dialog buyPage(RegisterActivity a) throws Exception {
		click(a.findViewById(R.id.btn_pay));
		AlertDialog rights = waitForDialog(null);
		ListView list = (ListView) shadowOf(rights).getView();
		clickRow(list, 0);
		return ShadowDialog.getLatestDialog();
	}

	/** Presses a view the dialog shows. */
	private static void press(android.app.Dialog dialog, int id) {
		click(dialog.findViewById(id));
	}

	/** The traffic screen's three tabs: switch traffic on, open a city's traffic, search a road in it. */
	@Test
	public void trafficOnCityOpenedRoadSearched() throws Exception {
		TMCManagerActivity tabs = Robolectric.buildActivity(TMCManagerActivity.class).setup().get();
		TMCSettingActivity set = (TMCSettingActivity) tabs.getLocalActivityManager().getCurrentActivity();
		ListView prefs = (ListView) set.findViewById(android.R.id.list);
		clickRow(prefs, 0);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(TMCSettingActivity.isTmcOpen(set));

		tabs.getTabHost().setCurrentTab(2);
		TMCCityActivity city = (TMCCityActivity) tabs.getLocalActivityManager().getCurrentActivity();
		ListView cities = (ListView) city.findViewById(R.id.lv_favorite_manager_list);
		pump(); // the tab laid out
		View row = cities.getAdapter().getView(0, null, cities);
		String name = ((TextView) row.findViewById(R.id.city_name)).getText().toString();
		click(cities.getChildAt(0).findViewById(R.id.btn_open));
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		pump();
		MapStand.requestsAnswered();
		row = cities.getAdapter().getView(0, null, cities);
		assertEquals(city.getString(R.string.summary_tmc_city_opened),
				((TextView) row.findViewById(R.id.city_state)).getText().toString());

		tabs.getTabHost().setCurrentTab(1);
		TMCSearchActivity search = (TMCSearchActivity) tabs.getLocalActivityManager().getCurrentActivity();
		assertTrue(((TextView) search.findViewById(R.id.tv_online_msearch_city)).getText().toString().startsWith(name));
		EditText road = (EditText) search.findViewById(R.id.et_online_msearch_keyword_text);
		shadowOf(search).setCurrentFocus(road);
		road.setText("长安街");
		click(search.findViewById(R.id.btn_online_msearch_keyword_go));
		pump();
		// the city's traffic events on the road
		ListView found = (ListView) search.findViewById(R.id.lv_online_msearch_list);
		assertEquals(2, found.getAdapter().getCount());
		// each ends with its length in metres (米 is now the map scale's format)
		String len = ((TextView) found.getChildAt(0).findViewById(R.id.locMeg_time)).getText().toString();
		assertTrue(len, len.matches(".* [1-9][0-9]*米"));
	}

	/** Day/night display changed on the settings page; the next start of the program reads it back. */
	@Test
	public void settingChangedAndKept() {
		ViewActivity settings = Robolectric.buildActivity(ViewActivity.class).setup().get();
		SettingsUtils.init(settings);
		int before = Configs.SETTINGS_DAYTYPE, pick = before == 0 ? 1 : 0;
		String[] days = settings.getResources().getStringArray(R.array.settings_list_days);
		ListView rows = (ListView) settings.findViewById(R.id.lv_settings_list);
		int at = 0;
		while (!days[0].equals(((TextView) rows.getAdapter().getView(at, null, rows).findViewById(R.id.text1)).getText().toString()))
			at++;
		rows.setSelection(at); // scrolled to it
		pump();
		View row = rows.getChildAt(at - rows.getFirstVisiblePosition());
		click(((android.view.ViewGroup) row).getChildAt(0)); // the row's button
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		((ListView) shadowOf(choose).getView()).setItemChecked(pick, true);
		click(choose.getButton(AlertDialog.BUTTON_POSITIVE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(days[pick + 1], ((TextView) row.findViewById(R.id.text2)).getText().toString());

		Configs.SETTINGS_DAYTYPE = before;
		SettingsUtils.init(settings);
		assertEquals(pick, Configs.SETTINGS_DAYTYPE);
	}

	/** A call-centre service picked from the server's list: the car's position goes up, then the call is placed. */
	@Test
	public void callCentreServiceSendsThePositionThenCalls() throws Exception {
		Configs.SETTINGS_NET = 1;
		ResultContainer.mCarPoint = new com.ellaza.android.Point(11646000, 3990800);
		CallCenterActivity centre = Robolectric.buildActivity(CallCenterActivity.class).setup().get();
		ListView services = (ListView) centre.findViewById(R.id.lv_callcenter_list);
		for (int i = 0; i < 150 && (services.getAdapter() == null || services.getAdapter().getCount() == 0); i++) {
			pump();
		}
		clickRow(services, 0);
		Intent call = null;
		for (int i = 0; i < 150 && (call == null || !Intent.ACTION_CALL.equals(call.getAction())); i++) {
			pump();
			call = shadowOf(centre).peekNextStartedActivity();
		}
		assertNotNull(call);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10000002", call.getDataString());
	}

	/** The life-services page as the map's service button opens it, once the server's page is shown. */
	private static ActivityController<ServiceWebActivity> servicePage() {
		ActivityController<ServiceWebActivity> web = Robolectric.buildActivity(ServiceWebActivity.class,
				new Intent().putExtra("FROM_WHERE", 1)).setup();
		WebView page = (WebView) web.get().findViewById(R.id.wv_myWebView);
		for (int i = 0; i < 150 && shadowOf(page).getLastLoadDataWithBaseURL() == null; i++) {
			pump();
		}
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>"));
		return web;
	}

	/** The script bridge ("mapbar") the page's scripts call. */
	private static MapbarJavaScript bridge(ServiceWebActivity web) {
		return (MapbarJavaScript) shadowOf((WebView) web.findViewById(R.id.wv_myWebView)).getJavascriptInterface("mapbar");
	}

	/** The life-services page comes from the server and its script bridge ("mapbar") dials a number. */
	@Test
	public void lifeServicesPageAndItsScriptBridge() {
		ServiceWebActivity web = servicePage().get();
		MapbarJavaScript bridge = bridge(web);
		bridge.tel("13800138000");
		pump();
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals("android.intent.action.DIAL", dial.getAction());
		assertEquals("tel:13800138000", dial.getDataString());
	}

	/** The city list started without extras opens on its first tab. */
	@Test
	public void cityListStartedWithoutExtrasOpensOnItsFirstTab() {
		CityManagerActivity cities = Robolectric.buildActivity(CityManagerActivity.class, new Intent()).setup().get();
		assertEquals(3, cities.getTabHost().getTabWidget().getTabCount());
		assertEquals(0, cities.getTabHost().getCurrentTab());
	}

	/** The page's date field (mapbar.getDate with "2024-05-10") opens the picker on that day, 5月. */
	@Test
	public void lifeServicesPageDatePickerOpensOnThePagesDate() {
		ServiceWebActivity web = servicePage().get();
		bridge(web).getDate("2024-05-10", "d");
		pump();
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(4, picker.getDatePicker().getMonth());
		assertEquals("2024年5月10日", shadowOf(picker).getTitle().toString());
	}

	/** A page link with a parameter ending in "od=" (period=7) keeps it; od=0_0 is added beside it. */
	@Test
	public void lifeServicesPageLinkKeepsAParameterEndingInOd() {
		ServiceWebActivity web = servicePage().get();
		WebView page = (WebView) web.findViewById(R.id.wv_myWebView);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://life.service.example/list?period=7&x=1");
		String loaded = shadowOf(page).getLastLoadedUrl();
		assertTrue(loaded, loaded.contains("?period=7&x=1"));
		assertTrue(loaded, loaded.contains("&od=0_0"));
	}

	/** A page link to another site opens in the browser; the page with the script bridge stays on the service's own. */
	@Test
	public void lifeServicesPageLinkToAnotherSiteOpensInTheBrowser() {
		ServiceWebActivity web = servicePage().get();
		WebView page = (WebView) web.findViewById(R.id.wv_myWebView);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://news.example/today");
		Intent view = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://news.example/today", view.getDataString());
		assertNull(shadowOf(page).getLastLoadedUrl());
	}

	/**
	 * The page's city choice (mapbar.gatCityList with the page's address): a city picked from the list
	 * brings the running page back (a single task), which asks the server for its page of that city (c=).
	 */
	@Test
	public void lifeServicesPageShowsTheCityPickedThroughItsBridge() throws Exception {
		ActivityController<ServiceWebActivity> web = servicePage();
		bridge(web.get()).gatCityList("http://life.service.example/1_2_2/0_0/nav?ver=1_2_2&od=0_0&fromwhere=nav");
		Intent choose = shadowOf(web.get()).getNextStartedActivity();
		assertEquals(CityManagerActivity.class.getName(), choose.getComponent().getClassName());
		web.pause().stop();
		CityManagerActivity cities = Robolectric.buildActivity(CityManagerActivity.class, choose).setup().get();
		click(cities.getTabHost().getTabWidget().getChildTabViewAt(1)); // 全部城市
		CityAllActivity all = (CityAllActivity) cities.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) all.findViewById(R.id.lv_manager_list);
		Intent back = null;
		for (int level = 0; level < 3 && back == null; level++) {
			clickRow(list, 0);
			back = shadowOf(cities).getNextStartedActivity();
		}
		String city = ResultContainer.default_cityList;
		assertEquals(ServiceWebActivity.class.getName(), back.getComponent().getClassName());
		// the page is declared a single task: the running one is brought back, the city list above it closed
		android.content.pm.ActivityInfo declared = web.get().getPackageManager().getActivityInfo(back.getComponent(), 0);
		assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, declared.launchMode);
		web.newIntent(back).restart().resume();
		WebView page = (WebView) web.get().findViewById(R.id.wv_myWebView);
		for (int i = 0; i < 150 && !shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>" + city.replace("市", "")); i++) {
			pump();
		}
		String shown = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.contains("<h1>" + city.replace("市", "") + "</h1><ul><li>"));
	}

	/** The keyword search screen over the life-services page: 酒店 typed and 搜索 pressed goes to the page's setSearch. */
	@Test
	public void lifeServicesSearchScreenSendsTheKeywordToThePage() {
		ServiceWebActivity web = servicePage().get();
		ServiceSearchActivity search = Robolectric.buildActivity(ServiceSearchActivity.class, new Intent()).setup().get();
		((EditText) search.findViewById(R.id.sv_search_service_keyword)).setText("酒店");
		click(search.findViewById(R.id.bu_search_service_go));
		pump();
		assertEquals("javascript:setSearch('{\"key\":\"酒店\"}')",
				shadowOf((WebView) web.findViewById(R.id.wv_myWebView)).getLastLoadedUrl());
	}

	/** The page's personal centre link (mapbar.getPersonCenter) opens 更多 on its 个人中心 tab. */
	@Test
	public void lifeServicesPageOpensThePersonalCentre() {
		ServiceWebActivity web = servicePage().get();
		bridge(web).getPersonCenter();
		Intent more = shadowOf(web).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
		MoreActivity tabs = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof PersonalCentreActivity);
	}

	/** 电子券 (the coupon tab, as a coupon's detail returns to it): a city, then the type 超市, lists that city's 超市 coupons only. */
	@Test
	public void couponsOfThePickedTypeListed() throws Exception {
		Configs.SETTINGS_NET = 1;
		ResultContainer.destroy(54);
		CouponManagerActivity tabs = Robolectric.buildActivity(CouponManagerActivity.class,
				new Intent().putExtra("CURRENT_ITEM", 54)).setup().get();
		CouponActivity coupons = (CouponActivity) tabs.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) coupons.findViewById(R.id.lv_function_list);
		for (int i = 0; i < 150 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			pump();
		}
		int beijing = rowOf(list, "北京市");
		clickRow(list, beijing);
		pump();
		int market = rowOf(list, "超市");
		clickRow(list, market);
		for (int i = 0; i < 150 && ResultContainer.couponList == null; i++) {
			pump();
		}
		pump();
		// 北京's 超市 rows of the server's table: 王府井百货, 西单商场 (not its hotels and restaurants)
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("1.王府井百货", list.getAdapter().getItem(0).toString());
		assertEquals("2.西单商场", list.getAdapter().getItem(1).toString());
	}

	private static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i).toString())) {
				return i;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	/** Hotels searched in a city and coupons around the map centre, each opened to its detail. */
	@Test
	public void hotelsAndCouponsFoundAndOpened() throws Exception {
		Configs.SETTINGS_NET = 1;
		OnlineHotelSearchActivity hotels = Robolectric.buildActivity(OnlineHotelSearchActivity.class).setup().get();
		((EditText) hotels.findViewById(R.id.et_hotel_search_city)).setText("北京");
		click(hotels.findViewById(R.id.btn_hotel_search_go));
		opened(hotels, (ListView) hotels.findViewById(R.id.lv_hotel_search_list));

		CouponRoundActivity coupons = Robolectric.buildActivity(CouponRoundActivity.class).setup().get();
		opened(coupons, (ListView) coupons.findViewById(R.id.lv_function_list));
	}

	/** Waits for the list the server's answer fills, opens its first row and waits for the detail page. */
	private static void opened(Activity screen, ListView list) throws Exception {
		for (int i = 0; i < 150 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			pump();
		}
		assertTrue(list.getAdapter().getCount() > 0);
		clickRow(list, 0);
		started(screen, DetailActivity.class);
	}

	/** The device's configuration file on this test's card, as a navigation device carries it. */
	private static void deviceFile(String cameraVersion) {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// the data path is worked out once per run, as the program's start sets it
		Configs.MAPBAR_DATA_PATH = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/mapbar/";
		DownLoadManager.down_path = Configs.MAPBAR_DATA_PATH + "cn";
		DownLoadZip.zipPath = Configs.MAPBAR_DATA_PATH;
		assertTrue(RoadCameraActivity.saveDeviceInformation(new java.util.Vector<String>(java.util.Arrays.asList(
				"2013.02", "1.0", "861234567890123", "861234567890123", "NAVI", "P5", "cn", "0", "20260101", cameraVersion))));
	}

	/** The data screen lists the server's provinces; downloading them all asks for the right, which is refused. */
	@Test
	public void dataListFromTheServerAndDownloadNeedsTheRight() {
		deviceFile("cn.2012.10.24");
		NaviDataDownload data = Robolectric.buildActivity(NaviDataDownload.class).setup().get();
		ListView list = (ListView) data.findViewById(R.id.lv_rsf_list);
		for (int i = 0; i < 150 && (list.getAdapter() == null || list.getAdapter().getCount() < 3); i++) {
			pump();
		}
		java.util.List<String> names = new java.util.ArrayList<String>();
		View all = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row instanceof android.widget.Button) {
				all = list.getChildAt(i - list.getFirstVisiblePosition());
			} else if (row.findViewById(R.id.text2) != null) {
				names.add(((TextView) row.findViewById(R.id.text1)).getText().toString());
			}
		}
		assertTrue(names.toString(), names.contains("北京"));
		click(all);
		AlertDialog refused = waitForDialog(null);
		assertNotNull(refused);
		assertTrue(message(refused).contains(data.getString(R.string.enhance_download_pay_right)));
		assertFalse(new java.io.File(DownLoadManager.down_path).exists());
	}

	/**
	 * The data screen in its tab host, as the function list's "download data" opens it: downloading all
	 * is refused for want of the right; the refusal's buy orders the national map right, which Alipay
	 * leaves unpaid, and the screen says so.
	 */
	@Test
	public void dataRightBoughtOnTheDataScreenComesBackUnpaid() {
		deviceFile("cn.2012.10.24");
		ResultContainer.mHTTPIMEI = "861234567890123"; // the device's number, as the program's start (DisclaimerActivity) keeps it
		LoadDataTabActivity tabs = Robolectric.buildActivity(LoadDataTabActivity.class,
				new Intent().setClassName("com.ellaza.android.trybuynavi", LoadDataTabActivity.class.getName())
						.putExtra("FROM_WHERE", 97)).setup().get();
		NaviDataDownload data = (NaviDataDownload) tabs.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) data.findViewById(R.id.lv_rsf_list);
		View all = null;
		for (int i = 0; i < 150 && all == null; i++) {
			pump();
			for (int r = 0; list.getAdapter() != null && r < list.getAdapter().getCount(); r++) {
				View row = list.getAdapter().getView(r, null, list);
				all = row instanceof android.widget.Button ? list.getChildAt(r - list.getFirstVisiblePosition()) : all;
			}
		}
		click(all);
		AlertDialog refused = waitForDialog(null);
		assertTrue(message(refused).contains(data.getString(R.string.enhance_download_pay_right)));
		click(refused.getButton(AlertDialog.BUTTON_POSITIVE));
		AlertDialog unpaid = waitForDialog(refused);
		assertNotNull(unpaid);
		assertEquals("订单支付失败", message(unpaid));
		assertFalse(DownLoadManager.isReqCmrRight);
	}

	/** Android hands a receiver the context that registered it (an activity: the activity); Robolectric hands the sender's base. */
	@Implements(android.content.BroadcastReceiver.class)
	public static class ShadowRegistrantContext extends ShadowBroadcastReceiver {
		@RealObject
		private android.content.BroadcastReceiver real;

		@Override
		public void onReceive(android.content.Context context, Intent intent, java.util.concurrent.atomic.AtomicBoolean abort) {
			for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
				if (w.broadcastReceiver == real) {
					context = ReflectionHelpers.callInstanceMethod(w.context, "getOuterContext");
				}
			}
			super.onReceive(context, intent, abort);
		}
	}

	/**
	 * The resource package picked on the data screen: its right is refused (and stays so). Started behind that check,
	 * where the program goes on once the right is granted (downloadObj), the package comes down counting its progress,
	 * is unpacked where the engine reads its data, and leaves the screen's lists.
	 */
	@Test
	@Config(shadows = ShadowRegistrantContext.class)
	public void resourcePackageDownloadedAndUnpackedBehindTheRight() throws Exception {
		deviceFile("cn.2012.10.24");
		ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		NaviDataDownload data = Robolectric.buildActivity(NaviDataDownload.class).setup().get();
		// the activity is its base context's outer one, as the system's launch makes it
		ReflectionHelpers.callInstanceMethod(data.getBaseContext(), "setOuterContext",
				ReflectionHelpers.ClassParameter.from(android.content.Context.class, data));
		ListView list = (ListView) data.findViewById(R.id.lv_rsf_list);
		View row = null;
		for (int i = 0; i < 150 && row == null; i++) {
			pump();
			row = row(list, DownLoadZip.name);
		}
		click(row.findViewById(102)); // its download button
		AlertDialog refused = waitForDialog(null);
		assertTrue(message(refused).contains(data.getString(R.string.enhance_download_pay_right)));
		refused.dismiss();

		// behind the check: the step the answer "000" leads to (the right itself stays refused)
		ReflectionHelpers.callInstanceMethod(data, "downloadObj");
		DataObject item = DownLoadManager.getmLocalList().get(1);
		assertEquals(DownLoadZip.name, item.getProvinceName());
		java.io.File packet = new java.io.File(Configs.MAPBAR_DATA_PATH, "packet.dat");
		for (int i = 0; i < 150 && packet.length() == 0; i++) {
			pump();
		}
		// downloaded (every byte counted in its progress), then unpacked where the engine finds its packet file
		assertEquals(DataObject.FLAG_DOWNLOADED, item.getFlag());
		assertEquals(new java.io.File(DownLoadZip.zipPath, DownLoadZip.files).length(), item.getLocalFileSize());
		assertEquals("mapbar 2013.02\n", new String(java.nio.file.Files.readAllBytes(packet.toPath()), "UTF-8"));
		// unpacked (on its own thread, after the packet file is written), the package leaves the screen's lists
		for (int i = 0; i < 150 && row(list, DownLoadZip.name) != null; i++) {
			pump();
		}
		assertNull(row(list, DownLoadZip.name));
	}

	/** The data list's shown row naming name, or null. */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			TextView t = (TextView) r.findViewById(R.id.text1);
			if (r.findViewById(R.id.text2) != null && t != null && name.equals(t.getText().toString())) {
				return r;
			}
		}
		return null;
	}

	/**
	 * The speed-camera data check: the device's configuration file (as a navigation device carries it)
	 * goes to the server, whose answer (nothing newer) shows the installed version and no newer data.
	 */
	@Test
	public void speedCameraDataChecked() {
		String cameraVersion = "cn.2013.01.01"; // the device file's (the engine's own reads cn.2012.10.24)
		deviceFile(cameraVersion);
		RoadCameraActivity camera = Robolectric.buildActivity(RoadCameraActivity.class).setup().get();
		click(camera.findViewById(R.id.btn_rc_down));
		TextView current = (TextView) camera.findViewById(R.id.tv_rc_cur_ver);
		for (int i = 0; i < 150 && !current.getText().toString().contains(cameraVersion); i++) {
			pump();
		}
		assertEquals(camera.getString(R.string.enhance_road_camera_cur_ver_info, cameraVersion), current.getText().toString());
		// nothing newer to fetch: the latest data's size reads 0
		assertEquals(camera.getString(R.string.enhance_road_camera_last_ver_info, "0.00 "),
				((TextView) camera.findViewById(R.id.tv_rc_last_ver)).getText().toString());
		// the check's answer closes its progress dialog here, not in the next test's looper
		for (int i = 0; i < 150 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ShadowDialog.getLatestDialog().isShowing(); i++) {
			pump();
		}
	}

	@Test
	public void helpListOpensDisclaimerVoiceCommandsAndIcons() throws Exception {
		SoftHelpActivity help = Robolectric.buildActivity(SoftHelpActivity.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.lv_help_list);
		Class<?>[] expected = { HelpActivity.class, DisclaimerInfoActivity.class, VoiceCommandActivity.class };
		for (int row = 0; row < expected.length; row++) {
			clickRow(list, row);
			Intent next = shadowOf(help).getNextStartedActivity();
			assertNotNull("row " + row, next);
			assertEquals(expected[row].getName(), next.getComponent().getClassName());
			assertNotNull(Robolectric.buildActivity(expected[row].asSubclass(Activity.class), next).setup().get());
		}
	}

	/** The legend, opened from the help list, names the zoom-in icon 放大 and the zoom-out icon 缩小. */
	@Test
	public void legendNamesEachZoomIcon() throws Exception {
		SoftHelpActivity help = Robolectric.buildActivity(SoftHelpActivity.class).setup().get();
		clickRow((ListView) help.findViewById(R.id.lv_help_list), 0);
		HelpActivity legend = Robolectric.buildActivity(HelpActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
		ListView list = (ListView) legend.findViewById(R.id.lv_lengend);
		java.util.Map<Integer, String> named = new java.util.HashMap<Integer, String>();
		// scrolled a screenful at a time: the zoom rows lie below the first
		for (int top = 0; top < list.getCount(); top += list.getChildCount()) {
			list.setSelection(top);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < list.getChildCount(); i++) {
				View r = list.getChildAt(i);
				named.put(shadowOf(((android.widget.ImageView) r.findViewById(R.id.iv_legend_item)).getDrawable()).getCreatedFromResId(),
						((TextView) r.findViewById(R.id.tv_legend_item)).getText().toString());
			}
		}
		assertEquals(legend.getString(R.string.view_text_zoomin), named.get(R.drawable.help_list_zoomin));
		assertEquals(legend.getString(R.string.view_text_zoomout), named.get(R.drawable.help_list_zoomout));
	}

	@Test
	public void versionAndGpsStatePagesOpen() {
		VersionActivity v = Robolectric.buildActivity(VersionActivity.class).setup().get();
		assertTrue(((TextView) v.findViewById(R.id.tv_engineVersion)).getText().length() > 1);
		ActivityController<GpsStateInfoExActivity> gps = Robolectric.buildActivity(GpsStateInfoExActivity.class).setup();
		GpsStateInfoExActivity g = gps.get();
		TextView state = (TextView) g.findViewById(R.id.tv_gps_stateinfo_state);
		for (int i = 0; i < 150 && state.getText().length() == 0; i++) {
			pump();
		}
		// no location provider is on here: the page says GPS is off
		assertEquals(g.getString(R.string.view_text_gpsstatus) + g.getString(R.string.gps_text_connect_close),
				state.getText().toString());
		// destroyed, the page's refresh thread stops posting into the next test's looper
		gps.pause().stop().destroy();
	}
}
