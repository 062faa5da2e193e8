package com.ellaza.android.trybuynavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.RouteResultEx;
import com.ellaza.android.TMCDataObject;
import com.ellaza.android.trybuynavi.datamanage.DataScreensTest;
import com.ellaza.stubs.server.StandInServer;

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
		// the engine keeps its route's points, via points too, after the route is dropped
		while (jni().getDestinationNum() > 2)
			jni().removeRouteViapoint(0);
		jni().setRotate(0);
		ResultContainer.mapRotate = 0;
		// 实景 off, as the program starts (a flag of its own, kept from the last test that pressed 实景)
		ResultContainer.bCameraNavi = false;
		// the GPS is one object too: it listens to the last test's location service until destroyed
		com.ellaza.android.gps.GpsManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
		// the map centres on the car at the first fix of the run (a flag of its class)
		org.robolectric.util.ReflectionHelpers.setStaticField(MMapActivity.class, "bGPSConnected", false);
	}

	/** The map started with a route (action 1) to a place north-east of the centre, named dest. */
	private static MMapActivity routeToDest() {
		POIObject dest = new POIObject();
		dest.setName("dest");
		dest.setLon(11645000);
		dest.setLat(3993000);
		ResultContainer.mPOIObject = dest;
		return start(1);
	}

	static MMapActivity start(int action) {
		return startController(action).get();
	}

	static org.robolectric.android.controller.ActivityController<MMapActivity> startController(int action) {
		// What DisclaimerActivity sets up behind the licence check: the screen size, the map
		// buffer handed to the engine, the running flag.
		ResultContainer.bNaviRunning = true;
		ResultContainer.SCREEN_WIDTH = 320;
		ResultContainer.SCREEN_HEIGHT = 480;
		ResultContainer.mMapImageRGB = new int[320 * 480];
		jni().initMap(ResultContainer.mMapImageRGB, 320, 480);
		Intent intent = new Intent();
		intent.putExtra("ACTION_FLAG", action);
		org.robolectric.android.controller.ActivityController<MMapActivity> a = Robolectric.buildActivity(MMapActivity.class, intent).setup();
		idle(300);
		return a;
	}

	/** Presses the view as a user can: only if it is shown. */
	static void press(View v) {
		assertTrue(v.isShown());
		v.performClick();
	}

	/** Presses the row at that position of a list (or grid) that is shown. */
	static void pressRow(android.widget.AdapterView<?> list, View row, int position) {
		assertTrue(list.isShown());
		list.performItemClick(row, position, position);
	}

	/** Whether the last screen started is of that class (Robolectric keeps one list of started screens for the app). */
	static boolean startedLast(Activity a, Class<?> cls) {
		Intent next = shadowOf(a).peekNextStartedActivity();
		return next != null && next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName());
	}

	/** The row at that position as the list shows it, once laid out. */
	static View shownRow(android.widget.AdapterView<?> list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void zoomButtonsChangeTheMap() {
		// The animated zoom ends in MapView.onDraw, and Robolectric draws no frames.
		NaviSwitch.isAnimationZoom = false;
		Configs.SETTINGS_MAPTYPE = 1;
		MMapActivity a = start(0);
		int level = jni().getZoomLevel();
		press(a.findViewById(R.id.btn_zoomin));
		idle(100);
		assertEquals(level - 1, jni().getZoomLevel());
		press(a.findViewById(R.id.btn_zoomout));
		idle(100);
		press(a.findViewById(R.id.btn_zoomout));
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
			press(a.findViewById(ids[i]));
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// The route manager needs a route: without one its button is gone, not to be pressed.
		MMapActivity a = start(0);
		assertFalse(a.findViewById(R.id.btn_map_route).isShown());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void routeToADestinationThenSimulatedNavigation() {
		Configs.SETTINGS_MAPTYPE = 1;
		MMapActivity a = routeToDest();
		assertNotNull(jni().getCurrentRoute());
		press(a.findViewById(R.id.btn_map_route));
		assertEquals(RouteManagerExActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// The route manager's "simulate" comes back with action 6.
		a = start(6);
		idle(2000);
		int travelled = jni().stepRealTimeNavi().distance;
		assertTrue(travelled > 0);
		// During simulation the search button pauses it.
		press(a.findViewById(R.id.btn_map_search));
		idle(300);
		travelled = jni().stepRealTimeNavi().distance;
		idle(2000);
		assertEquals(travelled, jni().stepRealTimeNavi().distance);
		// ... and the function button ends it.
		press(a.findViewById(R.id.btn_map_function));
		idle(300);
		assertNull(jni().stepSimulationNavi());
	}

	/**
	 * 路口放大图 on, a route simulated from the route manager: the current road's name shows
	 * in its row, and the junction view (its close button) only once the car nears the next turn.
	 * A finger on its 关闭 closes it, in portrait and in landscape.
	 */
	@Test
	public void theJunctionViewShowsNearTheNextTurnInASimulation() {
		Configs.SETTINGS_MAPTYPE = 1;
		Configs.SETTINGS_SHOW_EXPANDVIEW = 0;
		ResultContainer.bLockMap = true;
		// the engine as the program starts it (earlier maps of this run leave it as they left it)
		org.robolectric.util.ReflectionHelpers.setStaticField(MapbarJNI.class, "m_jni", null);
		MMapActivity a = routeToDest();
		press(a.findViewById(R.id.btn_map_route));
		RouteManagerExActivity manager = Robolectric
				.buildActivity(RouteManagerExActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertTrue(manager.findViewById(R.id.btn_routeinfo_simnavi_ex).isShown());
		manager.findViewById(R.id.btn_routeinfo_simnavi_ex).performClick();
		a = Robolectric.buildActivity(MMapActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
		idle(300);
		TextView road = (TextView) a.findViewById(R.id.btn_navi_currentroad);
		assertTrue(road.isShown());
		assertTrue(road.getText().length() > 0);
		View junction = a.findViewById(R.id.btn_close_expandview);
		assertFalse(junction.isShown());
		for (int i = 0; i < 600 && !junction.isShown(); i++)
			idle(100);
		assertTrue(junction.isShown());
		int toTurn = jni().stepRealTimeNavi().turnInfos.distanceRemain;
		assertTrue(String.valueOf(toTurn), toTurn <= 300);
		com.ellaza.android.trybuynavi.map.MapBottomMenuTest.pressWhereItShows(a, R.id.btn_close_expandview);
		assertFalse(junction.isShown());
		RuntimeEnvironment.setQualifiers("+land");
		a = start(6);
		junction = a.findViewById(R.id.btn_close_expandview);
		for (int i = 0; i < 600 && !junction.isShown(); i++)
			idle(100);
		com.ellaza.android.trybuynavi.map.MapBottomMenuTest.pressWhereItShows(a, R.id.btn_close_expandview);
		assertFalse(junction.isShown());
	}

	/**
	 * 功能 → 实景图附近 (the map paused behind): the type button offers the engine's nearby
	 * types; then a fix in 北京 comes, the compass (the sensor shadow) faces south, and the places
	 * that way show: two rows and 更多; the first row opens its detail page.
	 */
	@Test
	public void realityNearbyListsThePlacesFaced() {
		com.ellaza.android.GpsInfo.mConnected = false; // no fix yet in this run
		com.ellaza.android.GpsInfo.bCellConnected = false;
		android.hardware.SensorManager sensors = (android.hardware.SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.SENSOR_SERVICE);
		android.hardware.Sensor compass = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(compass);
		org.robolectric.android.controller.ActivityController<MMapActivity> map = startController(0);
		MMapActivity a = map.get();
		press(a.findViewById(R.id.btn_map_function));
		map.pause().stop(); // the function screen comes over it
		SoftFunctionActivity functions = Robolectric
				.buildActivity(SoftFunctionActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView items = (ListView) functions.findViewById(R.id.lv_function_list);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			View item = items.getAdapter().getView(i, null, items);
			if (DataScreensTest.words(item).contains("实景图附近"))
				pressRow(items, item, i);
		}
		org.robolectric.android.controller.ActivityController<MRealityActivity> scanner = Robolectric
				.buildActivity(MRealityActivity.class, shadowOf(functions).getNextStartedActivity()).setup();
		MRealityActivity reality = scanner.get();
		TextView none = (TextView) reality.findViewById(R.id.tv_scanner_noresult);
		assertTrue(none.isShown());
		assertEquals(reality.getString(R.string.view_text_noresult), none.getText().toString());

		View type = reality.findViewById(R.id.btn_scanner_type);
		assertTrue(type.isShown());
		type.performClick();
		android.app.Dialog types = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ListView typeList = (ListView) types.findViewById(R.id.dialog_list);
		assertEquals(9, typeList.getAdapter().getCount()); // 全部类型 and the engine's eight
		assertEquals("加油站", typeList.getAdapter().getItem(3).toString());
		assertTrue(types.findViewById(R.id.button2).isShown());
		types.findViewById(R.id.button2).performClick(); // 取消

		MapStand.gpsFix(39.9050, 116.3975);
		shadowOf(sensors).sendSensorEventToListeners(
				org.robolectric.shadows.SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[] { 180, 0, 0 }).build());
		ListView list = (ListView) reality.findViewById(R.id.lv_scanner_result_list);
		// the screen reads the position every 2 s (its own thread, real time)
		for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 3); i++)
			RouteBusOldTest.sleep(100);
		assertTrue(list.isShown());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("1.天安门广场", row(list, 0));
		assertEquals("2.前门公交站", row(list, 1));
		assertEquals(reality.getString(R.string.view_text_moreresult), row(list, 2));
		pressRow(list, list.getAdapter().getView(0, null, list), 0);
		DetailAddressActivity detail = Robolectric.buildActivity(DetailAddressActivity.class,
				shadowOf(reality).getNextStartedActivity()).setup().get();
		assertEquals("天安门广场", ((TextView) detail.findViewById(R.id.tv_detail_name)).getText().toString());
		// the screen has finished; destroyed, it stops reading the position
		assertTrue(reality.isFinishing());
		scanner.pause().stop().destroy();
	}

	private static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text1)).getText().toString();
	}

	/** "Route here" from the map's options: the route shows and its destination is in the history list. */
	@Test
	public void routeHereLandsInTheDestinationHistory() {
		Configs.SETTINGS_MAPTYPE = 1;
		Configs.SETTINGS_ROUTE_DEFAULT = 1; // no route-rule question
		ResultContainer.bLockMap = true;
		MMapActivity a = start(0);
		MapStand.gpsFix(39.9, 116.35);
		idle(300);
		// the first drag unlocks the map from the car and shows the options for the place under the cursor
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0);
		a.move(down, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 110, 200, 0));
		a.move(down, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 60, 200, 0));
		idle(100);
		a.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 60, 200, 0));
		idle(300);
		Point picked = jni().getCursorPoint();
		GridView options = (GridView) a.findViewById(R.id.gv_manager_list); // its first: set as destination
		pressRow(options, options.getAdapter().getView(0, null, options), 0);
		idle(300);
		RouteResultEx route = jni().getCurrentRoute();
		assertEquals(picked.x, route.endPos.getLon());
		assertEquals(picked.y, route.endPos.getLat());
		// the pending "set as destination" is done with
		assertEquals(-1, ResultContainer.tmpPoiAction);
		String dest = ResultContainer.mDecsPoint.getName();

		// the function area's destination history
		press(a.findViewById(R.id.btn_map_function));
		SoftFunctionActivity functions = Robolectric
				.buildActivity(SoftFunctionActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView items = (ListView) functions.findViewById(R.id.lv_function_list);
		pressRow(items, items.getAdapter().getView(1, null, items), 1); // destination history
		MyHistoryDestActivity history = Robolectric
				.buildActivity(MyHistoryDestActivity.class, shadowOf(functions).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) history.findViewById(R.id.lv_favorite_manager_list);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("1." + dest, ((TextView) row.findViewById(R.id.text1)).getText().toString());
	}

	/**
	 * The map kept in 3D (map type 0): its pad turns the map under a finger: 右旋 held
	 * turns it until let go, a tap on 旋转 keeps it turning and a second tap stops it; the compass
	 * leaves 3D, and comes back to it.
	 */
	@Test
	public void threeDMapTurnedWithItsPad() {
		Configs.SETTINGS_MAPTYPE = 0;
		ResultContainer.bLockMap = false;
		MMapActivity a = start(0);
		View pad = a.findViewById(R.id.layer_3d_ctl);
		assertEquals(View.VISIBLE, pad.getVisibility());
		// a finger held on the right arrow's middle for 250 ms, given to the screen
		View right = a.findViewById(R.id.icon_3d_right);
		assertTrue(right.isShown());
		int[] at = new int[2];
		right.getLocationInWindow(at);
		float x = at[0] + right.getWidth() / 2f, y = at[1] + right.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(250);
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y, 0));
		int turned = jni().getRotate();
		assertTrue(turned > 0);
		idle(300);
		assertEquals(turned, jni().getRotate());
		com.ellaza.android.trybuynavi.map.MapBottomMenuTest.pressWhereItShows(a, R.id.icon_3d_center);
		idle(300);
		assertTrue(turned != jni().getRotate());
		com.ellaza.android.trybuynavi.map.MapBottomMenuTest.pressWhereItShows(a, R.id.icon_3d_center);
		turned = jni().getRotate();
		idle(300);
		assertEquals(turned, jni().getRotate());

		// the compass: 2D north up (without the pad), 2D heading up, then 3D again
		View compass = a.findViewById(R.id.btn_navi_north_icon);
		press(compass);
		assertEquals(2, Configs.SETTINGS_MAPTYPE);
		assertEquals(View.GONE, pad.getVisibility());
		assertEquals(0, jni().getRotate());
		press(compass);
		assertEquals(1, Configs.SETTINGS_MAPTYPE);
		press(compass);
		assertEquals(0, Configs.SETTINGS_MAPTYPE);
		idle(300);
	}

	/**
	 * Traffic switched on from the map; a city's traffic opened and searched on the traffic screen's tabs
	 * (started as TMCManagerActivity starts them); the event picked is shown on the map.
	 */
	@Test
	public void trafficEventSearchedAndShownOnTheMap() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			ResultContainer.alertNet = true;
			MMapActivity a = start(0);
			// the traffic button: the network notice, then traffic is on
			press(a.findViewById(R.id.btn_map_tmc_manager));
			press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
			idle(100);
			assertTrue(TMCSettingActivity.isTmcOpen(a));

			// the city tab: Beijing's traffic opened, its events fetched
			TMCCityActivity city = Robolectric.buildActivity(TMCCityActivity.class).setup().get();
			ListView cities = (ListView) city.findViewById(R.id.lv_favorite_manager_list);
			press(shownRow(cities, 0).findViewById(R.id.btn_open));
			press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
			MapStand.requestsAnswered();

			// the search tab: the events whose road or text holds 长安街
			TMCSearchActivity search = Robolectric.buildActivity(TMCSearchActivity.class).setup().get();
			EditText key = (EditText) search.findViewById(R.id.et_online_msearch_keyword_text);
			shadowOf(search).setCurrentFocus(key);
			key.setText("长安街");
			press(search.findViewById(R.id.btn_online_msearch_keyword_go));
			idle(100);
			ListView found = (ListView) search.findViewById(R.id.lv_online_msearch_list);
			assertEquals(2, found.getAdapter().getCount());
			assertEquals("长安街 天安门广场附近", name(found, 0));
			assertEquals("东长安街 长安街停车场至北京饭店", name(found, 1));

			// the second one on the map
			Point at = ((TMCDataObject) found.getAdapter().getItem(1)).mCtrPoint;
			pressRow(found, found.getAdapter().getView(1, null, found), 1);
			Robolectric.buildActivity(MMapActivity.class, shadowOf(search).getNextStartedActivity()).setup();
			idle(300);
			assertEquals(at.toString(), jni().getCursorPoint().toString());
		} finally {
			server.stop();
		}
	}

	private static String name(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.locMeg_name)).getText().toString();
	}

	@Test
	public void backAsksBeforeLeaving() {
		MMapActivity a = start(0);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(a.getString(R.string.dialog_message26),
				shadowOf(dialog).getMessage().toString());
		assertFalse(a.isFinishing());
		press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		idle(100);
		assertTrue(a.isFinishing());
	}

	/**
	 * 回家 and 去公司 (voice commands 7 and 8) heard with no useful address saved: the map asks for
	 * one to be set. Heard as the speech engine reports them (the stand-in engine understands nothing).
	 */
	@Test
	public void goingHomeByVoiceWithNoUsefulAddressAsksToSetOne() {
		jni().clearUseFulAddrAllItems();
		MMapActivity a = start(0);
		for (int command : new int[] { 7, 8 }) {
			org.robolectric.shadows.ShadowToast.reset();
			com.ellaza.android.aitalk.MAitalkResult heard = new com.ellaza.android.aitalk.MAitalkResult(0, 0, 0);
			heard.AddSlot(0, new int[] { command }, new String[] { command == 7 ? "回家" : "去公司" });
			a.onResult(heard);
			assertEquals(a.getString(R.string.toast_text_setaddress), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		}
	}

	/**
	 * Another app asks to show two places in Bangkok (method 2000), in no country the map has: the
	 * map says their map data is not available and lists them.
	 */
	@Test
	public void anOutsideRequestForPlacesInNoCountryOfTheMapListsThem() {
		Configs.outCallStartpoi = null;
		android.net.Uri link = android.net.Uri.parse("trybuynavi://navi?method=2000&end=100.4913,13.7500,大皇宫;100.5418,13.7305,卢比尼公园");
		Robolectric.buildActivity(DisclaimerActivity.class, new Intent(Intent.ACTION_VIEW, link)).create();
		org.robolectric.shadows.ShadowToast.reset();
		// the map as DisclaimerActivity starts it once the licence has passed: ACTION_FLAG the link's method
		MMapActivity map = start(2000);
		assertEquals(String.format(map.getString(R.string.toast_text_country_notavailable), ""),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(startedLast(map, SearchResultNetActivity.class));
		SearchResultNetActivity list = Robolectric
				.buildActivity(SearchResultNetActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.lv_favorite_manager_list);
		assertEquals("1.大皇宫", ((TextView) shownRow(rows, 0).findViewById(R.id.text1)).getText().toString());
		assertEquals("2.卢比尼公园", ((TextView) shownRow(rows, 1).findViewById(R.id.text1)).getText().toString());
	}

	/** Cancel on the leaving question closes it and stays; back asks again. */
	@Test
	public void backAsksAgainAfterCancel() {
		MMapActivity a = start(0);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		press(first.getButton(DialogInterface.BUTTON_NEGATIVE));
		idle(100);
		assertFalse(first.isShowing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(second != first && second.isShowing());
		assertFalse(a.isFinishing());
	}

	/**
	 * Runs the main looper in 20 ms frames until done, within 10 s: the map's animated move posts its
	 * next frame for the same moment, so idle() would never end while it runs.
	 */
	private static void frames(java.util.function.BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			for (int n = 0; n < 20 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() != 0
					&& shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() <= android.os.SystemClock.uptimeMillis(); n++)
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** A long press on the unlocked map: the map moves until the place pressed is under the cursor, and its options show again. */
	@Test
	public void longPressBringsThePlaceUnderTheCursor() {
		Configs.SETTINGS_MAPTYPE = 1;
		ResultContainer.bLockMap = false;
		MMapActivity a = start(0);
		Point pressed = jni().toMapPoint(100, 200 - Configs.HEIGHT_STATEBAR_TITLEBAR);
		longPress(a, 100, 200);
		View options = a.findViewById(R.id.ll_map_operation);
		frames(() -> within(10, pressed, jni().getCursorPoint()) && options.getVisibility() == View.VISIBLE);
		assertTrue(pressed + " " + jni().getCursorPoint(), within(10, pressed, jni().getCursorPoint()));
		assertEquals(View.VISIBLE, options.getVisibility());
	}

	/** Within that many map units (about a metre each): what the cursor's round trip through the screen leaves. */
	private static boolean within(int units, Point a, Point b) {
		return Math.abs(a.x - b.x) <= units && Math.abs(a.y - b.y) <= units;
	}

	/**
	 * 功能 -> 系统设置 on a 3D day map: 地图显示 picked as 正北朝上 and 昼夜模式 as 夜间; the map started
	 * again shows the north-up compass without the 3D pad, and is drawn in other (night) colours.
	 */
	@Test
	public void settingsPickedAreWhatTheMapShows() {
		Configs.SETTINGS_MAPTYPE = 0;
		Configs.SETTINGS_DAYTYPE = 0;
		MMapActivity a = start(0);
		int day = ResultContainer.mMapImageRGB[0];
		press(a.findViewById(R.id.btn_map_function));
		SoftFunctionActivity functions = Robolectric
				.buildActivity(SoftFunctionActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView items = (ListView) functions.findViewById(R.id.lv_function_list);
		java.util.Set<Integer> icons = new java.util.HashSet<Integer>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			View item = items.getAdapter().getView(i, null, items);
			icons.add(shadowOf(((android.widget.ImageView) item.findViewById(R.id.fc_icon1)).getDrawable()).getCreatedFromResId());
			if (DataScreensTest.words(item).contains("系统设置"))
				pressRow(items, item, i);
		}
		// Each row bears its own icon
		assertEquals(items.getAdapter().getCount(), icons.size());
		ViewActivity settings = Robolectric
				.buildActivity(ViewActivity.class, shadowOf(functions).getNextStartedActivity()).setup().get();
		pick(settings, "地图显示", "正北朝上");
		pick(settings, "昼夜模式", "夜间");

		a = start(0);
		android.widget.ImageView compass = (android.widget.ImageView) a.findViewById(R.id.btn_navi_north_icon);
		assertEquals(R.drawable.me_compass, shadowOf(compass.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, a.findViewById(R.id.layer_3d_ctl).getVisibility());
		assertTrue(day != ResultContainer.mMapImageRGB[0]);
	}

	/** On the settings page, the setting's row -> its option in the list shown -> OK; the row then shows it. */
	private static void pick(ViewActivity settings, String setting, String option) {
		ListView rows = (ListView) settings.findViewById(R.id.lv_settings_list);
		int at = 0;
		while (!setting.equals(((TextView) rows.getAdapter().getView(at, null, rows).findViewById(R.id.text1)).getText().toString()))
			at++;
		rows.setSelection(at); // scrolled to, as a user does
		View row = shownRow(rows, at);
		press(((android.view.ViewGroup) row).getChildAt(0)); // the row's button
		AlertDialog choose = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ListView options = (ListView) shadowOf(choose).getView();
		for (int i = 0; i < options.getAdapter().getCount(); i++)
			if (options.getAdapter().getItem(i).toString().trim().equals(option))
				options.setItemChecked(i, true);
		press(choose.getButton(AlertDialog.BUTTON_POSITIVE));
		idle(100);
		assertEquals(option, ((TextView) row.findViewById(R.id.text2)).getText().toString());
	}

	/**
	 * A route, 3 GPS fixes along it, then fixes 3 km north of it: a new route is drawn from where the
	 * car is, under it on the map.
	 */
	@Test
	public void aFixOffTheRouteGetsANewRoute() {
		Configs.SETTINGS_MAPTYPE = 1;
		ResultContainer.bLockMap = true;
		MMapActivity a = routeToDest();
		press(a.findViewById(R.id.btn_map_view_route)); // the map follows the car
		RouteResultEx route = jni().getCurrentRoute();
		int x0 = route.startPos.getLon(), y0 = route.startPos.getLat();
		Point on = null;
		for (int i = 1; i <= 3; i++) {
			on = new Point(x0 + (11645000 - x0) * i / 5, y0 + (3993000 - y0) * i / 5);
			MapStand.gpsFix(on.y / 1e5, on.x / 1e5);
			idle(1000);
		}
		// the route is drawn under the car, not 300 m north of it
		int routeColour = drawnAt(on);
		assertTrue(routeColour != drawnAt(new Point(on.x, on.y + 300)));
		Point off = new Point(on.x, on.y + 2700);
		for (long end = System.currentTimeMillis() + 10000; drawnAt(off) != routeColour && System.currentTimeMillis() < end;) {
			MapStand.gpsFix(off.y / 1e5, off.x / 1e5);
			idle(1000);
		}
		assertEquals(routeColour, drawnAt(off));
	}

	/** The map's colour at a place, 0 off the screen. */
	private static int drawnAt(Point place) {
		Point p = jni().toImagePoint(place.x, place.y);
		return p.x < 0 || p.y < 0 || p.x >= 320 || p.y >= 480 ? 0 : ResultContainer.mMapImageRGB[p.y * 320 + p.x];
	}

	/**
	 * The map's controls say what they do, in their words and on their faces (placeholders
	 * carrying the word, whose glyphs' edges draw many shades where a plain shape draws one or two);
	 * so do the 3D pad's five, all inside the pad.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void mapControlsShowTheirWords() {
		Configs.SETTINGS_MAPTYPE = 1;
		MMapActivity a = start(0);
		int[] ids = { R.id.btn_map_gps_stateinfo, R.id.btn_navi_north_icon, R.id.btn_zoomin, R.id.btn_navi_ar };
		String[] words = { "GPS状态", "指南针", "放大", "实景" };
		for (int i = 0; i < ids.length; i++) {
			android.widget.ImageView control = (android.widget.ImageView) a.findViewById(ids[i]);
			assertTrue(control.isShown());
			assertEquals(words[i], control.getContentDescription().toString());
			// GPS状态 wears its face as its background, the others as their image
			android.graphics.drawable.Drawable face = i == 0 ? control.getBackground() : control.getDrawable().getCurrent();
			assertTrue(words[i], shades(face) > 40);
		}
		// the 3D pad (a 3D map not locked to the car): its five presses, each whole in the pad, bear their words
		Configs.SETTINGS_MAPTYPE = 0;
		ResultContainer.bLockMap = false;
		a = start(0);
		View pad = a.findViewById(R.id.layer_3d_ctl);
		for (int id : new int[] { R.id.icon_3d_center, R.id.icon_3d_up, R.id.icon_3d_down, R.id.icon_3d_left, R.id.icon_3d_right }) {
			android.widget.ImageView press = (android.widget.ImageView) a.findViewById(id);
			assertTrue(press.isShown());
			assertTrue(press.getTop() >= 0 && press.getBottom() <= pad.getHeight() && press.getLeft() >= 0 && press.getRight() <= pad.getWidth());
			assertTrue(shades(press.getDrawable()) > 40);
		}
	}

	/**
	 * On a 320x480 screen the map's right column takes a finger at each control's middle on
	 * the plain map (实景 and 全览 at its left too), with the place panel, in a simulation and with 实景
	 * on; the top panel's texts show whole and apart, and under 实景 its own texts stand in their place on an opaque ground.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp-mdpi")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aSmallScreensMapControlsTakeTheFingerAndItsTextsShowOnce() {
		Configs.SETTINGS_MAPTYPE = 1;
		ResultContainer.bLockMap = false;
		ResultContainer.bCameraNavi = false;
		MMapActivity a = start(0);
		int[] column = { R.id.btn_map_gps_stateinfo, R.id.btn_navi_north_icon, R.id.btn_map_tmc_manager,
				R.id.btn_map_aitalk, R.id.btn_zoomin, R.id.btn_zoomout };
		takeTheFinger(a, column);
		takeTheFinger(a, R.id.btn_navi_ar, R.id.btn_map_view_route);
		// a long press on the map shows the place panel
		longPress(a, 100, 200);
		View panel = a.findViewById(R.id.ll_map_operation);
		frames(() -> panel.isShown());
		takeTheFinger(a, column);

		ResultContainer.bLockMap = true;
		routeToDest();
		a = start(6);
		View top = a.findViewById(R.id.ll_navi_midle);
		for (int i = 0; i < 50 && !top.isShown(); i++)
			idle(100);
		takeTheFinger(a, column);
		apart(a, R.id.ll_navi_top, R.id.tv_navi_distanceremain, R.id.tv_navi_totaldistance, R.id.tv_navi_retimes,
				R.id.btn_navi_currentroad, R.id.tv_map_gps_statenum);
		// the satellite count's digits stop short of its edge, the screen's: no ink in its last column
		TextView count = (TextView) a.findViewById(R.id.tv_map_gps_statenum);
		android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(count.getWidth(), count.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		count.draw(new android.graphics.Canvas(drawn));
		for (int y = 0; y < drawn.getHeight(); y++)
			assertTrue(android.graphics.Color.red(drawn.getPixel(drawn.getWidth() - 1, y)) > 250);

		com.ellaza.android.trybuynavi.map.MapBottomMenuTest.pressWhereItShows(a, R.id.btn_navi_ar);
		View ar = a.findViewById(R.id.ll_navi_ardis);
		for (int i = 0; i < 50 && !ar.isShown(); i++)
			idle(100);
		takeTheFinger(a, column);
		apart(a, R.id.tv_navi_ardis, R.id.tv_navi_ardistance, R.id.tv_navi_artime, R.id.tv_navi_arroad, R.id.btn_navi_currentroad);
		assertEquals(255, ((android.graphics.drawable.ColorDrawable) ar.getBackground()).getAlpha());
		for (int id : new int[] { R.id.ll_navi_top, R.id.tv_navi_distanceremain, R.id.tv_navi_totaldistance, R.id.tv_navi_retimes })
			assertTrue(shownAt(a, R.id.ll_navi_ardis).contains(shownAt(a, id)));
	}

	/**
	 * On a 320x480 screen a long press shows the place panel over 实景; once 设为起点 is
	 * picked from it with a finger, the panel goes and 实景 takes the finger. The Menu key then hides
	 * the function bar and shows it again.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w320dp-h480dp-mdpi")
	public void slidPanelsGoAndComeBack() {
		Configs.SETTINGS_MAPTYPE = 1;
		ResultContainer.bLockMap = false;
		MMapActivity a = start(0);
		longPress(a, 100, 200);
		View panel = a.findViewById(R.id.ll_map_operation);
		frames(() -> panel.isShown());
		View origin = shownRow((GridView) a.findViewById(R.id.gv_manager_list), 2);
		assertEquals("设为起点", ((TextView) origin.findViewById(R.id.tv_operate)).getText().toString());
		int[] at = new int[2];
		origin.getLocationInWindow(at);
		View screen = a.getWindow().getDecorView();
		long t = android.os.SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + origin.getWidth() / 2f, at[1] + origin.getHeight() / 2f, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + origin.getWidth() / 2f, at[1] + origin.getHeight() / 2f, 0));
		frames(() -> !panel.isShown());
		takeTheFinger(a, R.id.btn_navi_ar);

		View bar = a.findViewById(R.id.ll_map_fun);
		for (boolean shown : new boolean[] { false, true }) {
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			frames(() -> bar.isShown() == shown);
			assertEquals(shown, bar.isShown());
		}
	}

	/** A finger held at that point of the screen past the long-press time, then lifted. */
	private static void longPress(Activity a, int x, int y) {
		long t = android.os.SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		final long up = t + android.view.ViewConfiguration.getLongPressTimeout() + 200;
		frames(() -> android.os.SystemClock.uptimeMillis() >= up);
		a.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger put down at the middle of where each of those views shows reaches it (it shows pressed); the finger then slides away. */
	private static void takeTheFinger(Activity a, int... ids) {
		View screen = a.getWindow().getDecorView();
		for (int id : ids) {
			android.graphics.Rect at = shownAt(a, id);
			long t = android.os.SystemClock.uptimeMillis();
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
			assertTrue(a.getResources().getResourceEntryName(id), a.findViewById(id).isPressed());
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, at.exactCenterX(), at.exactCenterY(), 0));
		}
	}

	/** Those views are shown, each whole within the screen's width, no two on each other. */
	private static void apart(Activity a, int... ids) {
		for (int i = 0; i < ids.length; i++) {
			android.graphics.Rect r = shownAt(a, ids[i]);
			assertTrue(r.left >= 0 && r.right <= a.getWindow().getDecorView().getWidth());
			for (int j = i + 1; j < ids.length; j++)
				assertFalse(a.getResources().getResourceEntryName(ids[i]) + " " + a.getResources().getResourceEntryName(ids[j]),
						android.graphics.Rect.intersects(r, shownAt(a, ids[j])));
		}
	}

	/** Where that view shows in the window. */
	private static android.graphics.Rect shownAt(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.isShown());
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	/** How many colours a drawable draws at its own size. */
	public static int shades(android.graphics.drawable.Drawable d) {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(new android.graphics.Canvas(b));
		java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				colours.add(b.getPixel(x, y));
		return colours.size();
	}

	/**
	 * A route turning right at a via point (north of the start, then east to dest),
	 * simulated: the turn bar draws the AR arrow named right (右转).
	 * With 实景 then on, its arrow draws the same right turn (not 直行).
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void aRightTurnShowsTheRightTurnPicture() {
		Configs.SETTINGS_MAPTYPE = 1;
		routeToDest();
		jni().addRouteViapoint(jni().getCurrentRoute().startPos.getLon(), 3993000, "via");
		jni().startRoute(0, 0);
		// the new route reaches this map; left to the simulation's map, it would show that map's place panel over 实景
		idle(300);
		MMapActivity a = start(6);
		android.widget.ImageView turn = (android.widget.ImageView) a.findViewById(R.id.iv_navi_turntype);
		android.graphics.Bitmap right = com.ellaza.android.framework.navi.NaviEngineTest.drawn(R.drawable.ar_right);
		for (int i = 0; i < 100 && !(turn.isShown() && ((android.graphics.drawable.BitmapDrawable) turn.getDrawable()).getBitmap().sameAs(right)); i++)
			idle(100);
		assertTrue(turn.isShown());
		assertTrue(((android.graphics.drawable.BitmapDrawable) turn.getDrawable()).getBitmap().sameAs(right));

		com.ellaza.android.trybuynavi.map.MapBottomMenuTest.pressWhereItShows(a, R.id.btn_navi_ar);
		View arrow = a.findViewById(R.id.btn_navi_arpic);
		for (int i = 0; i < 50 && !(arrow.isShown() && drawnAs(arrow, right)); i++)
			idle(100);
		assertTrue(arrow.isShown());
		assertTrue(drawnAs(arrow, right));
	}

	/** Whether that view, drawn as it stands, draws just that picture's pixels. */
	private static boolean drawnAs(View v, android.graphics.Bitmap picture) {
		int w = picture.getWidth(), h = picture.getHeight();
		if (v.getWidth() != w || v.getHeight() != h)
			return false;
		android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(drawn));
		int[] seen = new int[w * h], meant = new int[w * h];
		drawn.getPixels(seen, 0, w, 0, 0, w, h);
		picture.getPixels(meant, 0, w, 0, 0, w, h);
		return java.util.Arrays.equals(seen, meant);
	}
}
