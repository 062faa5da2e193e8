package com.ellaza.android.trybuynavi;

import static com.ellaza.android.trybuynavi.MMapActivityTest.press;
import static com.ellaza.android.trybuynavi.MMapActivityTest.pressRow;
import static com.ellaza.android.trybuynavi.MMapActivityTest.shownRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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

	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Waits (real time) for the screen's request and what it posts, until the last screen started is the one expected. */
	static Intent awaitNext(Activity a, Class<?> expected) {
		for (int n = 0; n < 250 && !MMapActivityTest.startedLast(a, expected); n++) {
			sleep(20);
		}
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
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
		press(shownRow(grid, op).findViewById(R.id.btn_operate));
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
		press(m.findViewById(R.id.btn_map_route));
		RouteManagerExActivity manager = Robolectric.buildActivity(RouteManagerExActivity.class,
				next(m, RouteManagerExActivity.class)).setup().get();
		press(manager.findViewById(R.id.btn_routereset_detail_ex));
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
		press(manager.findViewById(R.id.btn_recalc_route));
		ViaPointPlanActivity plan = Robolectric.buildActivity(ViaPointPlanActivity.class,
				next(manager, ViaPointPlanActivity.class)).setup().get();
		assertEquals(3, ((ListView) plan.findViewById(R.id.lv_viapoint_plan_list)).getAdapter().getCount());
		jni().removeCurrentRoute();
		press(plan.findViewById(R.id.btn_recal_route));
		map(next(plan, MMapActivity.class));
		assertNotNull(jni().getCurrentRoute());
		assertEquals(3, jni().getDestinationNum());
		assertEquals("国贸饭店", jni().getCurrentRoute().endPos.getName());
	}

	/** The via-point list opened other than from the map's route manager: back leaves it. */
	@Test
	public void backLeavesTheViaPointList() {
		ViaPointListActivity list = Robolectric.buildActivity(ViaPointListActivity.class).setup().get();
		assertTrue(list.findViewById(R.id.lv_viapoint_list).isShown());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
	}

	/** Waits for the list of places the server found and picks the first, which must be the one named. */
	private static void pickFirstPlace(String name) {
		AlertDialog list = null;
		for (int n = 0; n < 250 && list == null; n++) {
			sleep(20);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing() && shadowOf(d).getView() instanceof ListView) {
				list = d;
			}
		}
		assertNotNull(list);
		ListView places = (ListView) shadowOf(list).getView();
		assertEquals(name, places.getAdapter().getItem(0).toString());
		pressRow(places, null, 0);
		assertTrue(!list.isShowing());
	}

	private CityBusSearchActivity cityBus() throws Exception {
		server = StandInServer.start();
		ResultContainer.mCarPoint = new Point(11639750, 3990350); // the car is in 北京
		// no planned route whose ends the screen would offer
		ResultContainer.mOrigPoint = null;
		ResultContainer.mDecsPoint = null;
		ResultContainer.citybus_buschange_orig = null;
		ResultContainer.citybus_buschange_desc = null;
		return Robolectric.buildActivity(CityBusSearchActivity.class).setup().get();
	}

	@Test
	public void busTransferInItsThreeOrderingsAndOnePlansDetail() throws Exception {
		CityBusSearchActivity c = cityBus();
		((TextView) c.findViewById(R.id.et_orig_keyword)).setText("天安门广场");
		((TextView) c.findViewById(R.id.et_desc_keyword)).setText("海淀公园");
		press(c.findViewById(R.id.btn_buschange));
		// the server's places for each end: the user takes the first, its details are fetched
		pickFirstPlace("天安门广场");
		pickFirstPlace("海淀公园");
		// then the transfer search; the tabs open on "fewest changes"
		BusSearchActivity tabs = Robolectric.buildActivity(BusSearchActivity.class,
				awaitNext(c, BusSearchActivity.class)).setup().get();
		assertEquals("天安门广场", ResultContainer.citybus_buschange_orig.getName());
		assertEquals("海淀公园", ResultContainer.citybus_buschange_desc.getName());

		// each tab's ordering: the first comes with the search, the others are asked for in turn
		BusChangeActivity fewest = (BusChangeActivity) tabs.getLocalActivityManager().getCurrentActivity();
		assertEquals(1, ((ListView) fewest.findViewById(R.id.lv_bus_change_list)).getAdapter().getCount());
		tabs.getTabHost().setCurrentTab(1);
		BusChangeActivity fastest = (BusChangeActivity) tabs.getLocalActivityManager().getCurrentActivity();
		ListView fast = (ListView) fastest.findViewById(R.id.lv_bus_change_list);
		// its own request's answer (until it comes the tab shows the fewest-changes list)
		for (int i = 0; i < 150 && ResultContainer.busChange_info_fastarrive == null; i++) {
			sleep(20);
		}
		sleep(20);
		assertEquals(1, fast.getAdapter().getCount());
		assertNotNull(ResultContainer.busChange_info_fastarrive);
		tabs.getTabHost().setCurrentTab(2);
		BusChangeActivity walk = (BusChangeActivity) tabs.getLocalActivityManager().getCurrentActivity();
		ListView least = (ListView) walk.findViewById(R.id.lv_bus_change_list);
		for (int i = 0; i < 150 && ResultContainer.busChange_info_lessfoot == null; i++) {
			sleep(20);
		}
		sleep(20);
		assertEquals(1, least.getAdapter().getCount());
		assertNotNull(ResultContainer.busChange_info_lessfoot);
		TextView plan = (TextView) least.getAdapter().getView(0, null, least).findViewById(R.id.text1);
		assertTrue(plan.getText().toString(), plan.getText().toString().contains("1路"));

		// one plan's detail: its steps from the server
		pressRow(least, null, 0);
		BusChangeDetailActivity d = Robolectric.buildActivity(BusChangeDetailActivity.class,
				awaitNext(walk, BusChangeDetailActivity.class)).setup().get();
		assertEquals(96, ResultContainer.busChange_itemInfo_from_where);
		ListView steps = (ListView) d.findViewById(R.id.ll_bus_change_detail);
		// walk to the stop nearest the origin, ride line 1, get off near the destination, walk
		assertEquals(4, steps.getAdapter().getCount());
		assertEquals("1. 步行至前门公交站", steps.getAdapter().getItem(0).toString());
		assertTrue(steps.getAdapter().getItem(1).toString().contains("1路"));
		assertEquals("3. 坐2站,至北京西站", steps.getAdapter().getItem(2).toString());
	}

	@Test
	public void busLineSearchOpensTheLinesStops() throws Exception {
		CityBusSearchActivity c = cityBus();
		((TextView) c.findViewById(R.id.et_busline_keyword)).setText("前门");
		press(c.findViewById(R.id.btn_busline_search));
		SearchResultNetActivity r = Robolectric.buildActivity(SearchResultNetActivity.class,
				awaitNext(c, SearchResultNetActivity.class)).setup().get();
		ListView lines = (ListView) r.findViewById(R.id.lv_favorite_manager_list);
		assertEquals(1, lines.getAdapter().getCount());
		pressRow(lines, null, 0);
		BusLineActivity tabs = Robolectric.buildActivity(BusLineActivity.class,
				awaitNext(r, BusLineActivity.class)).setup().get();
		Activity line = tabs.getLocalActivityManager().getCurrentActivity();
		String name = ((TextView) line.findViewById(R.id.tv_detail_name)).getText().toString();
		assertTrue(name, name.startsWith("1路"));
		String stops = ((TextView) line.findViewById(R.id.tv_detail_introduction)).getText().toString();
		assertTrue(stops, stops.contains("前门公交站") && stops.contains("朝阳公园"));
	}
}
