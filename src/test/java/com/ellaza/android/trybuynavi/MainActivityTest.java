/*
 * Robolectric tests of the old start screen. Before each test, ResultContainer's static flags are
 * reset and the device is given GPS, a mounted card and free space at the data folder; a
 * StandInServer is started for each test and stopped after it. Each test then builds MainActivity
 * or DisclaimerActivity and checks the licence code, the notice or alert shown, or the point
 * parsed from a link. The main looper only runs when a test advances it.
 */
package com.ellaza.android.trybuynavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

/**
 * The old generation's start: MainActivity checks GPS and storage, then shows DisclaimerActivity
 * inside itself; the disclaimer's licence check (the engine stand-in refuses: 104) decides what
 * comes next.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Started in device and stopped in stop, so each test gets its own server.
	 */
	private StandInServer server;
	private File data;

	/**
	 * Advances the paused main looper's clock by ms and runs the tasks due within it; it does not
	 * wait for other threads.
	 */
	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The screen MainActivity shows inside itself. */
	private static Activity shown(MainActivity main) {
		// MainActivity hosts child screens through its LocalActivityManager; asserting the class
		// makes a different screen fail here rather than at a later findViewById.
		Activity a = main.getLocalActivityManager().getCurrentActivity();
		assertEquals(DisclaimerActivity.class, a.getClass());
		return a;
	}

	@Before
	public void device() throws Exception {
		server = StandInServer.start();
		// These statics outlive a test in the same JVM, so they are cleared before the activity
		// reads them.
		ResultContainer.bNaviRunning = false;
		ResultContainer.initJNIfinish = false;
		ResultContainer.isLicenseAvail = false;
		// GPS on, a mounted card with room on it.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.LOCATION_PROVIDERS_ALLOWED, "gps");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		data = new File(Environment.getExternalStorageDirectory(), "mapbar");
		// Points the app at the same folder that copyBaseData fills, with a trailing "/".
		Configs.MAPBAR_DATA_PATH = data.getAbsolutePath() + "/";
		// Registered at exactly that path string, so StatFs there reports 100000 blocks with 50000
		// free and 50000 available.
		ShadowStatFs.registerStats(Configs.MAPBAR_DATA_PATH, 100000, 50000, 50000);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The base data ResultContainer.isExtendsZip looks for. */
	private void copyBaseData() throws Exception {
		for (String f : new String[] { "asr/", "other/", "sound/", "packet.dat", "cn/china/china.red",
				"cn/china/china.evd", "cn/china/china.adm", "cn/china/china.evf",
				"other/navi.rld", "other/navi.src" }) {
			File file = new File(data, f);
			// Entries ending in "/" become folders; the rest become empty files, after their
			// parent folders are made.
			if (f.endsWith("/")) {
				file.mkdirs();
			} else {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
		}
	}

	@Test
	public void disclaimerThenTheLicenceServerRefusesTheTrial() throws Exception {
		copyBaseData();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The disclaimer is shown inside MainActivity ...
		assertNotNull(shown(main).findViewById(R.id.btn_disclaimer_accept));
		// ... and behind it the licence check runs: refused, so the trial is asked of the server.
		idle(300);
		// After 300 ms of looper time, the check has stored the refusal code 104.
		assertEquals(104, ResultContainer.licenseCode);
		AlertDialog dialog = null;
		// Up to 200 rounds of 25 ms real sleep plus 50 ms of looper time, about 5 s wall time in
		// all. A ProgressDialog is also an AlertDialog, so the loop keeps going until a plain
		// alert is the latest one.
		for (int i = 0; i < 200 && (dialog == null || dialog instanceof ProgressDialog); i++) {
			Thread.sleep(25);
			idle(50);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		String message = shadowOf(dialog).getMessage().toString();
		// The server's refusal (not a network failure) is what the alert tells.
		String refused = main.getString(R.string.dialog_message_getdatafail).split("%")[0];
		assertTrue(message, message.startsWith(refused));
		// No activity started means the flow stops at the alert.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(!ResultContainer.isLicenseAvail);
	}

	@Test
	public void anOutsideRequestReachesTheDisclaimer() {
		Intent view = new Intent(Intent.ACTION_VIEW,
				Uri.parse("trybuynavi://navi?method=2000&end=116.3975,39.9035,Tiananmen"));
		ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(view, 0);
		// The manifest must route this link to DisclaimerActivity.
		assertEquals(DisclaimerActivity.class.getName(), found.activityInfo.name);
		Configs.outCallStartpoi = null;
		Robolectric.buildActivity(DisclaimerActivity.class, view).create();
		assertEquals("Tiananmen", Configs.outCallStartpoi.getName());
		// Degrees are stored times 100000: 116.3975 gives 11639750 and 39.9035 gives 3990350.
		assertEquals(11639750, Configs.outCallStartpoi.getLon());
		assertEquals(3990350, Configs.outCallStartpoi.getLat());
	}

	/**
	 * An outside bus route with its own start (method 2007, start=…&end=…): behind the
	 * licence the map opens the bus screen on both places, and 换乘 plans 北京西站 → 前门.
	 */
	@Test
	public void anOutsideBusRouteWithAStartIsPlanned() {
		Uri link = Uri.parse("trybuynavi://navi?method=2007&start=116.3220,39.8940,北京西站&end=116.3976,39.8993,前门");
		Robolectric.buildActivity(DisclaimerActivity.class, new Intent(Intent.ACTION_VIEW, link)).create();
		// Cleared so that the names checked at the end can only come from this plan's search.
		ResultContainer.citybus_buschange_orig = null;
		ResultContainer.citybus_buschange_desc = null;
		// the map as DisclaimerActivity starts it once the licence has passed: ACTION_FLAG the link's method
		MMapActivity map = MMapActivityTest.start(2007);
		CityBusSearchActivity bus = Robolectric.buildActivity(CityBusSearchActivity.class,
				RouteBusOldTest.awaitNext(map, CityBusSearchActivity.class)).setup().get();
		assertEquals("北京西站", ((TextView) bus.findViewById(R.id.et_orig_keyword)).getText().toString());
		assertEquals("前门", ((TextView) bus.findViewById(R.id.et_desc_keyword)).getText().toString());
		assertTrue(bus.findViewById(R.id.btn_buschange).isShown());
		bus.findViewById(R.id.btn_buschange).performClick();
		BusSearchActivity plans = Robolectric.buildActivity(BusSearchActivity.class,
				RouteBusOldTest.awaitNext(bus, BusSearchActivity.class)).setup().get();
		BusChangeActivity fewest = (BusChangeActivity) plans.getLocalActivityManager().getCurrentActivity();
		android.widget.ListView list = (android.widget.ListView) fewest.findViewById(R.id.lv_bus_change_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("北京西站", ResultContainer.citybus_buschange_orig.getName());
		assertEquals("前门", ResultContainer.citybus_buschange_desc.getName());
	}

	@Test
	public void withoutBaseDataItAsksForTheData() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(300);
		// With no base data copied, the check ends with 105 instead of 104.
		assertEquals(105, ResultContainer.licenseCode);
		TextView notice = (TextView) shown(main).findViewById(R.id.tv_notice);
		assertEquals(main.getString(R.string.nodata_nodownload), notice.getText().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
