package com.ellaza.android.trybuynavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.android.framework.ActionControlDispatcher;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.mapnavi.MapNaviInputActivity;
import com.ellaza.android.navi.NaviController;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.trybuynavi.map.NaviActivityProxy;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.route.view.RouteView;
import com.ellaza.android.trybuynavi.search.view.widget.SCHConditionView;
import com.ellaza.android.trybuynavi.util.FrameHelper;

import com.ellaza.navi.NaviSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The new generation's launcher: the map screen and the module views that come and go in it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MapViewActivityTest {
	private ActivityController<MapViewActivity> map;
	private final float simulationSpeed = NaviSession.getInstance().getSimulationSpeed();

	@Before
	public void forgetTheLastScreensArea() throws Exception {
		// FrameHelper keeps the first map screen's common area for the process
		Field parent = FrameHelper.class.getDeclaredField("mLayoutParent");
		parent.setAccessible(true);
		parent.set(null, null);
		// the old screens' engine and country check, left in the process by other tests in this JVM
		GpsManager.mapEngine = null;
		GpsInfo.bInCurrentCountry = true;
	}

	@After
	public void closeMap() throws Exception {
		// the engine's route outlives the screen: drop it as leaving navigation does
		NaviController engine = NaviManager.getNaviManager().getNaviController();
		if (engine != null && engine.isRouteExist()) {
			if (engine.isSimulating())
				engine.stopSimulation();
			engine.removeRouteInfo();
		}
		// and so does the simulation speed the bottom bar sets
		NaviSession.getInstance().setSimulationSpeed(simulationSpeed);
		if (map != null) {
			map.get().finish();
			map.pause().stop().destroy();
		}
		// the GPS and the framework's dispatcher live for the process; each test has a new application
		GpsManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
		// the map's address look-up runs 0.5 s after the map last moved (MapCursorHelper) and switches
		// the searches offline (InverseGeocodeHelper): let it land here, then give the next test
		// in this JVM the default
		Thread.sleep(600);
		idle();
		SearchManager.OFFLINE = false;
		if (ActionControlDispatcher.getInstance() != null) {
			ActionControlDispatcher.getInstance().exit();
			until(new Callable<Boolean>() {
				public Boolean call() {
					return ActionControlDispatcher.getInstance() == null;
				}
			});
		}
	}

	/** Starts the map and accepts the first start's notices. */
	private MapViewActivity startMap(Intent intent) throws Exception {
		map = Robolectric.buildActivity(MapViewActivity.class, intent).setup();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return MapViewActivity.isMapInitialized;
			}
		});
		click(R.id.btn_ok_dis);
		click(R.id.btn_install_pnd_open);
		return map.get();
	}

	/** the view event the screen's keys and menus go to */
	private static Object current() {
		return new NaviActivityProxy(null, null).getCurrViewEvent();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the dispatcher's thread and the main looper run until done (at most 10 s). */
	private static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(5);
		}
		idle();
	}

	private void click(int id) {
		map.get().findViewById(id).performClick();
		idle();
	}

	/** Back, then waits until the map is the current view again */
	private void back() throws Exception {
		map.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		final View area = map.get().findViewById(R.id.common_area);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return area.getVisibility() != View.VISIBLE;
			}
		});
	}

	/** the page another module shows over the map, or null */
	private View page() throws Exception {
		final ViewGroup area = (ViewGroup) map.get().findViewById(R.id.common_area);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return area.getVisibility() == View.VISIBLE && area.getChildCount() > 0;
			}
		});
		return area.getVisibility() == View.VISIBLE && area.getChildCount() > 0 ? area.getChildAt(0) : null;
	}

	@Test
	public void launcherShowsTheMapAndAModuleViewComesAndGoes() throws Exception {
		MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		assertSame(act.getApplication(), NaviApplication.getInstance());
		// the map has loaded: the engine's controller is there, the notices are gone
		assertNotNull(NaviManager.getNaviManager().getNaviController());
		assertEquals(View.GONE, act.findViewById(R.id.map_disclaimer).getVisibility());
		// the search button sends the search module its action: its page comes over the map
		click(R.id.btn_frist);
		assertTrue(page() instanceof SCHConditionView);
		// Back closes it: the map is the current view again
		back();
		assertEquals(View.GONE, act.findViewById(R.id.common_area).getVisibility());
		assertSame(NaviManager.getNaviManager().getMapViewEvent(), current());
	}

	@Test
	public void theOutsideEntryOpensTheMapOnTheRoutePage() throws Exception {
		ActivityController<MapNaviInputActivity> entry = Robolectric.buildActivity(MapNaviInputActivity.class).setup();
		Intent started = shadowOf(entry.get()).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), started.getComponent().getClassName());
		startMap(started);
		assertTrue(page() instanceof RouteView);
		// closing the map closes the entry too
		map.get().finish();
		map.pause().stop().destroy();
		map = null;
		idle();
		assertTrue(entry.get().isFinishing());
	}

	@Test
	public void zoomCompassAndAFixMoveTheMap() throws Exception {
		MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		MapController camera = NaviManager.getNaviManager().getNaviMapView().getController();
		float level = camera.getZoomLevel();
		click(R.id.imbtn_zoomup);
		assertEquals(level + 1, camera.getZoomLevel(), 0);
		click(R.id.imbtn_zoomout);
		click(R.id.imbtn_zoomout);
		assertEquals(level - 1, camera.getZoomLevel(), 0);
		// the map turned: the compass puts north up again
		camera.setHeading(45);
		click(R.id.imbtn_compass);
		assertEquals(0, camera.getHeading(), 0);
		// a GPS fix, then "my position": the map centres on it (degrees x 100000)
		LocationManager lm = (LocationManager) act.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		idle();
		click(R.id.imbtn_mycar);
		assertEquals(new Point(12147370, 3123040), camera.getWorldCenter());
		// the old screens read the raw fix (the camera tags its photos only with one)
		assertEquals(12147370, GpsInfo.rLongitude);
	}

	@Test
	public void theMapImageOpensAndReturns() throws Exception {
		MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		// the tools panel's screenshot opens the map image page; Back returns to the map
		click(R.id.imbtn_expand);
		click(R.id.imbtn_screenshot);
		assertEquals("截图", ((TextView) page().findViewById(R.id.text_title)).getText().toString());
		back();
		assertEquals(View.GONE, act.findViewById(R.id.common_area).getVisibility());
		assertSame(NaviManager.getNaviManager().getMapViewEvent(), current());
	}

	/** Issue 5: a route to a place picked on the map is shown and its drive simulated, with the HUD. */
	@Test
	public void aRouteToAPickedPointIsShownAndSimulated() throws Exception {
		final MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		LocationManager lm = (LocationManager) act.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9035);
		fix.setLongitude(116.3975);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		idle();
		// a long press on the map picks a place: its bubble; a tap on the bubble opens its details
		View mapView = act.findViewById(R.id.navi_mapview);
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 250, 200, 0));
		idle();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t + 2000, t + 2000, MotionEvent.ACTION_DOWN, 250, 200, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t + 2000, t + 2050, MotionEvent.ACTION_UP, 250, 200, 0));
		idle();
		// "set as destination", then the route page's "compute": the route comes back to the map
		page().findViewById(R.id.ui8_optiondetail_setend).performClick();
		final View area = act.findViewById(R.id.common_area);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return area.findViewById(R.id.route_body_compute) != null;
			}
		});
		area.findViewById(R.id.route_body_compute).performClick();
		final NaviController engine = NaviManager.getNaviManager().getNaviController();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return engine.isRouteExist() && area.getVisibility() == View.GONE;
			}
		});
		assertTrue(engine.isRouteExist());
		assertEquals(View.VISIBLE, act.findViewById(R.id.navi_top_info).getVisibility());
		// the bottom bar's second button now simulates the drive; the HUD shows the turn to take
		click(R.id.btn_second);
		assertTrue(engine.isSimulating());
		click(R.id.btn_hud);
		assertEquals(View.VISIBLE, act.findViewById(R.id.map_hud).getVisibility());
		assertFalse(((TextView) act.findViewById(R.id.hud_road)).getText().toString().isEmpty());
	}
}
