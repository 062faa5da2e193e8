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
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.framework.ActionControlDispatcher;
import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheck;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.datamanage.view.widget.DataInfoView;
import com.ellaza.android.trybuynavi.datamanage.view.widget.DataOfflinemapView;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.pay.view.widget.PayAlipayResultView;
import com.ellaza.android.trybuynavi.pay.view.widget.PayAlipayView;
import com.ellaza.android.trybuynavi.util.FrameHelper;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Issue 30: each payment made from the data page (数据 → 北京 → 购买全国数据 → 全国地图, the buy list's
 * offer, on the pay page) ends on its result. Started from the launcher in a kept trial, with the
 * server stand-in; every billing stand-in answers unpaid and the licence server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPaymentsTest {
	private StandInServer server;
	private ActivityController<MapViewActivity> controller;
	private Activity activity;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 65536, 16384, 16384);
		// the screens' container and the map's view event are kept from the app's first start; each test starts anew
		java.lang.reflect.Field parent = FrameHelper.class.getDeclaredField("mLayoutParent");
		parent.setAccessible(true);
		parent.set(null, null);
		NaviManager.getNaviManager().setMapViewEvent(null);
		LicenseCheckResult.checkLicense_complete = false;
		LicenseCheckResult.NaviDataState_TryData = false;
	}

	@After
	public void stop() throws Exception {
		server.stop();
		if (ActionControlDispatcher.getInstance() != null) {
			ActionControlDispatcher.getInstance().exit();
			long end = System.currentTimeMillis() + 5000;
			while (ActionControlDispatcher.getInstance() != null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
		}
	}

	private <T extends View> T page(final Class<T> cls) throws Exception {
		DataScreensTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return DataScreensTest.find(activity.getWindow().getDecorView(), cls, null) != null;
			}
		});
		View found = DataScreensTest.find(activity.getWindow().getDecorView(), cls, null);
		assertNotNull(cls.getSimpleName(), found);
		return cls.cast(found);
	}

	/**
	 * The launcher in a trial, the disclaimer accepted; 数据 → 北京 → 购买全国数据 → the buy list's 全国地图
	 * (30 元): the page of ways to pay for it.
	 */
	private PayAlipayView payPage() throws Exception {
		MapStand.trial(30);
		controller = Robolectric.buildActivity(MapViewActivity.class).setup();
		activity = controller.get();
		DataScreensTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return NaviManager.getNaviManager().getMapViewEvent() != null && LicenseCheckResult.checkLicense_complete;
			}
		});
		activity.findViewById(R.id.btn_ok_dis).performClick();
		activity.findViewById(R.id.btn_fourth).performClick();
		ListView list = (ListView) page(DataOfflinemapView.class).findViewById(R.id.data_offlinemap_mapdownload_listview);
		for (int i = 0; i < list.getChildCount(); i++)
			if (DataScreensTest.words(list.getChildAt(i)).startsWith("北京|"))
				list.getChildAt(i).performClick();
		DataInfoView info = page(DataInfoView.class);
		info.findViewById(R.id.data_info_buy).performClick();
		info.findViewById(R.id.the_whole_nation).performClick();
		return page(PayAlipayView.class);
	}

	/** Runs the clock on a second at a time until that holds. */
	private void afterSeconds(final Callable<Boolean> done) throws Exception {
		DataScreensTest.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return done.call();
			}
		});
	}

	/** The shown dialog of that class whose words have that in them, or null. */
	private static Dialog shown(Class<? extends Dialog> cls, String words) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!cls.isInstance(d) || !d.isShowing())
				continue;
			String text = d instanceof AlertDialog ? "" + shadowOf((AlertDialog) d).getMessage() : "";
			if (d instanceof ProgressDialog)
				text = DataScreensTest.words(d.getWindow().getDecorView());
			if (text.contains(words))
				return d;
		}
		return null;
	}

	/**
	 * 支付宝: Alipay answers unpaid (4006); after the licence is asked again (refused) the verdict goes
	 * to the data page, which opens the result page: 支付宝购买, the payment failed.
	 */
	@Test
	public void alipayEndsOnTheResultPageSayingItFailed() throws Exception {
		payPage().findViewById(R.id.data_pay_alipay).performClick();
		afterSeconds(new Callable<Boolean>() {
			public Boolean call() {
				View r = DataScreensTest.find(activity.getWindow().getDecorView(), PayAlipayResultView.class, null);
				return r != null && DataScreensTest.find(r, TextView.class, "支付出错，请稍候重试！") != null;
			}
		});
		PayAlipayResultView result = page(PayAlipayResultView.class);
		assertEquals("支付出错，请稍候重试！", ((TextView) result.findViewById(R.id.data_pay_result_resultmessage)).getText().toString());
		assertNotNull(DataScreensTest.find(result, TextView.class, "支付宝购买"));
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
		payPage().findViewById(R.id.data_pay_unionpay).performClick();
		final ShadowActivity shadow = shadowOf(activity);
		DataScreensTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadow.peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
		controller.pause();
		Activity plugin = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		assertEquals("fail", shadowOf(plugin).getResultIntent().getStringExtra("pay_result"));
		shadow.receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		controller.resume();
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
		assertNull(DataScreensTest.find(activity.getWindow().getDecorView(), PayAlipayResultView.class, null));
		assertFalse(LicenseCheck.isValidateLicense());
	}

	/** 移动话费: the 30 元 offer has the phone-bill goods number; the plugin refuses the charge and says so. */
	@Test
	public void phoneBillReachesThePluginAndComesBackUnpaid() throws Exception {
		payPage().findViewById(R.id.data_pay_mobile).performClick();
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
}
