package com.ellaza.android.trybuynavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.ellaza.android.MapbarJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs of the map screen, started as DisclaimerActivity starts it once its checks have passed
 * (ResultContainer.bNaviRunning set, ACTION_FLAG = map action). The licence check itself keeps
 * refusing; these tests start the screen behind it.
 * DRAFT: kept out of the test build (pom testExcludes) until MMapActivity compiles.
 */
@RunWith(RobolectricTestRunner.class)
public class MMapActivityTest {

	private MMapActivity start(int action) {
		ResultContainer.bNaviRunning = true;
		Intent intent = new Intent();
		intent.putExtra("ACTION_FLAG", action);
		return Robolectric.buildActivity(MMapActivity.class, intent).setup().get();
	}

	@Test
	public void zoomButtonsChangeTheMap() {
		Configs.SETTINGS_MAPTYPE = 1;
		MMapActivity a = start(0);
		MapbarJNI jni = MapbarJNI.getInstance(a);
		int level = jni.getZoomLevel();
		a.findViewById(R.id.btn_zoomin).performClick();
		assertEquals(level - 1, jni.getZoomLevel());
		a.findViewById(R.id.btn_zoomout).performClick();
		a.findViewById(R.id.btn_zoomout).performClick();
		assertEquals(level + 1, jni.getZoomLevel());
	}

	@Test
	public void toolbarButtonsOpenTheirScreens() {
		int[] ids = { R.id.btn_map_search, R.id.btn_map_nearby, R.id.btn_map_function,
				R.id.btn_map_gps_stateinfo };
		Class<?>[] screens = { SearchActivity.class, SearchNearbyAroundActivity.class,
				SoftFunctionActivity.class, GpsStateInfoExActivity.class };
		for (int i = 0; i < ids.length; i++) {
			MMapActivity a = start(0);
			a.findViewById(ids[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void routeManagerNeedsARoute() {
		MMapActivity a = start(0);
		a.findViewById(R.id.btn_map_route).performClick();
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void backAsksBeforeLeaving() {
		MMapActivity a = start(0);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(a.getString(R.string.dialog_message26),
				shadowOf(dialog).getMessage().toString());
		assertTrue(!a.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(a.isFinishing());
	}
}
