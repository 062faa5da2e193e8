package com.ellaza.android.trybuynavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Old-generation route planning (from POI details through the map) and bus searches. */
@RunWith(RobolectricTestRunner.class)
public class RouteBusOldTest {

	private static MapbarJNI jni() {
		return MapbarJNI.getInstance(RuntimeEnvironment.getApplication());
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Before
	public void appStarted() {
		ResultContainer.destroyAll();
		// What DisclaimerActivity sets up once its checks have passed.
		ResultContainer.bNaviRunning = true;
		ResultContainer.SCREEN_WIDTH = 320;
		ResultContainer.SCREEN_HEIGHT = 480;
		ResultContainer.mMapImageRGB = new int[320 * 480];
		jni().initMap(ResultContainer.mMapImageRGB, 320, 480);
		jni().removeCurrentRoute();
	}

	private static POIObject place(String name) {
		return jni().searchByKeyword(1, 0, 100, name, 0).getPOIs().elementAt(0);
	}

	/** Opens the place's detail page and presses the action at grid position op; returns the next screen. */
	private static Intent detailAction(String name, int op) {
		ResultContainer.mPOIObject = place(name);
		DetailAddressActivity d = Robolectric.buildActivity(DetailAddressActivity.class,
				new Intent().putExtra("FROM_WHERE", 80)).setup().get();
		GridView grid = (GridView) d.findViewById(R.id.gv_detail_manager_list);
		grid.getAdapter().getView(op, null, grid).findViewById(R.id.btn_operate).performClick();
		return shadowOf(d).getNextStartedActivity();
	}

	/** Real time for the screens' worker threads, then what they posted. */
	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MMapActivity map(Intent intent) {
		assertEquals(MMapActivity.class.getName(), intent.getComponent().getClassName());
		MMapActivity m = Robolectric.buildActivity(MMapActivity.class, intent).setup().get();
		idle(300);
		return m;
	}

	private static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void routeWithAViaPointItsStepsAndARecalculation() {
		Configs.SETTINGS_ROUTE_DEFAULT = 1; // the rule is not asked each time
		// destination, then a via point, each from its detail page through the map
		map(detailAction("国贸饭店", 0));
		assertEquals("国贸饭店", jni().getRoutePoint(jni().getDestinationNum() - 1).getName());
		MMapActivity m = map(detailAction("王府井百货", 2));
		assertEquals(3, jni().getDestinationNum());
		assertEquals("王府井百货", jni().getRoutePoint(1).getName());
		assertNotNull(jni().getCurrentRoute());

		// the route's steps: map -> route manager -> details
		m.findViewById(R.id.btn_map_route).performClick();
		RouteManagerExActivity manager = Robolectric.buildActivity(RouteManagerExActivity.class,
				next(m, RouteManagerExActivity.class)).setup().get();
		manager.findViewById(R.id.btn_routereset_detail_ex).performClick();
		RouteInfoExActivity steps = Robolectric.buildActivity(RouteInfoExActivity.class,
				next(manager, RouteInfoExActivity.class)).setup().get();
		ListView list = (ListView) steps.findViewById(R.id.lv_routeinfo_list_ex);
		for (int i = 0; i < 150 && list.getAdapter() == null; i++) {
			sleep(20);
		}
		assertEquals(2, list.getAdapter().getCount());
		TextView last = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text1);
		assertTrue(last.getText().toString(), last.getText().toString().endsWith("国贸饭店"));

		// recalculate from the route manager's plan: the same three points, a new route
		manager = Robolectric.buildActivity(RouteManagerExActivity.class,
				new Intent().putExtra("CURRENT_ITEM", 73)).setup().get();
		manager.findViewById(R.id.btn_recalc_route).performClick();
		ViaPointPlanActivity plan = Robolectric.buildActivity(ViaPointPlanActivity.class,
				next(manager, ViaPointPlanActivity.class)).setup().get();
		assertEquals(3, ((ListView) plan.findViewById(R.id.lv_viapoint_plan_list)).getAdapter().getCount());
		jni().removeCurrentRoute();
		plan.findViewById(R.id.btn_recal_route).performClick();
		map(next(plan, MMapActivity.class));
		assertNotNull(jni().getCurrentRoute());
		assertEquals(3, jni().getDestinationNum());
		assertEquals("国贸饭店", jni().getCurrentRoute().endPos.getName());
	}
}
