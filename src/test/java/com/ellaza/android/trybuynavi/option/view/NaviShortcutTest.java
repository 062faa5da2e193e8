package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.OutCallActivity;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;

import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * The navigation shortcut: a POI's detail page puts a shortcut on the launcher; the shortcut opens
 * OutCallActivity, which starts the map to navigate to that POI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviApplication.class)
public class NaviShortcutTest {

	@After
	public void stop() {
		OptionScreens.stop();
	}

	@Test
	public void shortcutFromDetailNavigatesToThePoi() throws Exception {
		OptionScreens screens = new OptionScreens();
		View button = screens.openStationDetail().findViewById(R.id.ll_shortcut_navi);
		assertTrue(button.isShown());
		button.performClick();

		Intent install = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				install = i;
			}
		}
		assertNotNull(install);
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		Activity out = Robolectric.buildActivity(OutCallActivity.class, shortcut).create().get();
		Intent navi = shadowOf(out).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals("2005", navi.getStringExtra("method"));
		assertEquals("116.3218,39.8947,北京西站", navi.getStringExtra("end"));

		// the app started by it (in a trial: MapStand.trial) shows that it is locating; on the first fix it
		// asks the map for the route to the POI, which keeps it among the destinations (no offline data
		// here: no route)
		OptionScreens.stop();
		// the first start's searches still under way answer into the dispatcher's handler: let them end
		final long settled = System.currentTimeMillis() + 1000;
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > settled;
			}
		});
		LocationManager lm = (LocationManager) out.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		StandInServer server = StandInServer.start();
		MapStand.trial(30);
		try {
			new OptionScreens(navi);
			final Dialog locating = ShadowDialog.getLatestDialog();
			assertTrue(locating instanceof ProgressDialog && locating.isShowing());
			MapStand.gpsFix(39.9087, 116.3975);
			OptionScreens.until(new Callable<Boolean>() {
				public Boolean call() {
					return !locating.isShowing();
				}
			});
			// the route is asked for through the dispatcher's thread: the map keeps the destination when it comes
			OptionScreens.until(new Callable<Boolean>() {
				public Boolean call() {
					return !FavoriteProviderUtil.queryDatasByCategory(out, 4).isEmpty();
				}
			});
		} finally {
			server.stop();
		}
		Vector<POIObject> destinations = FavoriteProviderUtil.queryDatasByCategory(out, 4);
		assertEquals(1, destinations.size());
		assertEquals("北京西站", destinations.get(0).getName());
		assertEquals(3989470, destinations.get(0).getLat());
	}
}
