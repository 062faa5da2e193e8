package com.ellaza.android.trybuynavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Jobs of the map screen, started as DisclaimerActivity starts it once its checks have passed.
 * The licence check itself keeps refusing; these tests start the screen behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class MMapActivityTest {

	private static MapbarJNI jni() {
		return MapbarJNI.getInstance(RuntimeEnvironment.getApplication());
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The engine is one object for the whole run: no route, north up. */
	@Before
	public void engineAtRest() {
		jni().removeCurrentRoute();
		jni().setRotate(0);
		ResultContainer.mapRotate = 0;
		// the GPS is one object too: it listens to the last test's location service until destroyed
		com.ellaza.android.gps.GpsManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
	}

	static MMapActivity start(int action) {
		// What DisclaimerActivity sets up behind the licence check: the screen size, the map
		// buffer handed to the engine, the running flag.
		ResultContainer.bNaviRunning = true;
		ResultContainer.SCREEN_WIDTH = 320;
		ResultContainer.SCREEN_HEIGHT = 480;
		ResultContainer.mMapImageRGB = new int[320 * 480];
		jni().initMap(ResultContainer.mMapImageRGB, 320, 480);
		Intent intent = new Intent();
		intent.putExtra("ACTION_FLAG", action);
		MMapActivity a = Robolectric.buildActivity(MMapActivity.class, intent).setup().get();
		idle(300);
		return a;
	}

	@Test
	public void zoomButtonsChangeTheMap() {
		// The animated zoom ends in MapView.onDraw, and Robolectric draws no frames.
		NaviSwitch.isAnimationZoom = false;
		Configs.SETTINGS_MAPTYPE = 1;
		MMapActivity a = start(0);
		int level = jni().getZoomLevel();
		a.findViewById(R.id.btn_zoomin).performClick();
		idle(100);
		assertEquals(level - 1, jni().getZoomLevel());
		a.findViewById(R.id.btn_zoomout).performClick();
		idle(100);
		a.findViewById(R.id.btn_zoomout).performClick();
		idle(100);
		assertEquals(level + 1, jni().getZoomLevel());
	}

	@Test
	public void aGpsFixReachesTheMap() {
		Configs.SETTINGS_MAPTYPE = 1;
		ResultContainer.bLockMap = true;
		MMapActivity a = start(0);
		MapStand.gpsFix(39.8, 116.3);
		idle(300);
		// the satellite count turns red and the locked map follows the car
		android.widget.TextView satellites = (android.widget.TextView) a.findViewById(R.id.tv_map_gps_statenum);
		assertEquals(android.graphics.Color.RED, satellites.getCurrentTextColor());
		assertEquals(new Point(11630000, 3980000).toString(), jni().getCursorPoint().toString());
	}

	@Test
	public void draggingMovesTheMapCentre() {
		Configs.SETTINGS_MAPTYPE = 1;
		MMapActivity a = start(0);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0);
		// The first drag only unlocks the map from the car.
		a.move(down, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 110, 200, 0));
		a.move(down, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 120, 200, 0));
		idle(100);
		Point before = jni().getCursorPoint();
		// Dragging the map to the right brings what lies west of it into the middle.
		a.move(down, MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 180, 200, 0));
		idle(100);
		Point after = jni().getCursorPoint();
		assertTrue(after.x < before.x);
		assertEquals(before.y, after.y);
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
		}
		// The route manager needs a route.
		MMapActivity a = start(0);
		a.findViewById(R.id.btn_map_route).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void routeToADestinationThenSimulatedNavigation() {
		Configs.SETTINGS_MAPTYPE = 1;
		POIObject dest = new POIObject();
		dest.setName("dest");
		dest.setLon(11645000);
		dest.setLat(3993000);
		ResultContainer.mPOIObject = dest;
		MMapActivity a = start(1);
		assertNotNull(jni().getCurrentRoute());
		a.findViewById(R.id.btn_map_route).performClick();
		assertEquals(RouteManagerExActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The route manager's "simulate" comes back with action 6.
		a = start(6);
		idle(2000);
		int travelled = jni().stepRealTimeNavi().distance;
		assertTrue(travelled > 0);
		// During simulation the search button pauses it.
		a.findViewById(R.id.btn_map_search).performClick();
		idle(300);
		travelled = jni().stepRealTimeNavi().distance;
		idle(2000);
		assertEquals(travelled, jni().stepRealTimeNavi().distance);
		// ... and the function button ends it.
		a.findViewById(R.id.btn_map_function).performClick();
		idle(300);
		assertNull(jni().stepSimulationNavi());
	}

	@Test
	public void backAsksBeforeLeaving() {
		MMapActivity a = start(0);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(a.getString(R.string.dialog_message26),
				shadowOf(dialog).getMessage().toString());
		assertFalse(a.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(a.isFinishing());
	}
}
