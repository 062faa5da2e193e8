package com.ellaza.android.trybuynavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.stubs.server.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Old-generation registration, help and settings screens, started with the intents their callers
 * use (DisclaimerActivity.toRegiste, SoftFunctionActivity, SoftHelpActivity). Requests go to the
 * local stand-in server through the app's transport setting.
 * DRAFT: kept out of the test build (pom testExcludes) until the old-generation classes compile
 * together (old bases, ResultContainer, MapbarJNI, MMapActivity and the search-old screens they
 * start); not yet run.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesOldTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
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
		a.findViewById(R.id.btn_register_go).performClick();
		assertEquals(a.getString(R.string.toast_text_activationnull), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void activationCardIsRefusedByTheLicenceServer() {
		RegisterActivity a = register();
		EditText license = (EditText) a.findViewById(R.id.et_license);
		shadowOf(a).setCurrentFocus(license);
		license.setText("12A1B23C34D567EE");
		a.findViewById(R.id.btn_register_go).performClick();
		AlertDialog d = waitForDialog(null);
		assertNotNull(d);
		assertEquals(a.getString(R.string.dialog_message_activationincorrect), message(d));
	}

	@Test
	public void purchaseComesBackUnpaid() {
		RegisterActivity a = register();
		a.findViewById(R.id.btn_pay).performClick();
		// the rights the server sells, then the buy page; Alipay is its first way to pay
		AlertDialog rights = waitForDialog(null);
		assertNotNull(rights);
		ListView list = (ListView) shadowOf(rights).getView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_buypage_type_content_alipay).performClick();
		AlertDialog d = waitForDialog(rights);
		assertNotNull(d);
		assertEquals("订单支付失败", message(d));
		assertFalse(a.getString(R.string.btn_paysuccess).equals(
				((TextView) a.findViewById(R.id.btn_pay)).getText().toString()));
	}

	/**
	 * The traffic screen's three tabs (started one by one: Robolectric's TabHost has no tab bar for
	 * TMCManagerActivity's tab colours): switch traffic on, open a city's traffic, search a road in it.
	 */
	@Test
	public void trafficOnCityOpenedRoadSearched() {
		TMCSettingActivity set = Robolectric.buildActivity(TMCSettingActivity.class).setup().get();
		ListView prefs = (ListView) set.findViewById(android.R.id.list);
		prefs.performItemClick(prefs.getAdapter().getView(0, null, prefs), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TMCSettingActivity.isTmcOpen(set));

		TMCCityActivity city = Robolectric.buildActivity(TMCCityActivity.class).setup().get();
		ListView cities = (ListView) city.findViewById(R.id.lv_favorite_manager_list);
		View row = cities.getAdapter().getView(0, null, cities);
		String name = ((TextView) row.findViewById(R.id.city_name)).getText().toString();
		row.findViewById(R.id.btn_open).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		pump();
		row = cities.getAdapter().getView(0, null, cities);
		assertEquals(city.getString(R.string.summary_tmc_city_opened),
				((TextView) row.findViewById(R.id.city_state)).getText().toString());

		TMCSearchActivity search = Robolectric.buildActivity(TMCSearchActivity.class).setup().get();
		assertTrue(((TextView) search.findViewById(R.id.tv_online_msearch_city)).getText().toString().startsWith(name));
		EditText road = (EditText) search.findViewById(R.id.et_online_msearch_keyword_text);
		shadowOf(search).setCurrentFocus(road);
		road.setText("长安街");
		search.findViewById(R.id.btn_online_msearch_keyword_go).performClick();
		// the stand-in engine has no traffic feed: the search finds no event
		assertEquals(search.getString(R.string.tmc_search_fail), message(waitForDialog(null)));
	}

	@Test
	public void helpListOpensDisclaimerVoiceCommandsAndIcons() {
		SoftHelpActivity help = Robolectric.buildActivity(SoftHelpActivity.class).setup().get();
		ListView list = (ListView) help.findViewById(R.id.lv_help_list);
		Class<?>[] expected = { HelpActivity.class, DisclaimerInfoActivity.class, VoiceCommandActivity.class };
		for (int row = 0; row < expected.length; row++) {
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
			Intent next = shadowOf(help).getNextStartedActivity();
			assertNotNull("row " + row, next);
			assertEquals(expected[row].getName(), next.getComponent().getClassName());
			assertNotNull(Robolectric.buildActivity(expected[row].asSubclass(Activity.class), next).setup().get());
		}
	}

	@Test
	public void versionAndGpsStatePagesOpen() {
		VersionActivity v = Robolectric.buildActivity(VersionActivity.class).setup().get();
		assertTrue(((TextView) v.findViewById(R.id.tv_engineVersion)).getText().length() > 1);
		GpsStateInfoExActivity g = Robolectric.buildActivity(GpsStateInfoExActivity.class).setup().get();
		TextView state = (TextView) g.findViewById(R.id.tv_gps_stateinfo_state);
		for (int i = 0; i < 150 && state.getText().length() == 0; i++) {
			pump();
		}
		// no location provider is on here: the page says GPS is off
		assertEquals(g.getString(R.string.view_text_gpsstatus) + g.getString(R.string.gps_text_connect_close),
				state.getText().toString());
	}
}
