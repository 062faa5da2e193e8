package com.ellaza.android.trybuynavi.datamanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.android.framework.ActionControlDispatcher;
import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheck;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.datamanage.view.widget.DataInfoView;
import com.ellaza.android.trybuynavi.datamanage.view.widget.DataOfflinemapView;
import com.ellaza.android.trybuynavi.datamanage.view.widget.DataProgressBar;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.view.MapViewEvent;
import com.ellaza.android.trybuynavi.map.MapBottomMenuTest;
import com.ellaza.android.trybuynavi.map.view.TryBuyPrompt;
import com.ellaza.android.trybuynavi.option.view.OptionSettingsTest;
import com.ellaza.android.trybuynavi.util.Config;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.pay.view.widget.PayAlipayResultView;
import com.ellaza.android.trybuynavi.pay.view.widget.PayAlipayView;
import com.ellaza.stubs.server.StandInServer;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The data and licence jobs from the program's start: MapViewActivity registers DataAction and
 * PayAction; the map's load sends the data module's start-up check (4004). The trial, licence and
 * data answers come from the server stand-in on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class DataScreensTest {
	private StandInServer server;
	private ActivityController<MapViewActivity> controller;
	private Activity activity;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		// the device: a mounted card with 64 MB free
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 65536, 16384, 16384);
		// the screens' container and the map's view event are kept from the app's first start; each test starts anew
		java.lang.reflect.Field parent = FrameHelper.class.getDeclaredField("mLayoutParent");
		parent.setAccessible(true);
		parent.set(null, null);
		NaviManager.getNaviManager().setMapViewEvent(null);
		LicenseCheckResult.checkLicense_complete = false;
		LicenseCheckResult.NaviDataState_TryData = false;
		Config.ORDER_INFO_TYPE = false;
		TryBuyPrompt.tryBuyWitchView = 0;
	}

	/** The launcher. */
	private void launch() {
		controller = Robolectric.buildActivity(MapViewActivity.class).setup();
		activity = controller.get();
	}

	/** The launcher in a 30-day trial (MapStand.trial), once the map's start-up check is done and the disclaimer accepted. */
	private void startInTrial() throws Exception {
		MapStand.trial(30);
		launch();
		// the map loads and sends the data module's start-up check
		until(new Callable<Boolean>() {
			public Boolean call() {
				return NaviManager.getNaviManager().getMapViewEvent() != null && LicenseCheckResult.checkLicense_complete;
			}
		});
		map = NaviManager.getNaviManager().getMapViewEvent();
		// the guide's pages swiped through, the disclaimer accepted
		MapStand.swipeThroughTheGuide(activity);
		press(activity.findViewById(R.id.btn_ok_dis));
	}

	private MapViewEvent map;

	@After
	public void stop() throws Exception {
		server.stop();
		if (ActionControlDispatcher.getInstance() != null) {
			MapStand.actionsHandled();
			ActionControlDispatcher.getInstance().exit();
			long end = System.currentTimeMillis() + 5000;
			while (ActionControlDispatcher.getInstance() != null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
		}
	}

	static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next start: what the map's load sends once the map shows (MapViewHandle.showMapView), the data module's start-up check. */
	private void startUpCheck() throws Exception {
		LicenseCheckResult.checkLicense_complete = false;
		map.refreshView(2, null);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return LicenseCheckResult.checkLicense_complete;
			}
		});
	}

	private <T extends View> T page(final Class<T> cls) throws Exception {
		final View[] found = new View[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = find(activity.getWindow().getDecorView(), cls, null);
				return found[0] != null;
			}
		});
		assertNotNull(cls.getSimpleName(), found[0]);
		return cls.cast(found[0]);
	}

	/** The first shown view of that class (with that text, if given). */
	public static View find(View v, Class<?> cls, String text) {
		if (!v.isShown())
			return null;
		if (cls.isInstance(v) && (text == null || v instanceof TextView && ((TextView) v).getText().toString().equals(text)))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Presses that view, as a user can: only once it is shown. */
	private static void press(View v) {
		assertTrue(v.isShown());
		v.performClick();
	}

	/** A list row's words, "|" between them. */
	public static String words(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(i > 0 ? "|" : "").append(words(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	public static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (words(list.getChildAt(i)).startsWith(name + "|"))
				return list.getChildAt(i);
		return null;
	}

	/** The list's row named before the "|" of these words, once it reads them (the download's messages redraw it later): its words. */
	public static String rowReads(final ListView list, final String words) throws Exception {
		final String name = words.substring(0, words.indexOf('|'));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return words.equals(words(row(list, name)));
			}
		});
		return words(row(list, name));
	}

	/**
	 * Start-up without a trial kept: the trial server refuses the trial, so the map shows the app's
	 * request-failed notice (retry or exit) and no trial; the licence request is refused too.
	 */
	@Test
	public void theTrialAndTheLicenceRequestAreRefused() throws Exception {
		launch();
		assertEquals(activity.getString(R.string.dialog_message80), dialogSaying(activity.getString(R.string.dialog_message80)));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.dialog_btn_retry), ((TextView) notice.findViewById(R.id.route_dialog_confirm)).getText().toString());
		assertEquals(activity.getString(R.string.button_text_exit_dis), ((TextView) notice.findViewById(R.id.route_dialog_cancel)).getText().toString());
		assertFalse(LicenseCheckResult.NaviDataState_TryData);
		assertFalse(LicenseCheckResult.checkLicense_complete);
		assertFalse(LicenseCheckResult.isLicenseValidate);

		final List<String> answers = new ArrayList<String>();
		LicenseCheck.updateLicense(activity, new LicenseCheck.LicenseHandle() {
			public void onLicenseUpdate(String result) {
				answers.add(result);
			}
		});
		until(new Callable<Boolean>() {
			public Boolean call() {
				return answers.contains("serverfail");
			}
		});
		assertEquals(Arrays.asList("fail", "serverfail"), answers);
		assertFalse(LicenseCheck.isValidateLicense());
		assertFalse(LicenseCheckResult.NaviDataState_TryData);
	}

	/**
	 * A week on, the start-up check fetches the server's catalogue and the next start reads it: the
	 * list shows its provinces, downloads come from the server; 北京 downloads (its map file comes
	 * packed), shows as present, and is deleted.
	 */
	@Test
	public void provinceDataDownloadsUnpacksShowsAsPresentAndIsDeleted() throws Exception {
		startInTrial();
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		sp.edit().putLong(DataManager.PROVINCE_LIST_NEW_KEY + "time", System.currentTimeMillis() - 8 * 86400000L).commit();
		startUpCheck();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return sp.getString(DataManager.PROVINCE_LIST_NEW_KEY, "").contains(server.address());
			}
		});
		startUpCheck();
		assertEquals(server.address() + "/data/", DataManager.getNaviRootPath());

		// the bottom bar's data button
		press(activity.findViewById(R.id.btn_fourth));
		ListView list = (ListView) page(DataOfflinemapView.class).findViewById(R.id.data_offlinemap_mapdownload_listview);
		assertEquals("北京|未下载", words(row(list, "北京")));
		assertEquals("上海|未下载", words(row(list, "上海")));
		press(row(list, "北京"));

		final BaseDataPackage bj = DataManager.getDataPackagesByName("北京").get(0);
		DataProgressBar bar = (DataProgressBar) page(DataInfoView.class).findViewById(R.id.data_info_pay_progress);
		// One download button, the page's 下　载
		assertNull(find(bar, Button.class, "下载"));
		press(find(bar, Button.class, "下　载"));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return bj.getState() == 4;
			}
		});
		File mapFile = new File(bj.getMapDataItem().getFileFullName());
		assertEquals(bj.getMapDataItem().getFileSize(), mapFile.length());
		assertTrue(new String(java.nio.file.Files.readAllBytes(mapFile.toPath()), "UTF-8").startsWith("map "));
		assertEquals(bj.getNaviDataItem().getFileSize(), new File(bj.getNaviDataItem().getFileFullName()).length());
		DataInfoView info = page(DataInfoView.class);
		press(find(info, Button.class, "返回"));
		list = (ListView) page(DataOfflinemapView.class).findViewById(R.id.data_offlinemap_mapdownload_listview);
		assertEquals("北京|已下载", rowReads(list, "北京|已下载"));

		press(row(list, "北京"));
		bar = (DataProgressBar) page(DataInfoView.class).findViewById(R.id.data_info_pay_progress);
		press(button(bar, "删除"));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return bj.getState() == 0;
			}
		});
		assertFalse(mapFile.exists());
	}

	/** That button of the bar, once shown. */
	private static Button button(final View bar, final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return find(bar, Button.class, text) != null;
			}
		});
		Button b = (Button) find(bar, Button.class, text);
		assertNotNull(text, b);
		return b;
	}

	/**
	 * 上海's 下载 while its server takes the request and does not answer yet, then 暂停:
	 * the page offers 继续 and the list says 已暂停; 继续, the server answering, downloads it.
	 */
	@Test
	public void aPausedProvinceContinues() throws Exception {
		View bar = pausedShanghai();
		assertNull(find(bar, Button.class, "暂停"));
		press(find(page(DataInfoView.class), Button.class, "返回"));
		ListView list = (ListView) page(DataOfflinemapView.class).findViewById(R.id.data_offlinemap_mapdownload_listview);
		assertEquals("上海|已暂停", rowReads(list, "上海|已暂停"));

		press(row(list, "上海"));
		bar = page(DataInfoView.class).findViewById(R.id.data_info_pay_progress);
		press(button(bar, "继续"));
		press(find(page(DataInfoView.class), Button.class, "返回"));
		list = (ListView) page(DataOfflinemapView.class).findViewById(R.id.data_offlinemap_mapdownload_listview);
		assertEquals("上海|已下载", rowReads(list, "上海|已下载"));
	}

	/**
	 * 上海's bar gives one button for each action, pressed by a finger: paused, 继续 and 停止 and
	 * no 下　载 (it sent 继续's resume again); downloaded, no 下　载 (it did nothing) but its 删除, which hides
	 * itself 10 s on and a tap on the bar shows again.
	 */
	@Test
	public void aProvinceBarShowsOneButtonForEachAction() throws Exception {
		final View bar = pausedShanghai();
		assertNotNull(find(bar, Button.class, "停止"));
		assertNull(find(bar, Button.class, "下　载"));

		touch(button(bar, "继续"));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return find(bar, Button.class, "停止") == null;
			}
		});
		assertNull(find(bar, Button.class, "停止"));
		assertNull(find(bar, Button.class, "下　载"));
		button(bar, "删除");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(find(bar, Button.class, "删除"));
		touch(bar);
		button(bar, "删除");
	}

	/**
	 * From the launcher in a trial: 数据 → 上海, its 下　载 pressed with a server that takes the request but
	 * doesn't answer, then 暂停 (a finger on each); its bar, once it offers 继续.
	 */
	private View pausedShanghai() throws Exception {
		startInTrial();
		press(activity.findViewById(R.id.btn_fourth));
		ListView list = (ListView) page(DataOfflinemapView.class).findViewById(R.id.data_offlinemap_mapdownload_listview);
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		press(row(list, "上海"));
		View bar = page(DataInfoView.class).findViewById(R.id.data_info_pay_progress);
		ServerSocket silent = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
		System.setProperty(StandInServer.SETTING, "http://127.0.0.1:" + silent.getLocalPort());
		try {
			touch(button(bar, "下　载"));
			touch(button(bar, "暂停"));
			button(bar, "继续");
		} finally {
			System.setProperty(StandInServer.SETTING, server.address());
			silent.close();
		}
		return bar;
	}

	/**
	 * A finger down and up at the middle of where that view shows, given to the window; when the view lies
	 * below the window's edge, the finger first pulls the page up.
	 */
	private void touch(View v) {
		assertTrue(v.isShown());
		View screen = activity.getWindow().getDecorView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (at[1] + v.getHeight() > screen.getHeight())
			finger(screen.getWidth() / 2f, screen.getHeight() * 7 / 8f, screen.getHeight() / 8f);
		MapBottomMenuTest.press(screen, v);
	}

	/** A finger put down on the window there and lifted at another height, moving through the way. */
	private void finger(float x, float fromY, float toY) {
		View screen = activity.getWindow().getDecorView();
		long t = android.os.SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++)
			screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 250, android.view.MotionEvent.ACTION_UP, x, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The data list's "激活": the page of ways to pay for the national data. */
	private PayAlipayView payPage() throws Exception {
		press(activity.findViewById(R.id.btn_fourth));
		press(page(DataOfflinemapView.class).findViewById(R.id.btn_right));
		return page(PayAlipayView.class);
	}

	/** Runs the clock on (the licence retries wait seconds) until the last dialog's text has that in it. */
	private String dialogSaying(final String words) throws Exception {
		final String[] text = new String[1];
		afterSeconds(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				View v = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_txt1);
				text[0] = v instanceof TextView ? ((TextView) v).getText().toString() : null;
				return text[0] != null && text[0].contains(words);
			}
		});
		assertNotNull(words, text[0]);
		return text[0];
	}

	/**
	 * 数据 → 北京 → 购买全国数据 → the buy list's 全国地图 (30 元): the page of ways to pay for that offer
	 * (each payment made there ends on its result).
	 */
	private PayAlipayView provincePayPage() throws Exception {
		return provincePayPage(R.id.the_whole_nation);
	}

	/** 数据 → 北京 → 购买全国数据 → the buy list's row of that id: the pay page it opens. */
	private PayAlipayView provincePayPage(int offer) throws Exception {
		press(activity.findViewById(R.id.btn_fourth));
		press(row((ListView) page(DataOfflinemapView.class).findViewById(R.id.data_offlinemap_mapdownload_listview), "北京"));
		DataInfoView info = page(DataInfoView.class);
		press(info.findViewById(R.id.data_info_buy));
		press(info.findViewById(offer));
		return page(PayAlipayView.class);
	}

	/** Runs the clock on a second at a time until that holds. */
	private void afterSeconds(final Callable<Boolean> done) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return done.call();
			}
		});
	}

	/**
	 * The shown dialog of that class whose words have that in them, or null. The pay tasks run on the
	 * action dispatcher's thread and show their dialogs there, so the list is read from a copy.
	 */
	private static Dialog shown(Class<? extends Dialog> cls, String words) {
		for (Dialog d : ShadowDialog.getShownDialogs().toArray(new Dialog[0])) {
			if (!cls.isInstance(d) || !d.isShowing())
				continue;
			String text = d instanceof AlertDialog ? "" + shadowOf((AlertDialog) d).getMessage() : "";
			if (d instanceof ProgressDialog)
				text = words(d.getWindow().getDecorView());
			if (text.contains(words))
				return d;
		}
		return null;
	}

	/** Alipay answers the order unpaid (4006); the licence is asked again, refused, and the result page says the payment failed. */
	@Test
	public void alipayPurchaseComesBackUnpaid() throws Exception {
		startInTrial();
		press(payPage().findViewById(R.id.data_pay_alipay));
		until(new Callable<Boolean>() {
			public Boolean call() {
				View r = find(activity.getWindow().getDecorView(), PayAlipayResultView.class, null);
				return r != null && find(r, TextView.class, "支付出错，请稍候重试！") != null;
			}
		});
		assertNotNull(find(page(PayAlipayResultView.class), TextView.class, "支付出错，请稍候重试！"));
		assertFalse(LicenseCheck.isValidateLicense());
	}

	/** The UnionPay plugin the app started for its order: it runs, says that, and hands its result back to the map. */
	private void unionPayPluginAnswers(String payResult) throws Exception {
		final ShadowActivity shadow = shadowOf(activity);
		// the started screens are one list for the whole application: wait for the plugin's start
		until(new Callable<Boolean>() {
			public Boolean call() {
				ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
				return next != null && next.intent.getComponent() != null
						&& PayActivity.class.getName().equals(next.intent.getComponent().getClassName());
			}
		});
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
		controller.pause();
		Activity plugin = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		assertEquals(payResult, shadowOf(plugin).getResultIntent().getStringExtra("pay_result"));
		shadow.receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		controller.resume();
	}

	/** The UnionPay screen returns pay_result=fail for the speed-camera data bought on the data list; the licence is polled and never granted. */
	@Test
	public void unionPayPurchaseComesBackUnpaid() throws Exception {
		startInTrial();
		press(activity.findViewById(R.id.btn_fourth));
		press(page(DataOfflinemapView.class).findViewById(R.id.data_offlinemap_otherdownload));
		press(page(DataOfflinemapView.class).getCustomDataEleeyeView().getCustomPayView().findViewById(R.id.data_pay_unionpay));
		unionPayPluginAnswers("fail");
		assertTrue(dialogSaying("获取授权失败").startsWith("    对不起"));
		assertFalse(DataManager.getAdvancedCmrData().isVerify());
		assertFalse(LicenseCheck.isValidateLicense());
	}

	/** The phone-bill plugin refuses the charge (code 2): the app shows the plugin's words. */
	@Test
	public void phoneBillPurchaseComesBackUnpaid() throws Exception {
		startInTrial();
		press(payPage().findViewById(R.id.data_pay_mobile));
		until(new Callable<Boolean>() {
			public Boolean call() {
				android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && "话费支付未完成，本次未扣费".equals("" + shadowOf(d).getMessage());
			}
		});
		assertEquals("话费支付未完成，本次未扣费", "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(LicenseCheck.isValidateLicense());
	}

	/** The trial prompt shows its days left; its "激活" opens the national data's page, whose "下载电子眼" downloads the speed-camera data. */
	@Test
	public void speedCameraDataDownloadsFromTheTrialPrompt() throws Exception {
		startInTrial();
		assertTrue(LicenseCheckResult.NaviDataState_TryData);
		TextView days = (TextView) activity.findViewById(R.id.number_of_days_remaining);
		assertTrue(days.isShown());
		assertEquals("30天", days.getText().toString());
		// its buttons are 继续试用 and 激活; the old screens' 确定 (no handler here) is not among them
		assertFalse(activity.findViewById(R.id.try_buy_ok).isShown());
		press(activity.findViewById(R.id.try_buy_reg));
		press(page(DataInfoView.class).findViewById(R.id.data_info_eleeye_down));
		final BaseDataPackage cmr = DataManager.getAdvancedCmrData();
		final File f = new File(cmr.getNaviDataItem().getFileFullName());
		// the page shows nothing new once the data is in, and the package's own state never reaches 4
		// (LicenseCheck counts a file that names no vendor as the base speed-camera data): wait for the file
		until(new Callable<Boolean>() {
			public Boolean call() {
				return f.length() == cmr.getNaviDataItem().getFileSize();
			}
		});
		assertEquals(cmr.getNaviDataItem().getFileSize(), f.length());
	}

	/**
	 * The trial prompt spans the map, each button it shows bears a word (its title bar too),
	 * and the days left lie on the ground TryBuyPrompt colours for the trial, not beside it.
	 */
	@Test
	public void theTrialPromptSpansTheMapAndItsButtonsBearWords() throws Exception {
		startInTrial();
		View prompt = activity.findViewById(R.id.try_buy_disclaimer);
		assertEquals(prompt.getWidth(), prompt.findViewById(R.id.ll_main).getWidth());
		for (int id : new int[] { R.id.try_buy_top, R.id.try_buy_goon_top, R.id.try_buy_goon, R.id.try_buy_reg }) {
			TextView button = (TextView) prompt.findViewById(id);
			assertTrue(button.isShown());
			assertFalse(button.getText().toString().trim().isEmpty());
		}
		final View notice = prompt.findViewById(R.id.tv_notice);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return notice.getHeight() > 0;
			}
		});
		int[] ground = new int[2], days = new int[2];
		notice.getLocationInWindow(ground);
		prompt.findViewById(R.id.number_of_days_remaining).getLocationInWindow(days);
		assertTrue(days[1] >= ground[1] && days[1] < ground[1] + notice.getHeight());
	}

	/**
	 * The data list's base-data row (the catalogue's auto-download package) bears its name; the update
	 * dialog's 下载 puts the base files on the card, the row says so, and the next visit (更多, then 数据)
	 * asks no more.
	 */
	@Test
	public void baseDataRowShowsItsStateAndTheUpdateDialogStopsOnceLoaded() throws Exception {
		startInTrial();
		press(activity.findViewById(R.id.btn_fourth));
		ListView list = (ListView) page(DataOfflinemapView.class).findViewById(R.id.data_offlinemap_mapdownload_listview);
		assertEquals("基础数据|未下载", words(row(list, "基础数据")));
		android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("基础数据需要下载或更新，是否现在下载？", "" + shadowOf(ask).getMessage());
		press(ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return DataManager.getAutoDownPackage().getState() == 4;
			}
		});
		for (String file : new String[] { DataManager.getBaseResource().getNaviDataItem().getFileFullName(),
				DataManager.getMapBaseData().getMapDataItem().getFileFullName(),
				DataManager.getNaviBaseData().getNaviDataItem().getFileFullName() })
			assertTrue(file, new File(file).exists());
		list = (ListView) page(DataOfflinemapView.class).findViewById(R.id.data_offlinemap_mapdownload_listview);
		assertEquals("基础数据|已下载", rowReads(list, "基础数据|已下载"));

		ShadowAlertDialog.reset();
		press(activity.findViewById(R.id.btn_fifth));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return find(activity.getWindow().getDecorView(), DataOfflinemapView.class, null) == null;
			}
		});
		press(activity.findViewById(R.id.btn_fourth));
		list = (ListView) page(DataOfflinemapView.class).findViewById(R.id.data_offlinemap_mapdownload_listview);
		assertEquals("基础数据|已下载", words(row(list, "基础数据")));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * 支付宝: Alipay answers unpaid (4006); after the licence is asked again (refused) the verdict goes
	 * to the data page, which opens the result page: 支付宝购买, the payment failed.
	 */
	@Test
	public void alipayEndsOnTheResultPageSayingItFailed() throws Exception {
		startInTrial();
		press(provincePayPage().findViewById(R.id.data_pay_alipay));
		afterSeconds(new Callable<Boolean>() {
			public Boolean call() {
				View r = find(activity.getWindow().getDecorView(), PayAlipayResultView.class, null);
				return r != null && find(r, TextView.class, "支付出错，请稍候重试！") != null;
			}
		});
		PayAlipayResultView result = page(PayAlipayResultView.class);
		assertEquals("支付出错，请稍候重试！", ((TextView) result.findViewById(R.id.data_pay_result_resultmessage)).getText().toString());
		assertNotNull(find(result, TextView.class, "支付宝购买"));
		// the tips of the other ways (phone bill, card) are not shown
		assertFalse(result.findViewById(R.id.ll_mobile_tip).isShown());
		assertFalse(result.findViewById(R.id.ll_yeepay_top).isShown());
		assertFalse(LicenseCheck.isValidateLicense());
	}

	/**
	 * 银联: the plugin opens for the order and comes back unpaid (pay_result=fail); back on the pay page
	 * the licence is polled: in the trial the national data is already usable, so the first poll ends
	 * the check and the pay page stays, no licence granted.
	 */
	@Test
	public void unionPayComesBackUnpaidAndTheLicenceCheckEnds() throws Exception {
		startInTrial();
		press(provincePayPage().findViewById(R.id.data_pay_unionpay));
		unionPayPluginAnswers("fail");
		afterSeconds(new Callable<Boolean>() {
			public Boolean call() {
				return shown(ProgressDialog.class, "正在获取授权") != null;
			}
		});
		afterSeconds(new Callable<Boolean>() {
			public Boolean call() {
				return shown(ProgressDialog.class, "正在获取授权") == null;
			}
		});
		assertTrue(page(PayAlipayView.class).isShown());
		assertNull(find(activity.getWindow().getDecorView(), PayAlipayResultView.class, null));
		assertFalse(LicenseCheck.isValidateLicense());
	}

	/** 移动话费: the 30 元 offer has the phone-bill goods number; the plugin refuses the charge and says so. */
	@Test
	public void phoneBillReachesThePluginAndComesBackUnpaid() throws Exception {
		startInTrial();
		press(provincePayPage().findViewById(R.id.data_pay_mobile));
		afterSeconds(new Callable<Boolean>() {
			public Boolean call() {
				return shown(AlertDialog.class, "话费支付未完成，本次未扣费") != null;
			}
		});
		AlertDialog said = (AlertDialog) shown(AlertDialog.class, "话费支付未完成，本次未扣费");
		assertNotNull(said);
		assertEquals("话费支付未完成，本次未扣费", "" + shadowOf(said).getMessage());
		assertFalse(LicenseCheck.isValidateLicense());
	}

	/** 全国地图's pay page: what is bought, its name and price, above the pay ways; no OBD order form. */
	@Test
	public void payPageShowsTheOffersNameAndPriceAndNoOrderForm() throws Exception {
		startInTrial();
		PayAlipayView pay = provincePayPage();
		assertNotNull(find(pay, TextView.class, "数据购买"));
		assertNotNull(find(pay, TextView.class, "全国地图"));
		assertNotNull(find(pay, TextView.class, "特价 ¥ 30.00"));
		// 原价 reads on the white page
		TextView was = (TextView) find(pay, TextView.class, "原价 ¥ 288");
		assertTrue(OptionSettingsTest.contrast(was.getCurrentTextColor(), Color.WHITE) >= 3);
		assertTrue(pay.findViewById(R.id.data_pay_alipay).isShown());
		assertFalse(pay.findViewById(R.id.navi_obd_order_name).isShown());
		assertNull(find(pay, Button.class, "提交"));
	}

	/**
	 * The buy list's OBD offer: 订单详情 with the order form and no pay ways; an empty name
	 * is asked for; the server stand-in takes a good order and the page turns to 数据购买's pay ways.
	 */
	@Test
	public void obdOfferTakesTheOrderThenShowsThePayWays() throws Exception {
		startInTrial();
		final PayAlipayView pay = provincePayPage(R.id.the_nation_camera_obd);
		assertNotNull(find(pay, TextView.class, "订单详情"));
		assertTrue(pay.findViewById(R.id.navi_obd_order_name).isShown());
		assertFalse(pay.findViewById(R.id.data_pay_alipay).isShown());
		ShadowToast.reset();
		press(find(pay, Button.class, "提交"));
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

		((EditText) pay.findViewById(R.id.navi_obd_order_name)).setText("张三");
		((EditText) pay.findViewById(R.id.navi_obd_order_addr)).setText("北京市东城区东长安街1号");
		((EditText) pay.findViewById(R.id.navi_obd_order_phone)).setText("13800138000");
		press(find(pay, Button.class, "提交"));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return find(pay, TextView.class, "数据购买") != null;
			}
		});
		assertNotNull(find(pay, TextView.class, "数据购买"));
		assertTrue(pay.findViewById(R.id.data_pay_alipay).isShown());
		assertFalse(pay.findViewById(R.id.navi_obd_order_name).isShown());
	}

	/**
	 * In the trial with no data on the card, 继续试用 on the trial prompt leaves the data
	 * prompt over the map: it says the offline data is missing; 手机下载 opens 数据.
	 */
	@Test
	public void theDataPromptSaysTheDataIsMissingAndItsPhoneDownloadOpensTheDataPage() throws Exception {
		startInTrial();
		View goOn = activity.findViewById(R.id.try_buy_goon);
		assertTrue(goOn.isShown());
		press(goOn);
		final View prompt = activity.findViewById(R.id.data_download_prompt);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return prompt.isShown();
			}
		});
		assertNotNull(find(prompt, TextView.class, "手机上还没有离线导航数据，下载后才能离线导航。"));
		assertNotNull(find(prompt, TextView.class, "暂不下载"));
		press(find(prompt, TextView.class, "手机下载"));
		assertTrue(page(DataOfflinemapView.class).findViewById(R.id.data_offlinemap_mapdownload_listview).isShown());
		assertFalse(prompt.isShown());
	}

	/** 更多 → 设置 → 电子眼数据 opens 数据 on 其他数据, where the speed-camera data is. */
	@Test
	public void theSettingsSpeedCameraLinkOpensTheDataPageOnOtherData() throws Exception {
		startInTrial();
		press(activity.findViewById(R.id.btn_fifth));
		until(new Callable<Boolean>() {
			public Boolean call() {
				View tab = activity.findViewById(R.id.option_setting_btn);
				return tab != null && tab.isShown();
			}
		});
		press(activity.findViewById(R.id.option_setting_btn));
		View link = find(activity.getWindow().getDecorView(), TextView.class, "电子眼数据");
		assertNotNull(link);
		press(link);
		DataOfflinemapView data = page(DataOfflinemapView.class);
		assertTrue(data.findViewById(R.id.data_offlinemap_otherdownload_content).isShown());
		assertFalse(data.findViewById(R.id.data_offlinemap_mapdownload_content).isShown());
	}

	/**
	 * Each offer's pay page shows its own image, 原价 and description, and hides the pay
	 * ways it hides for that offer; the pay ways' headings are no buttons.
	 */
	@Test
	public void eachOffersPayPageShowsItsOwnImagePriceDescriptionAndPayWays() throws Exception {
		startInTrial();
		PayAlipayView pay = provincePayPage(R.id.the_strong_camera);
		assertNotNull(find(pay, TextView.class, "原价 ¥ 100"));
		assertNotNull(find(pay, TextView.class, "增强版电子眼数据"));
		assertNotNull(find(pay, TextView.class, "全国测速、闯红灯等电子眼位置"));
		assertEquals(R.drawable.the_new_data_info_camera, image(pay));
		assertTrue(pay.findViewById(R.id.data_pay_telecom).isShown());
		View heading = pay.findViewById(R.id.data_pay_yeepay_div);
		assertTrue(heading.isShown());
		assertFalse(heading.isClickable());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		View both = page(DataInfoView.class).findViewById(R.id.the_nation_camera);
		assertTrue(both.isShown());
		press(both);
		pay = page(PayAlipayView.class);
		assertNotNull(find(pay, TextView.class, "原价 ¥ 388"));
		assertNotNull(find(pay, TextView.class, "全国导航数据加增强版电子眼数据"));
		assertNull(find(pay, TextView.class, "全国测速、闯红灯等电子眼位置"));
		assertEquals(R.drawable.the_new_data_info_china_and_camera, image(pay));
		assertFalse(pay.findViewById(R.id.data_pay_telecom).isShown());
		assertFalse(pay.findViewById(R.id.data_pay_yeepay_div).isShown());
		assertTrue(pay.findViewById(R.id.data_pay_unionpay).isShown());
	}

	/** The resource the pay page's image shows. */
	private static int image(PayAlipayView pay) {
		ImageView img = (ImageView) pay.findViewById(R.id.the_new_buy_data);
		assertNull(img.getDrawable());
		return shadowOf(img.getBackground()).getCreatedFromResId();
	}
}
