package com.ellaza.android.trybuynavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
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

	/** Runs the main looper until an alert dialog shows (the request threads answer through it). */
	private static AlertDialog waitForDialog() {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing()) {
				return d;
			}
			SystemClock.sleep(20);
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
		license.requestFocus();
		license.setText("   ");
		a.findViewById(R.id.btn_register_go).performClick();
		assertEquals(a.getString(R.string.toast_text_activationnull), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void activationCardIsRefusedByTheLicenceServer() {
		RegisterActivity a = register();
		EditText license = (EditText) a.findViewById(R.id.et_license);
		license.requestFocus();
		license.setText("12A1B23C34D567EE");
		a.findViewById(R.id.btn_register_go).performClick();
		AlertDialog d = waitForDialog();
		assertNotNull(d);
		assertEquals(a.getString(R.string.dialog_message_activationincorrect), message(d));
	}

	@Test
	public void purchaseComesBackUnpaid() {
		RegisterActivity a = register();
		a.findViewById(R.id.btn_pay).performClick();
		// the price list from the server fills the buy page; Alipay is its first way to pay
		for (int i = 0; i < 150 && ShadowAlertDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
		android.app.Dialog buy = ShadowAlertDialog.getLatestDialog();
		assertNotNull(buy);
		buy.findViewById(R.id.tv_buypage_type_content_alipay).performClick();
		AlertDialog d = waitForDialog();
		assertNotNull(d);
		assertFalse(a.getString(R.string.btn_paysuccess).equals(
				((TextView) a.findViewById(R.id.btn_pay)).getText().toString()));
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
			assertNotNull(Robolectric.buildActivity(expected[row], next).setup().get());
		}
	}

	@Test
	public void versionAndGpsStatePagesOpen() {
		VersionActivity v = Robolectric.buildActivity(VersionActivity.class).setup().get();
		assertTrue(((TextView) v.findViewById(R.id.tv_softVersion)).getText().length() > 0);
		GpsStateInfoExActivity g = Robolectric.buildActivity(GpsStateInfoExActivity.class).setup().get();
		assertTrue(((TextView) g.findViewById(R.id.tv_gps_stateinfo_state)).getText().length() > 0);
	}
}
