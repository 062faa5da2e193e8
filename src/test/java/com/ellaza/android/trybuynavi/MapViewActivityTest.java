package com.ellaza.android.trybuynavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellaza.android.framework.ActionControlDispatcher;
import com.ellaza.android.framework.navi.MNaviController;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MPoiObject;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.mapnavi.MapNaviInputActivity;
import com.ellaza.android.navi.NaviController;
import com.ellaza.android.naviengine.NaviData;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.trybuynavi.ad.view.AdWebView;
import com.ellaza.android.trybuynavi.city.CityActivity;
import com.ellaza.android.trybuynavi.datamanage.DataScreensTest;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.datamanage.view.widget.DataInfoView;
import com.ellaza.android.trybuynavi.datamanage.view.widget.DataOfflinemapView;
import com.ellaza.android.trybuynavi.map.NaviActivityProxy;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.view.hud.CircleProgress;
import com.ellaza.android.trybuynavi.map.view.tmc.CustomTmcView;
import com.ellaza.android.trybuynavi.map.view.tmc.RouteCaluInfo;
import com.ellaza.android.trybuynavi.map.view.tmc.TmcDownloadMgr;
import com.ellaza.android.trybuynavi.option.view.OptionSettingsTest;
import com.ellaza.android.trybuynavi.pnd.view.PayResult;
import com.ellaza.android.trybuynavi.pnd.view.PndViewActivity;
import com.ellaza.android.trybuynavi.route.view.RouteView;
import com.ellaza.android.trybuynavi.search.view.KeywordSearchTest;
import com.ellaza.android.trybuynavi.search.view.widget.SCHConditionView;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardUtil;
import com.ellaza.android.trybuynavi.util.URLConfigs;
import com.ellaza.android.trybuynavi.util.widget.FeatureListView;

import com.ellaza.map.Annotation;
import com.ellaza.mapdal.GpsTracker;
import com.ellaza.map.MapRenderer;
import com.ellaza.navi.NaviSession;
import com.ellaza.navi.TmcSections;
import com.ellaza.stubs.server.StandInServer;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

/** The new generation's launcher: the map screen and the module views that come and go in it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MapViewActivityTest {
	private ActivityController<MapViewActivity> map;
	private StandInServer server;
	private final float simulationSpeed = NaviSession.getInstance().getSimulationSpeed();

	@Before
	public void forgetTheLastScreensArea() throws Exception {
		// FrameHelper keeps the first map screen's common area for the process
		Field parent = FrameHelper.class.getDeclaredField("mLayoutParent");
		parent.setAccessible(true);
		parent.set(null, null);
		// and the engine's controller keeps the earlier maps' NaviManagers as its listeners
		Field engine = MNaviController.class.getDeclaredField("mNaviLogicController");
		engine.setAccessible(true);
		engine.set(null, null);
		// the map's manager lives for the process: the map starts centred on no one
		NaviManager.getNaviManager().reSetCursor();
		// the old screens' engine and country check, left in the process by other tests in this JVM
		GpsManager.mapEngine = null;
		GpsInfo.bInCurrentCountry = true;
		// and the start-up check's outcome (a trial, as the god view's tests start in)
		LicenseCheckResult.checkLicense_complete = false;
		LicenseCheckResult.NaviDataState_TryData = false;
	}

	@Before
	public void forgetTheEarlierTestsMaps() {
		// the map's manager lives for the process and keeps every map's bars as its listeners: the
		// earlier tests' bars would take this test's events (each asking the traffic server for the route)
		for (String listeners : new String[] { "naviViewEventses", "dataChanges" })
			((List<?>) ReflectionHelpers.getField(NaviManager.getNaviManager(), listeners)).clear();
	}

	@After
	public void closeMap() throws Exception {
		// the requests under way answer in this test, not in the next one
		MapStand.requestsAnswered();
		MapStand.routeDropped();
		// the simulation speed the bottom bar sets outlives the screen too
		NaviSession.getInstance().setSimulationSpeed(simulationSpeed);
		System.clearProperty("robolectric.useRealSpinnerSelection");
		if (server != null)
			server.stop();
		if (map != null) {
			map.get().finish();
			map.pause().stop().destroy();
		}
		// the GPS and the framework's dispatcher live for the process; each test has a new application
		GpsManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
		// the map's address look-up runs 0.5 s after the map last moved (MapCursorHelper's reducer, on
		// its own thread) and switches the searches offline (InverseGeocodeHelper): let it land here
		// once the reducer has fired, then give the next test in this JVM the default
		MapStand.addressLookUpLanded();
		SearchManager.OFFLINE = false;
		if (ActionControlDispatcher.getInstance() != null) {
			MapStand.actionsHandled();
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
		return startMap(intent, R.id.btn_install_pnd_open);
	}

	/**
	 * Starts the map, accepts the disclaimer and answers the device guide with that button (0: an
	 * outside entry, which opens its page with neither shown).
	 */
	private MapViewActivity startMap(Intent intent, int guideButton) throws Exception {
		map = Robolectric.buildActivity(MapViewActivity.class, intent).setup();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return MapViewActivity.isMapInitialized;
			}
		});
		MapStand.swipeThroughTheGuide(map.get());
		if (guideButton != 0) {
			click(R.id.btn_ok_dis);
			click(guideButton);
		}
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
		View v = map.get().findViewById(id);
		assertTrue(v.isShown());
		v.performClick();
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

	/**
	 * A closed map screen's bars are let go: the map's manager and the data manager, which outlive
	 * the screen, neither keep them nor call them again.
	 */
	@Test
	public void aClosedMapScreensBarsAreLetGo() throws Exception {
		MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		int dataListeners = DataManager.getOnDataManagerStateListener().length;
		act.finish();
		map.pause().stop().destroy();
		map = null;
		for (String listeners : new String[] { "naviViewEventses", "dataChanges" })
			for (Object l : (List<?>) ReflectionHelpers.getField(NaviManager.getNaviManager(), listeners))
				assertFalse(l + " kept", l instanceof View && ((View) l).getContext() == act);
		// the bottom bar's
		assertEquals(dataListeners - 1, DataManager.getOnDataManagerStateListener().length);
	}

	/**
	 * The map screen closed and the program started again: the new map turned, its compass turns
	 * with it, and the closed screen's compass takes no more of the map's turns.
	 */
	@Test
	public void aClosedMapScreensCompassTakesNoMoreTurnsOfTheMap() throws Exception {
		startMap(new Intent(Intent.ACTION_MAIN));
		View closed = map.get().findViewById(R.id.imbtn_compass);
		MapViewActivity act = restartMap();
		closed.clearAnimation();
		NaviManager.getNaviManager().getNaviMapView().getController().setHeading(45);
		idle();
		assertNotNull(act.findViewById(R.id.imbtn_compass).getAnimation());
		assertNull(closed.getAnimation());
	}

	/** 不同意 on the first start's disclaimer stops the framework and leaves the app. */
	@Test
	public void refusingTheDisclaimerLeaves() throws Exception {
		map = Robolectric.buildActivity(MapViewActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return MapViewActivity.isMapInitialized;
			}
		});
		click(R.id.btn_not_ok_dis);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return map.get().isFinishing();
			}
		});
		assertTrue(map.get().isFinishing());
		assertNull(ActionControlDispatcher.getInstance());
	}

	/** On the first start's disclaimer, 服务条款 shows the terms in its place; 返回 shows it again. */
	@Test
	public void theDisclaimersTermsShowAndGoBack() throws Exception {
		map = Robolectric.buildActivity(MapViewActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return MapViewActivity.isMapInitialized;
			}
		});
		MapStand.swipeThroughTheGuide(map.get());
		View disclaimer = map.get().findViewById(R.id.map_disclaimer);
		assertTrue(map.get().findViewById(R.id.tv_goto_service_view).isShown());
		click(R.id.tv_goto_service_view);
		assertEquals("服务条款", text(R.id.tv_disclaimer_title));
		assertNotNull(DataScreensTest.find(disclaimer, TextView.class, map.get().getString(R.string.option_terms_service)));
		assertFalse(map.get().findViewById(R.id.option_dis_lay).isShown());
		assertTrue(map.get().findViewById(R.id.btn_close_dis).isShown());
		click(R.id.btn_close_dis);
		assertEquals("免责声明", text(R.id.tv_disclaimer_title));
		assertTrue(map.get().findViewById(R.id.option_dis_lay).isShown());
	}

	/** Back on the map, 确定 on 确定要退出导航软件吗？ ends the program: the screen, then the process. */
	@Test
	public void confirmingTheExitEndsTheProcess() throws Exception {
		// the exit stops the card and network watchers, which earlier tests in this JVM registered on their applications
		for (Class<?> watcher : new Class<?>[] { SdcardUtil.class, NetInfoUtil.class }) {
			Field instance = watcher.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// in a kept trial: with none the start asks the trial server, and its failure's alert (重试/退出)
		// can come over the question on a slow machine
		MapStand.trial(30);
		startMap(new Intent(Intent.ACTION_MAIN));
		back();
		// the question comes once the map has handled Back
		until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
				return shown != null && shown.isShowing()
						&& "确定要退出导航软件吗？".equals(String.valueOf(shadowOf(shown).getMessage()));
			}
		});
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出导航软件吗？", shadowOf(question).getMessage().toString());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		KeywordSearchTest.click(question.getButton(AlertDialog.BUTTON_POSITIVE));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowProcess.wasKilled(android.os.Process.myPid());
			}
		});
		assertTrue(map.get().isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** Back on the route page (路线) and on the data page (数据, no trial) returns to the map. */
	@Test
	public void backLeavesTheRouteAndDataPages() throws Exception {
		MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		click(R.id.btn_third);
		assertTrue(page() instanceof RouteView);
		back();
		assertEquals(View.GONE, act.findViewById(R.id.common_area).getVisibility());
		assertSame(NaviManager.getNaviManager().getMapViewEvent(), current());
		click(R.id.btn_fourth);
		assertNotNull(page());
		back();
		assertEquals(View.GONE, act.findViewById(R.id.common_area).getVisibility());
		assertSame(NaviManager.getNaviManager().getMapViewEvent(), current());
	}

	@Test
	public void theOutsideEntryOpensTheMapOnTheRoutePage() throws Exception {
		ActivityController<MapNaviInputActivity> entry = Robolectric.buildActivity(MapNaviInputActivity.class).setup();
		Intent started = shadowOf(entry.get()).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), started.getComponent().getClassName());
		startMap(started, 0);
		assertTrue(page() instanceof RouteView);
		// closing the map closes the entry too
		map.get().finish();
		map.pause().stop().destroy();
		map = null;
		idle();
		assertTrue(entry.get().isFinishing());
	}

	/**
	 * A route taken (模拟导航 saves it), the program left; the next start (no disclaimer,
	 * the trial prompt's 继续试用, then the device guide) asks 上次导航尚未结束，是否继续导航？ and 确定
	 * plans the route to the same end again.
	 */
	@Test
	public void theNextStartOffersToContinueTheLastNavigation() throws Exception {
		// the card's data folder, as the map reads it (kept from the first test in this JVM otherwise)
		Configs.MAPBAR_DATA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mapbar/";
		MapViewActivity act = startWithBeijingDownloaded();
		NaviController engine = routeToAPickedPoint(act);
		String end = engine.getRouteInfo().mRoutePoisInfo.getEndPoi().getName();
		Dialog question = askedToContinueAfterASimulation(engine);
		KeywordSearchTest.click(question.findViewById(R.id.route_dialog_confirm));
		final NaviController next = NaviManager.getNaviManager().getNaviController();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return next.isRouteExist();
			}
		});
		assertTrue(next.isRouteExist());
		assertEquals(end, next.getRouteInfo().mRoutePoisInfo.getEndPoi().getName());
	}

	/**
	 * 模拟导航 takes the route (saved), then the program is left: the process ends with it, so the
	 * next start's engine holds no route (its file stays). That start (no disclaimer, 继续试用, the
	 * guide) asks whether to continue: the question.
	 */
	private Dialog askedToContinueAfterASimulation(NaviController engine) throws Exception {
		click(R.id.btn_second);
		assertTrue(engine.isSimulating());
		engine.stopSimulation();
		engine.removeRouteInfo(false);
		MapViewActivity act = restartMap();
		assertEquals(View.GONE, act.findViewById(R.id.map_disclaimer).getVisibility());
		click(R.id.try_buy_goon);
		click(R.id.btn_install_pnd_open);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.tv_txt1) != null;
			}
		});
		Dialog question = ShadowDialog.getLatestDialog();
		assertEquals("上次导航尚未结束，是否继续导航？", ((TextView) question.findViewById(R.id.tv_txt1)).getText().toString());
		return question;
	}

	/**
	 * 取消 on 上次导航尚未结束，是否继续导航？ forgets the last navigation: the start after
	 * asks nothing.
	 */
	@Test
	public void cancellingTheContinueQuestionForgetsTheLastNavigation() throws Exception {
		// the card's data folder, as the map reads it
		Configs.MAPBAR_DATA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mapbar/";
		MapViewActivity act = startWithBeijingDownloaded();
		NaviController engine = routeToAPickedPoint(act);
		Dialog question = askedToContinueAfterASimulation(engine);
		// 取消 reads on its grey (the colours it shares with the other dialogs' 取消)
		TextView cancel = (TextView) question.findViewById(R.id.route_dialog_cancel);
		assertTrue(OptionSettingsTest.contrast(cancel.getCurrentTextColor(), ((ColorDrawable) cancel.getBackground()).getColor()) >= 3);
		KeywordSearchTest.click(cancel);
		idle();
		assertFalse(question.isShowing());
		restartMap();
		click(R.id.try_buy_goon);
		click(R.id.btn_install_pnd_open);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// no question but the one answered
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertTrue(shown == question || shown.findViewById(R.id.tv_txt1) == null);
		assertFalse(NaviManager.getNaviManager().getNaviController().isRouteExist());
	}

	/**
	 * 确定 on 上次导航尚未结束，是否继续导航？ before the first GPS fix of the start resumes
	 * the navigation, and the fix that comes then guides it (the car's icon, off for the navigation,
	 * was not made yet: that fix threw).
	 */
	@Test
	public void continuingBeforeTheFirstFixIsGuidedByTheFixes() throws Exception {
		Configs.MAPBAR_DATA_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mapbar/";
		NaviController engine = routeToAPickedPoint(startWithBeijingDownloaded());
		MPoiObject end = engine.getRouteInfo().mRoutePoisInfo.getEndPoi();
		int length = (int) engine.getRouteInfo().getDis();
		Dialog question = askedToContinueAfterASimulation(engine);
		final MapViewActivity act = map.get();
		// 确定, a finger at its middle
		View confirm = question.findViewById(R.id.route_dialog_confirm);
		assertTrue(confirm.isShown());
		int[] at = new int[2];
		confirm.getLocationInWindow(at);
		float x = at[0] + confirm.getWidth() / 2f, y = at[1] + confirm.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		question.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		question.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertFalse(question.isShowing());
		// the first fix, a third of the way along: the top bar shows the end two thirds of the route ahead
		double lat0 = 39.9035, lon0 = 116.3975, lat1 = end.getLat() / 100000.0, lon1 = end.getLon() / 100000.0;
		drive(lat0 + (lat1 - lat0) / 3, lon0 + (lon1 - lon0) / 3);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return act.findViewById(R.id.rl_navi_top).isShown() && text(R.id.tv_navi_top_road).length() > 0;
			}
		});
		assertEquals(end.getName(), text(R.id.tv_navi_top_road));
		assertEquals(length * 2 / 3, metres(text(R.id.tv_navi_top_dis)), 10);
	}

	@Test
	public void zoomCompassAndAFixMoveTheMap() throws Exception {
		MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		// The GPS page's button reads GPS, not 我的位置's old word 定位
		assertEquals("GPS", drawnText(act.findViewById(R.id.imbtn_gps)));
		MapController camera = NaviManager.getNaviManager().getNaviMapView().getController();
		float level = camera.getZoomLevel();
		click(R.id.imbtn_zoomup);
		assertEquals(level + 1, camera.getZoomLevel(), 0);
		click(R.id.imbtn_zoomout);
		click(R.id.imbtn_zoomout);
		assertEquals(level - 1, camera.getZoomLevel(), 0);
		// The scale under the zoom buttons reads its number and unit
		String scale = drawnText(act.findViewById(R.id.tv_scale));
		assertTrue(scale, scale.matches("[1-9][0-9]*(米|公里)"));
		// the map turned: the compass puts north up again
		camera.setHeading(45);
		click(R.id.imbtn_compass);
		assertEquals(0, camera.getHeading(), 0);
		// a GPS fix, then "my position": the map centres on it (degrees x 100000)
		MapStand.gpsFix(31.2304, 121.4737);
		idle();
		click(R.id.imbtn_mycar);
		assertEquals(new Point(12147370, 3123040), camera.getWorldCenter());
		// the old screens read the raw fix (the camera tags its photos only with one)
		assertEquals(12147370, GpsInfo.rLongitude);
	}

	/**
	 * A drag takes the map off my position; "my position" then centres on the fix again.
	 * Meanwhile the distance from the fix shows (cursor_distance, MapCursorUIHelper).
	 */
	@Test
	public void myPositionCentresAgainAfterADrag() throws Exception {
		MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		MapController camera = NaviManager.getNaviManager().getNaviMapView().getController();
		MapStand.gpsFix(31.2304, 121.4737);
		idle();
		// pressed where it shows, as a finger does: nothing lies over it (生活服务 did)
		com.ellaza.android.trybuynavi.map.MapBottomMenuTest.pressWhereItShows(act, R.id.imbtn_mycar);
		assertEquals(new Point(12147370, 3123040), camera.getWorldCenter());
		// a finger drags the map 100 pixels to the left
		View mapView = act.findViewById(R.id.navi_mapview);
		assertTrue(mapView.isShown());
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 200, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 150, 200, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 150, 200, 0));
		idle();
		assertTrue(camera.getWorldCenter().x > 12147370);
		assertFalse(NaviManager.getNaviManager().isCursorCener());
		// the distance from the fix shows beside the map's centre
		final View distance = act.findViewById(R.id.cursor_distance);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return drawnText(distance).length() > 0;
			}
		});
		assertTrue(distance.isShown());
		assertTrue(drawnText(distance), drawnText(distance).matches("[0-9.]+k?m"));
		// "my position": the map is centred on the fix again, and the distance goes
		click(R.id.imbtn_mycar);
		assertEquals(new Point(12147370, 3123040), camera.getWorldCenter());
		until(new Callable<Boolean>() {
			public Boolean call() {
				return drawnText(distance).length() == 0;
			}
		});
		assertEquals("", drawnText(distance));
	}

	/**
	 * The HUD's compass rings (CircleProgress, a layout with no background of its own) drawn in
	 * their parent: its two thin rings and the progress ring.
	 */
	@Test
	public void theHudsCompassRingsAreDrawn() {
		Context app = RuntimeEnvironment.getApplication();
		FrameLayout parent = new FrameLayout(app);
		parent.addView(new CircleProgress(app));
		int size = View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.AT_MOST);
		parent.measure(size, size);
		parent.layout(0, 0, parent.getMeasuredWidth(), parent.getMeasuredHeight());
		Canvas canvas = new Canvas(Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888));
		parent.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		assertEquals(3, drawn.getArcPaintHistoryCount());
	}

	/** the last text a view shows ("" for none), as Robolectric's canvas records its drawing */
	private static String drawnText(View v) {
		if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0)
			return "";
		Canvas canvas = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		int texts = drawn.getTextHistoryCount();
		return texts == 0 ? "" : drawn.getDrawnTextEvent(texts - 1).text;
	}

	/**
	 * Answers the city list the screen started last (request code from the screen) with the city
	 * named, as the list's row does.
	 */
	private void chooseCity(String name) throws Exception {
		Intent request = shadowOf(map.get()).peekNextStartedActivityForResult().intent;
		assertEquals(CityActivity.class.getName(), request.getComponent().getClassName());
		ActivityController<CityActivity> cities = Robolectric.buildActivity(CityActivity.class, request).setup();
		ListView list = (ListView) cities.get().findViewById(R.id.city_activity_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				list.setSelection(i); // scrolled to it
				KeywordSearchTest.clickRow(list, i);
			}
		}
		shadowOf(map.get()).receiveResult(request, shadowOf(cities.get()).getResultCode(),
				shadowOf(cities.get()).getResultIntent());
		idle();
	}

	/** the camera's centre is within about 30 km of the degrees given */
	private static void assertCentredNear(double latitude, double longitude) {
		Point c = NaviManager.getNaviManager().getNaviMapView().getController().getWorldCenter();
		assertEquals(longitude, c.x / 100000.0, 0.3);
		assertEquals(latitude, c.y / 100000.0, 0.3);
	}

	/** The tools panel's 城市 takes the map to the city chosen and shows its name. */
	@Test
	public void theToolsPanelsCityMovesTheMap() throws Exception {
		startMap(new Intent(Intent.ACTION_MAIN));
		click(R.id.imbtn_expand);
		click(R.id.ll_city);
		chooseCity("上海市");
		assertEquals("上海市", text(R.id.city_text));
		assertCentredNear(31.2, 121.5);
	}

	/** The settings tab's city (更多 → 设置) takes the map there too and shows the city. */
	@Test
	public void theSettingsCityMovesTheMap() throws Exception {
		startMap(new Intent(Intent.ACTION_MAIN));
		click(R.id.btn_fifth);
		View settings = page().findViewById(R.id.option_main_setting_view);
		KeywordSearchTest.click(settings.findViewById(R.id.system_setting_city_btn));
		chooseCity("上海市");
		assertEquals("上海市", ((TextView) settings.findViewById(R.id.system_setting_city_btn)).getText().toString());
		assertCentredNear(31.2, 121.5);
	}

	@Test
	public void theMapImageOpensAndReturns() throws Exception {
		MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		// the tools panel's screenshot opens the map image page; Back returns to the map
		click(R.id.imbtn_expand);
		click(R.id.imbtn_screenshot);
		View page = page();
		assertEquals("截图", ((TextView) page.findViewById(R.id.text_title)).getText().toString());
		// a second later the map's image is taken (the engine stand-in draws the frame that
		// takes it): shown, with its share button
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotNull(((ImageView) page.findViewById(R.id.cut_image_view)).getDrawable());
		assertEquals(View.VISIBLE, page.findViewById(R.id.cut_image_btn).getVisibility());
		back();
		assertEquals(View.GONE, act.findViewById(R.id.common_area).getVisibility());
		assertSame(NaviManager.getNaviManager().getMapViewEvent(), current());
	}

	/**
	 * Nothing names where the map's activity configurations come from, so its activity
	 * button stays hidden; the 58 button opens the activity page (AdWebView) its code sends; Back
	 * returns to the map.
	 */
	@Test
	public void theActivityButtonStaysHiddenAndThe58ButtonOpensItsPage() throws Exception {
		MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		assertEquals(View.GONE, act.findViewById(R.id.activity_on_map).getVisibility());
		click(R.id.activity_on_map_wuba);
		assertTrue(page() instanceof AdWebView);
		back();
		assertEquals(View.GONE, act.findViewById(R.id.common_area).getVisibility());
		assertSame(NaviManager.getNaviManager().getMapViewEvent(), current());
	}

	/**
	 * In a trial (MapStand.trial), starts the map, switches the god view on (更多 → 设置 → 上帝护航),
	 * back on the map shakes the phone: the god view's page.
	 */
	private View shakeForTheGodView() throws Exception {
		// the god view's Gallery tells its listener of a selection once it has laid the item out, as on
		// a device (Robolectric's own shortcut calls the listener at once, with no item view)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		MapStand.trial(30);
		startMap(new Intent(Intent.ACTION_MAIN));
		click(R.id.btn_fifth);
		KeywordSearchTest.click(page().findViewById(R.id.option_setting_btn));
		KeywordSearchTest.click(page().findViewById(R.id.system_setting_btn_god_please));
		idle();
		back();
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 30 }).build());
		return page();
	}

	/** With the god view on in the settings, a shake opens it over the map; Back returns. */
	@Test
	public void aShakeOpensTheGodViewAndBackReturns() throws Exception {
		View god = shakeForTheGodView();
		MapViewActivity act = map.get();
		assertEquals("一路平安", ((TextView) god.findViewById(R.id.text_title)).getText().toString());
		back();
		assertEquals(View.GONE, act.findViewById(R.id.common_area).getVisibility());
		assertSame(NaviManager.getNaviManager().getMapViewEvent(), current());
	}

	/**
	 * 请神 on the god view returns to the map, shows the god over it (the map's
	 * map_god_view, not the page's) and its picture in a dialog; a tap on the god opens its page again,
	 * whose 隐藏 takes the god off the map.
	 */
	@Test
	public void callingTheGodShowsItOverTheMap() throws Exception {
		View god = shakeForTheGodView();
		MapViewActivity act = map.get();
		ImageView shown = (ImageView) act.findViewById(R.id.map_god_view);
		assertEquals("返回", ((TextView) god.findViewById(R.id.route_btn_left)).getText().toString());
		assertEquals("隐藏", ((TextView) god.findViewById(R.id.route_btn_right)).getText().toString());
		assertFalse(shown.isShown());
		assertEquals("请神", ((TextView) god.findViewById(R.id.btn_god)).getText().toString());
		KeywordSearchTest.click(god.findViewById(R.id.btn_god));
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.guide_item_image));
		// the page gone, the map is the current view again, the god shown over it
		final View area = act.findViewById(R.id.common_area);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return area.getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, area.getVisibility());
		assertSame(NaviManager.getNaviManager().getMapViewEvent(), current());
		assertTrue(shown.isShown());
		assertNotNull(shown.getDrawable());
		// a tap on the god opens its page again; its 隐藏 takes the god off the map and returns to it
		KeywordSearchTest.click(shown);
		KeywordSearchTest.click(page().findViewById(R.id.route_btn_right));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return area.getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, area.getVisibility());
		assertSame(NaviManager.getNaviManager().getMapViewEvent(), current());
		assertEquals(View.GONE, shown.getVisibility());
	}

	/** A long press on the map there picks a place: its bubble; a tap on the bubble opens its details, returned. */
	private View pickAPlace(MapViewActivity act, int x, int y) throws Exception {
		pressAndTap(act, x, y);
		return page();
	}

	/** A long press on the map there, then a tap on the bubble it shows once its address is in. */
	public static void pressAndTap(Activity act, int x, int y) throws Exception {
		View mapView = act.findViewById(R.id.navi_mapview);
		final String loading = act.getString(R.string.map_bubble_loading);
		assertTrue(mapView.isShown());
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// the finger stays down 0.7 s: the map's gesture detector sees a long press too, not a tap
		// (a tap on the map closes the bubble)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y, 0));
		// until the address look-up has answered the bubble says 正在获取地址…
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<String> shown = bubbles();
				return !shown.isEmpty() && !shown.contains(loading);
			}
		});
		mapView.dispatchTouchEvent(MotionEvent.obtain(t + 2000, t + 2000, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t + 2000, t + 2050, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * A GPS fix, a place picked by a long press, its details' "set as destination", the route
	 * page's "compute": the route is on the map.
	 */
	private NaviController routeToAPickedPoint(MapViewActivity act) throws Exception {
		MapStand.gpsFix(39.9035, 116.3975);
		idle();
		KeywordSearchTest.click(pickAPlace(act, 250, 200).findViewById(R.id.ui8_optiondetail_setend));
		final View area = act.findViewById(R.id.common_area);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return area.findViewById(R.id.route_body_compute) != null;
			}
		});
		KeywordSearchTest.click(area.findViewById(R.id.route_body_compute));
		final NaviController engine = NaviManager.getNaviManager().getNaviController();
		// the route's bar (event 1) comes through the dispatcher's thread, after the route
		final View bar = act.findViewById(R.id.navi_top_info);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return engine.isRouteExist() && area.getVisibility() == View.GONE && bar.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(engine.isRouteExist());
		assertEquals(View.VISIBLE, act.findViewById(R.id.navi_top_info).getVisibility());
		return engine;
	}

	/**
	 * A route to a place picked on the map is shown and its drive simulated: the
	 * engine's turn data reaches the map (NaviManager, its NavigationListener) and its top bar, and
	 * the HUD shows the turn to take.
	 */
	@Test
	public void aRouteToAPickedPointIsShownAndSimulated() throws Exception {
		final MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		NaviController engine = routeToAPickedPoint(act);
		// the bottom bar's second button now simulates the drive: two one-second steps along it
		click(R.id.btn_second);
		assertTrue(engine.isSimulating());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		NaviData turn = NaviManager.getNaviManager().getNaviData();
		assertEquals(engine.getRouteInfo().mDis, turn.mTotalDistance, 1);
		assertTrue(turn.mDistanceToEnd > 0 && turn.mDistanceToEnd < turn.mTotalDistance);
		// the top bar shows that turn: its distance and the road after it
		assertEquals(View.VISIBLE, act.findViewById(R.id.rl_navi_top).getVisibility());
		assertEquals(MapNaviUtils.formatKM(turn.mDistanceToNextTurn), text(R.id.tv_navi_top_dis));
		assertEquals(turn.mNextRoadName, text(R.id.tv_navi_top_road));
		// the HUD shows it too (in the menu)
		click(R.id.btn_navi_menu);
		click(R.id.btn_hud);
		assertEquals(View.VISIBLE, act.findViewById(R.id.map_hud).getVisibility());
		assertEquals(turn.mNextRoadName, text(R.id.hud_road));
	}

	/**
	 * In a trial (MapStand.trial) a car route is planned offline from the data on the card.
	 * 数据: the base data (the dialog the page opens with) and 北京 are downloaded, their rows say
	 * 已下载; the next start lets the user onto the map. A shortcut's route to 上海 (not downloaded)
	 * is refused with 请下载离线数据; a place picked in 北京 is routed offline and its simulated drive
	 * reaches the HUD.
	 */
	@Test
	public void aTrialRoutesOfflineWhereItsProvinceIsDownloaded() throws Exception {
		MapViewActivity act = startWithBeijingDownloaded();
		MapStand.gpsFix(39.9035, 116.3975);
		idle();
		ShadowToast.reset();
		map.newIntent(new Intent(act, MapViewActivity.class).setAction(OutCallActivity.ACTION_NAVI_SHORTCUT)
				.putExtra("method", "2005").putExtra("end", "121.49,31.24,外滩"));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("请下载离线数据", ShadowToast.getTextOfLatestToast());
		NaviController engine = NaviManager.getNaviManager().getNaviController();
		assertFalse(engine.isRouteExist());

		// in a trial a route is planned only offline (NaviManager's OnInverseGeocodeSearcherListener)
		engine = routeToAPickedPoint(act);
		click(R.id.btn_second);
		assertTrue(engine.isSimulating());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		NaviData turn = NaviManager.getNaviManager().getNaviData();
		assertTrue(turn.mDistanceToEnd > 0 && turn.mDistanceToEnd < turn.mTotalDistance);
		click(R.id.btn_navi_menu);
		click(R.id.btn_hud);
		assertEquals(View.VISIBLE, act.findViewById(R.id.map_hud).getVisibility());
		assertEquals(turn.mNextRoadName, text(R.id.hud_road));
	}

	/**
	 * In a kept trial (MapStand.trial) with the server stand-in and a card: 数据's base data (the
	 * dialog the page opens with) and 北京 are downloaded, their rows say 已下载; then the next start,
	 * which lets the user onto the map.
	 */
	private MapViewActivity startWithBeijingDownloaded() throws Exception {
		server = StandInServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 65536, 16384, 16384);
		MapStand.trial(30);
		MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		click(R.id.btn_fourth);
		ListView list = (ListView) page().findViewById(R.id.data_offlinemap_mapdownload_listview);
		// the page asks to download the base data: yes; then 北京's row, its page's 下载
		KeywordSearchTest.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		KeywordSearchTest.click(DataScreensTest.row(list, "北京"));
		final View info = dataPage(DataInfoView.class);
		KeywordSearchTest.click(DataScreensTest.find(info, Button.class, "下　载"));
		final BaseDataPackage bj = DataManager.getDataPackagesByName("北京").get(0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return DataManager.getAutoDownPackage().getState() == 4 && bj.getState() == 4;
			}
		});
		KeywordSearchTest.click(DataScreensTest.find(info, Button.class, "返回"));
		list = (ListView) dataPage(DataOfflinemapView.class).findViewById(R.id.data_offlinemap_mapdownload_listview);
		assertEquals("基础数据|已下载", DataScreensTest.rowReads(list, "基础数据|已下载"));
		assertEquals("北京|已下载", DataScreensTest.rowReads(list, "北京|已下载"));

		act = restartMap();
		assertTrue(LicenseCheckResult.NaviDataState_TryData);
		assertEquals(View.GONE, act.findViewById(R.id.common_area).getVisibility());
		return act;
	}

	/**
	 * The card's base map older than the catalogue's (from 2012): the start that finds it
	 * marks the update and the next start's map offers it. 暂不更新 closes the offer; offered again
	 * on the next start, 更新地图数据 opens the data page.
	 */
	@Test
	public void olderBaseDataIsOfferedAnUpdate() throws Exception {
		try {
			View offer = olderBaseDataOffer();
			KeywordSearchTest.click(DataScreensTest.find(offer, Button.class, "暂不更新"));
			idle();
			assertFalse(offer.isShown());
			offer = offeredUpdate(restartMap());
			KeywordSearchTest.click(DataScreensTest.find(offer, Button.class, "更新地图数据"));
			assertNotNull(dataPage(DataOfflinemapView.class));
			assertFalse(offer.isShown());
		} finally {
			// the mark lives for the process: the next tests' maps have no update to offer
			DataManager.setUpdateData(false);
		}
	}

	/** The update offer's 不再提示 ticked and 暂不更新 pressed: the next start offers it no more. */
	@Test
	public void theUpdateOfferTickedNeverToShowStaysAway() throws Exception {
		try {
			View offer = olderBaseDataOffer();
			KeywordSearchTest.click(DataScreensTest.find(offer, CheckBox.class, "不再提示"));
			KeywordSearchTest.click(DataScreensTest.find(offer, Button.class, "暂不更新"));
			idle();
			assertEquals(View.GONE, restartMap().findViewById(R.id.map_data_state_id).getVisibility());
		} finally {
			DataManager.setUpdateData(false);
		}
	}

	/** Beijing downloaded and the card's base map from 2012: the start that finds it marks the update, the next one offers it */
	private View olderBaseDataOffer() throws Exception {
		startWithBeijingDownloaded();
		File base = new File(SdcardExtendUtil.getSdcardPathNoSlash() + "/mapbarnavi/basemap.dat");
		assertTrue(base.setLastModified(new GregorianCalendar(2012, Calendar.JUNE, 15).getTimeInMillis()));
		restartMap();
		return offeredUpdate(restartMap());
	}

	/** The trial prompt's 继续试用 and the device guide answered: the map's data update offer, once shown */
	private View offeredUpdate(MapViewActivity act) throws Exception {
		click(R.id.try_buy_goon);
		click(R.id.btn_install_pnd_open);
		final View offer = act.findViewById(R.id.map_data_state_id);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return offer.isShown();
			}
		});
		assertTrue(offer.isShown());
		return offer;
	}

	/** The data module's page of that class, once shown */
	private View dataPage(final Class<? extends View> cls) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return DataScreensTest.find(map.get().getWindow().getDecorView(), cls, null) != null;
			}
		});
		return DataScreensTest.find(map.get().getWindow().getDecorView(), cls, null);
	}

	/** The program closed and started again, as a new process (no earlier map's bars); its start-up check done. */
	private MapViewActivity restartMap() throws Exception {
		map.get().finish();
		map.pause().stop().destroy();
		MapStand.actionsHandled();
		ActionControlDispatcher.getInstance().exit();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ActionControlDispatcher.getInstance() == null;
			}
		});
		forgetTheLastScreensArea();
		forgetTheEarlierTestsMaps();
		// and the engine's GPS tracker: the new engine hears that fixes come
		ReflectionHelpers.setStaticField(GpsTracker.class, "instance", null);
		LicenseCheckResult.checkLicense_complete = false;
		map = Robolectric.buildActivity(MapViewActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return MapViewActivity.isMapInitialized && LicenseCheckResult.checkLicense_complete;
			}
		});
		return map.get();
	}

	/**
	 * Driving the route, the menu's "avoid jams" plans it again with traffic: the traffic
	 * bar shows beside it.
	 */
	@Test
	public void aTrafficRouteShowsItsTrafficBar() throws Exception {
		final MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		final NaviController engine = routeToAPickedPoint(act);
		server = StandInServer.start();
		click(R.id.btn_third);
		assertEquals(View.GONE, act.findViewById(R.id.left_tmc).getVisibility());
		click(R.id.btn_navi_menu);
		assertTrue(act.findViewById(R.id.ib_invoid_jam).isShown());
		click(R.id.ib_invoid_jam);
		final View bar = act.findViewById(R.id.left_tmc);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return engine.getRouteInfo().isAvoidCongestion() && bar.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(engine.getRouteInfo().isAvoidCongestion());
		assertTrue(engine.isLockMap());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// the route's traffic came from the server: the bar holds the route's sections, to its end
		final CustomTmcView tmc = (CustomTmcView) bar.findViewById(R.id.tmc_progress);
		final Field data = CustomTmcView.class.getDeclaredField("mTmcsection");
		data.setAccessible(true);
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return data.get(tmc) != null;
			}
		});
		TmcSections sections = (TmcSections) data.get(tmc);
		assertTrue(sections.length > 0);
		assertEquals(1f, sections.ends[sections.length - 1], 0f);
	}

	/**
	 * With 360 Mobile Safe on the device offering its cooperation service, the navigation tools'
	 * battery bar asks that service for the battery mode.
	 */
	@Test
	public void theBatteryBarAsksTheSecurityHelperForItsBatteryMode() throws Exception {
		final List<String> asked = new ArrayList<String>();
		Intent helperIntent = new Intent("com.qihoo360.mobilesafe.service.BD_COOPERATION");
		android.content.pm.PackageInfo helperApp = new android.content.pm.PackageInfo();
		helperApp.packageName = "com.qihoo360.mobilesafe";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(helperApp);
		android.content.pm.ResolveInfo helperService = new android.content.pm.ResolveInfo();
		helperService.serviceInfo = new android.content.pm.ServiceInfo();
		helperService.serviceInfo.packageName = helperApp.packageName;
		helperService.serviceInfo.name = "BDCooperationService";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(helperIntent, helperService);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(helperIntent).setPackage(helperApp.packageName),
				new android.content.ComponentName(helperApp.packageName, "BDCooperationService"),
				new com.qihoo360.mobilesafe.service.IBDCooperationService.Stub() {
					{
						attachInterface(this, "com.qihoo360.mobilesafe.service.IBDCooperationService");
					}

					public int[] setBatteryMode(String secret, String[] mode) {
						asked.add(String.join(",", mode));
						return new int[] { 1, 1, 1, 1, 1, 1, 1, 1 };
					}

					public android.os.IBinder asBinder() {
						return this;
					}
				});
		MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		routeToAPickedPoint(act);
		click(R.id.btn_third);
		click(R.id.btn_navi_menu);
		click(R.id.ib_qihu);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("-10,-10,0,-10,-10,-10,0,0"), asked);
	}

	/** The route's traffic asked for, a server answering an error page (status 200): a failure (500) is reported, no crash. */
	@Test
	public void aTrafficAnswerThatIsNoJsonIsReportedAsAFailure() throws Exception {
		com.sun.net.httpserver.HttpServer page = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
		page.createContext("/", ex -> {
			byte[] body = "<html><body>服务器错误</body></html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		page.start();
		System.setProperty(StandInServer.SETTING, "http://127.0.0.1:" + page.getAddress().getPort());
		try {
			NaviApplication app = (NaviApplication) RuntimeEnvironment.getApplication();
			app.setOpenTrafficBlock(true);
			TmcDownloadMgr traffic = new TmcDownloadMgr(app);
			final List<Integer> codes = new ArrayList<Integer>();
			traffic.setTmcLisenter(codes::add);
			RouteCaluInfo route = new RouteCaluInfo();
			route.start = new Point(11639750, 3990870);
			route.end = new Point(11632180, 3989470);
			traffic.updateRouteCaluInfo(route);
			until(() -> codes.contains(500));
			traffic.close();
			assertEquals(Arrays.asList(0, 500), codes);
		} finally {
			System.clearProperty(StandInServer.SETTING);
			page.stop(0);
		}
	}

	/**
	 * A route taken by 开始导航 follows the GPS (fixes a second apart, moving). Fixes along
	 * it move the car, the top bar shows the next road and its distance, and the turn ahead is spoken
	 * (the engine's speaker, whose device is the log); a fix 600 m off the route gets a new route from
	 * there, and a fix at the end arrives.
	 */
	@Test
	public void navigationFollowsTheGps() throws Exception {
		// the engine's GPS tracker lives for the process: an earlier test's fixes left it connected,
		// and the new map's engine would not hear that fixes come
		ReflectionHelpers.setStaticField(GpsTracker.class, "instance", null);
		final MapViewActivity act = startWithBeijingDownloaded();
		final NaviController engine = routeToAPickedPoint(act);
		MPoiObject end = engine.getRouteInfo().mRoutePoisInfo.getEndPoi();
		final int length = (int) engine.getRouteInfo().getDis();
		double lat0 = 39.9035, lon0 = 116.3975, lat1 = end.getLat() / 100000.0, lon1 = end.getLon() / 100000.0;
		click(R.id.btn_third);
		ShadowLog.clear();
		// a third of the way along: the car is there, the end is two thirds of the route ahead
		final double lat = lat0 + (lat1 - lat0) / 3, lon = lon0 + (lon1 - lon0) / 3;
		drive(lat, lon);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return act.findViewById(R.id.rl_navi_top).isShown() && text(R.id.tv_navi_top_road).length() > 0
						&& !ShadowLog.getLogsForTag("NaviSpeaker").isEmpty();
			}
		});
		assertEquals(lon, engine.getCarPoint().x / 100000.0, 0.00002);
		assertEquals(lat, engine.getCarPoint().y / 100000.0, 0.00002);
		assertEquals(end.getName(), text(R.id.tv_navi_top_road));
		assertEquals(length * 2 / 3, metres(text(R.id.tv_navi_top_dis)), 10);
		assertTrue(ShadowLog.getLogsForTag("NaviSpeaker").get(0).msg.matches("前方\\d+m到达目的地"));

		// 600 m aside from the route's middle: a new route from there, whose distance the next fix shows
		double dx = (lon1 - lon0) * Math.cos(Math.toRadians(lat0)), dy = lat1 - lat0, off = 600 / 111320.0 / Math.hypot(dx, dy);
		double latOff = (lat0 + lat1) / 2 + dx * off, lonOff = (lon0 + lon1) / 2 - dy * off / Math.cos(Math.toRadians(lat0));
		float[] ahead = new float[1];
		Location.distanceBetween(latOff, lonOff, lat1, lon1, ahead);
		final int far = Math.round(ahead[0]);
		drive(latOff, lonOff);
		drive(latOff, lonOff);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return metres(text(R.id.tv_navi_top_dis)) > length;
			}
		});
		assertEquals(far, metres(text(R.id.tv_navi_top_dis)), 15);

		// the end: arrived, guidance over
		drive(lat1, lon1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !act.findViewById(R.id.rl_navi_top).isShown();
			}
		});
		assertFalse(act.findViewById(R.id.rl_navi_top).isShown());
		assertFalse(engine.isRouteExist());
	}

	/**
	 * Back during navigation (开始导航, the car on the route) asks 确定要结束导航吗？ (the
	 * place's and the route's pages, closed on the way there, take Back no more); 确定 ends it.
	 * The turn bar shown while navigating goes with it.
	 */
	@Test
	public void backDuringNavigationAsksToEndIt() throws Exception {
		ReflectionHelpers.setStaticField(GpsTracker.class, "instance", null);
		final MapViewActivity act = startWithBeijingDownloaded();
		final NaviController engine = routeToAPickedPoint(act);
		click(R.id.btn_third);
		drive(39.9035, 116.3975);
		final View turn = act.findViewById(R.id.rl_navi_top);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return turn.isShown();
			}
		});
		assertTrue(turn.isShown());
		back();
		until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
				return question != null && question.isShowing() && "确定要结束导航吗？".equals(String.valueOf(shadowOf(question).getMessage()));
			}
		});
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要结束导航吗？", shadowOf(question).getMessage().toString());
		KeywordSearchTest.click(question.getButton(AlertDialog.BUTTON_POSITIVE));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !engine.isRouteExist() && !act.findViewById(R.id.ll_navi_bottom_title).isShown() && !turn.isShown();
			}
		});
		assertFalse(engine.isRouteExist());
		assertTrue(act.findViewById(R.id.btn_third).isShown());
		assertFalse(turn.isShown());
	}

	/**
	 * In navigation the bottom shows the title bar (GPS stars, road, speed in km/h) and not the
	 * map's buttons; 菜单 swaps it for the menu's buttons, and 菜单 again back.
	 */
	@Test
	public void theNavigationBarShowsTheRoadAndTheMenuSwapsIt() throws Exception {
		ReflectionHelpers.setStaticField(GpsTracker.class, "instance", null);
		final MapViewActivity act = startWithBeijingDownloaded();
		routeToAPickedPoint(act);
		click(R.id.btn_third);
		drive(39.9035, 116.3975);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return act.findViewById(R.id.ll_navi_bottom_title).isShown() && text(R.id.btn_navi_bottom_curRoad).length() > 0;
			}
		});
		assertTrue(act.findViewById(R.id.rl_navi_bottom_star).isShown());
		assertTrue(act.findViewById(R.id.text_navi_bottom_speed).isShown());
		// the fix's 10 m/s
		assertEquals("36", text(R.id.text_navi_bottom_speed));
		assertFalse(act.findViewById(R.id.btn_third).isShown());
		assertTrue(act.findViewById(R.id.btn_navi_menu).isShown());
		click(R.id.btn_navi_menu);
		assertTrue(act.findViewById(R.id.btn_third).isShown());
		assertFalse(act.findViewById(R.id.ll_navi_bottom_title).isShown());
		click(R.id.btn_navi_menu);
		assertTrue(act.findViewById(R.id.ll_navi_bottom_title).isShown());
		assertFalse(act.findViewById(R.id.btn_third).isShown());
	}

	/** a GPS fix at 10 m/s, a second after the last (the app takes one a second) */
	private static void drive(double latitude, double longitude) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MapStand.gpsFix(latitude, longitude, 10);
		idle();
	}

	/** the metres a distance on screen says ("180m") */
	private static int metres(String distance) {
		return Integer.parseInt(distance.replace("m", ""));
	}

	/**
	 * A route through a via point (a second place picked on the map, 设为途经点) has two
	 * turns; the index bar's 下一个 and 上一个 step through them, each with its bubble, and stop at
	 * either end.
	 */
	@Test
	public void theRoutesIndexBarStepsThroughItsTurns() throws Exception {
		MapViewActivity act = startWithBeijingDownloaded();
		final NaviController engine = routeToAPickedPoint(act);
		String end = engine.getRouteInfo().mRoutePoisInfo.getEndPoi().getName();
		String via = throughAPickedVia(act, engine);
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_navi_bottom_index).getVisibility());
		// the bottom menu, hidden while the route was planned again (event 28), comes back through the dispatcher's thread
		final View next = act.findViewById(R.id.btn_next);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return next.isShown();
			}
		});
		// 下一个: the second turn, the arrival, and the last: 下一个 is off
		click(R.id.btn_next);
		assertEquals(Arrays.asList("到达目的地" + end), bubbles());
		assertFalse(act.findViewById(R.id.btn_next).isEnabled());
		assertTrue(act.findViewById(R.id.btn_pre).isEnabled());
		// 上一个: the first turn, at the via point, and the first: 上一个 is off
		click(R.id.btn_pre);
		List<String> turn = bubbles();
		assertEquals(1, turn.size());
		assertTrue(turn.get(0), turn.get(0).startsWith("到达途经点" + via + "后"));
		assertFalse(act.findViewById(R.id.btn_pre).isEnabled());
		assertTrue(act.findViewById(R.id.btn_next).isEnabled());
	}

	/**
	 * The route planned again through a place south of it (by 前门), picked on the map: its
	 * details' 设为途经点, the route page's 计算; returns the via point's name.
	 */
	private String throughAPickedVia(MapViewActivity act, final NaviController engine) throws Exception {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		View place = pickAPlace(act, 180, 590);
		String via = ((TextView) place.findViewById(R.id.txt_option_dest_name)).getText().toString();
		KeywordSearchTest.click(place.findViewById(R.id.ui8_optiondetail_setpass));
		final View area = act.findViewById(R.id.common_area);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return area.findViewById(R.id.route_body_compute) != null;
			}
		});
		KeywordSearchTest.click(area.findViewById(R.id.route_body_compute));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return engine.getRouteInfo().getRouteBase().getSegmentNumber() == 2 && area.getVisibility() == View.GONE;
			}
		});
		return via;
	}

	/**
	 * The route view of a route through a via point shows 删除途经点 (MapLeftBar); it
	 * plans the route again without the via point, and the button goes.
	 */
	@Test
	public void theRouteViewDeletesItsViaPoint() throws Exception {
		MapViewActivity act = startWithBeijingDownloaded();
		final NaviController engine = routeToAPickedPoint(act);
		final View delete = act.findViewById(R.id.imbtn_del_via);
		assertFalse(delete.isShown());
		throughAPickedVia(act, engine);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return delete.isShown();
			}
		});
		assertTrue(delete.isShown());
		KeywordSearchTest.click(delete);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return engine.getRouteInfo().getRouteBase().getSegmentNumber() == 1 && !delete.isShown();
			}
		});
		assertEquals(0, engine.getRouteInfo().mRoutePoisInfo.getViaPois().size());
		assertFalse(delete.isShown());
	}

	/** the titles of the callouts open on the map */
	private static List<String> bubbles() throws Exception {
		Field annotations = MapRenderer.class.getDeclaredField("annotations");
		annotations.setAccessible(true);
		Field shown = Annotation.class.getDeclaredField("calloutShown");
		shown.setAccessible(true);
		MapRenderer map = NaviManager.getNaviManager().getNaviMapView().getController();
		List<String> titles = new ArrayList<String>();
		synchronized (map) {
			for (Object a : (List<?>) annotations.get(map))
				if ((Boolean) shown.get(a))
					titles.add(((Annotation) a).getTitle());
		}
		return titles;
	}

	/**
	 * The first start's device guide opens the device purchase page; the page's UnionPay order goes to the
	 * server, whose transaction number opens the UnionPay plugin; it comes back unpaid and the page is told so.
	 */
	@Test
	public void theDevicePagesUnionPayOrderOpensThePluginAndComesBackUnpaid() throws Exception {
		server = StandInServer.start();
		MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN), R.id.btn_install_pnd_close);
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(PndViewActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<PndViewActivity> shop = Robolectric.buildActivity(PndViewActivity.class, started).setup();
		final ShadowActivity shopShadow = shadowOf(shop.get());
		WebView page = (WebView) ((ViewGroup) shop.get().findViewById(android.R.id.content)).getChildAt(0);
		// the page hands its order to the app (window.pnd.unionPay)
		ReflectionHelpers.callInstanceMethod(shadowOf(page).getJavascriptInterface("pnd"), "unionPay",
				ReflectionHelpers.ClassParameter.from(String.class, "{\"name\":\"车载导航仪\",\"content\":\"车载导航仪一台\",\"price\":\"599.00\","
						+ "\"callbackurl\":\"http://" + URLConfigs.OBD_ORDER + "/pnd/notify\",\"order\":\"PND20260101001\","
						+ "\"sumit_url\":\"http://" + URLConfigs.OBD_ORDER + "/pnd/unionpay/submitOrder\"}"));
		// the started screens are one list for the whole application, the map's start of the shop in it:
		// wait for the plugin's start
		until(new Callable<Boolean>() {
			public Boolean call() {
				ShadowActivity.IntentForResult next = shopShadow.peekNextStartedActivityForResult();
				return next != null && next.intent.getComponent() != null
						&& PayActivity.class.getName().equals(next.intent.getComponent().getClassName());
			}
		});
		ShadowActivity.IntentForResult plugin = shopShadow.getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), plugin.intent.getComponent().getClassName());
		assertTrue(plugin.intent.getStringExtra("tn").length() > 0);
		Activity pay = Robolectric.buildActivity(PayActivity.class, plugin.intent).setup().get();
		shopShadow.receiveResult(plugin.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertEquals("javascript:onPayResult(" + PayResult.fail + ",\"fail\")", shadowOf(page).getLastLoadedUrl());
	}

	/**
	 * In a kept trial, 路线 → 公交 from 天安门 to 北京西站 (searched for the end): the plan shown
	 * is drawn on the map through its steps (the server's detail of it) from the start, and 下一个
	 * moves through them, boarding at 前门公交站, to the destination.
	 */
	@Test
	public void aBusPlanIsDrawnAndItsStepsFollowed() throws Exception {
		server = StandInServer.start();
		MapStand.trial(30);
		final MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		MapStand.gpsFix(39.9035, 116.3975);
		until(new Callable<Boolean>() {
			public Boolean call() {
				MPoiObject my = ((NaviApplication) act.getApplication()).getMyPosPoi();
				return my != null && my.getLat() > 0;
			}
		});
		click(R.id.btn_third);
		KeywordSearchTest.click(KeywordSearchTest.view(act, R.id.route_body_bus));
		KeywordSearchTest.click(KeywordSearchTest.view(act, R.id.route_body_end));
		((TextView) KeywordSearchTest.view(act, R.id.sch_condition_key)).setText("北京西站");
		KeywordSearchTest.click(KeywordSearchTest.view(act, R.id.sch_condition_search));
		KeywordSearchTest.clickRow(((FeatureListView) KeywordSearchTest.view(act, R.id.sch_result_online_list)).getListView(), 0);
		assertEquals("北京西站", ((TextView) KeywordSearchTest.view(act, R.id.route_body_end)).getText().toString());
		KeywordSearchTest.click(KeywordSearchTest.view(act, R.id.route_body_compute));
		final View area = act.findViewById(R.id.common_area);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return area.getVisibility() != View.VISIBLE;
			}
		});
		NaviManager navi = NaviManager.getNaviManager();
		MapController camera = navi.getNaviMapView().getController();
		assertEquals(4, navi.getLineSize());
		assertEquals(new Point(11639750, 3990350), camera.getMapCenter());
		KeywordSearchTest.click(KeywordSearchTest.view(act, R.id.btn_next));
		assertEquals(new Point(11639700, 3989900), camera.getMapCenter());
		for (int i = 2; i < navi.getLineSize(); i++)
			KeywordSearchTest.click(KeywordSearchTest.view(act, R.id.btn_next));
		assertEquals(new Point(11632100, 3989500), camera.getMapCenter());
		assertFalse(act.findViewById(R.id.btn_next).isEnabled());
	}

	private String text(int id) {
		return ((TextView) map.get().findViewById(id)).getText().toString();
	}

	/**
	 * In a kept trial, an outside bus route with its own start (method 2007, start=…&end=…):
	 * the map shows the plan from 北京西站 to 前门 (the stand-in's line 1 between their stops, 6.5 km).
	 */
	@Test
	public void anOutsideBusRouteWithAStartIsPlanned() throws Exception {
		server = StandInServer.start();
		MapStand.trial(30);
		final MapViewActivity act = startMap(new Intent(Intent.ACTION_VIEW).setClass(RuntimeEnvironment.getApplication(), MapViewActivity.class)
				.putExtra("method", "2007").putExtra("start", "116.3220,39.8940,北京西站").putExtra("end", "116.3976,39.8993,前门"), 0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return act.findViewById(R.id.navi_top_info).isShown();
			}
		});
		assertTrue(text(R.id.tv_top_info_name).startsWith("1路"));
		assertEquals("6.5公里", text(R.id.tv_top_info_message));
	}

	/**
	 * Outside route links with an end and no start, the phone having a fix at 天安门
	 * (天安门广场): a car route (method 2006) to 三里屯太古里 and, in a kept trial, a bus route (2007) to
	 * 北京西站 are planned from the position; the map shows each one's bar.
	 */
	@Test
	public void anOutsideRouteWithNoStartStartsAtThePosition() throws Exception {
		startMap(new Intent(Intent.ACTION_MAIN));
		linkFromThePosition("2006", "116.4540,39.9360,三里屯太古里");
		assertEquals("我的位置 - 三里屯太古里", text(R.id.tv_top_info_name));
		MPoiObject start = NaviManager.getNaviManager().getNaviController().getRouteInfo().mRoutePoisInfo.getStartPoi();
		assertEquals(new Point(11639750, 3990350), new Point(start.getLon(), start.getLat()));

		// the map takes one link a start: the bus link goes to the next one
		server = StandInServer.start();
		MapStand.trial(30);
		restartMap();
		linkFromThePosition("2007", "116.3220,39.8940,北京西站");
		assertTrue(text(R.id.tv_top_info_name).startsWith("1路"));
		assertEquals("6.5公里", text(R.id.tv_top_info_message));
		assertEquals(new Point(11639750, 3990350), NaviManager.getNaviManager().getNaviMapView().getController().getMapCenter());
	}

	/** A fix at 天安门广场, then a route link of that method to that end (no start) while the map runs; its route's bar shown. */
	private void linkFromThePosition(String method, String end) throws Exception {
		final MapViewActivity act = map.get();
		MapStand.gpsFix(39.9035, 116.3975);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((NaviApplication) act.getApplication()).getLocation() != null;
			}
		});
		map.newIntent(new Intent(Intent.ACTION_VIEW).setClass(act, MapViewActivity.class).putExtra("method", method).putExtra("end", end));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return act.findViewById(R.id.navi_top_info).isShown();
			}
		});
		assertTrue(act.findViewById(R.id.navi_top_info).isShown());
	}

	/** A navigation shortcut fired while the map runs (singleTask: a new intent) routes to its place. */
	@Test
	public void aShortcutWhileTheMapRunsRoutesToItsPlace() throws Exception {
		MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		MapStand.gpsFix(39.9035, 116.3975);
		idle();
		Intent shortcut = new Intent(act, MapViewActivity.class).setAction(OutCallActivity.ACTION_NAVI_SHORTCUT)
				.putExtra("method", "2005").putExtra("end", "116.374,39.91,西单商场");
		map.newIntent(shortcut);
		final NaviController engine = NaviManager.getNaviManager().getNaviController();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return engine.isRouteExist();
			}
		});
		assertTrue(engine.isRouteExist());
		assertEquals("西单商场", engine.getRouteInfo().mRoutePoisInfo.getEndPoi().getName());
	}

	/** the map's markers of that place (its title, at its point) */
	private static int drawn(POIObject place, String title) throws Exception {
		Field annotations = MapRenderer.class.getDeclaredField("annotations");
		annotations.setAccessible(true);
		Field at = Annotation.class.getDeclaredField("position");
		at.setAccessible(true);
		MapRenderer map = NaviManager.getNaviManager().getNaviMapView().getController();
		int n = 0;
		synchronized (map) {
			for (Object a : (List<?>) annotations.get(map))
				n += title.equals(((Annotation) a).getTitle()) && new Point(place.getLon(), place.getLat()).equals(at.get(a)) ? 1 : 0;
		}
		return n;
	}

	/**
	 * In a kept trial, the tools panel's 我的点 reads ticked as the map draws the saved
	 * places: 家, set on the map, is drawn once; unticked it goes, ticked again it is drawn once.
	 */
	@Test
	public void theMyPointsBoxSaysWhatTheMapDraws() throws Exception {
		// the map's manager lives for the process: a first start finds no map in it yet
		NaviManager.getNaviManager().setMapView(null);
		MapStand.trial(30);
		MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		POIObject home = new POIObject();
		home.setName("北京西站");
		home.setLat(3989470);
		home.setLon(11632180);
		FavoriteProviderUtil.setupOftenAddress(act, home, 1);
		click(R.id.imbtn_expand);
		CheckBox box = (CheckBox) act.findViewById(R.id.checkbox_mypoi);
		assertTrue(act.findViewById(R.id.toolbar_mypoi).isShown());
		assertTrue(box.isChecked());
		assertEquals(1, drawn(home, "家"));
		click(R.id.toolbar_mypoi);
		assertFalse(box.isChecked());
		assertEquals(0, drawn(home, "家"));
		click(R.id.toolbar_mypoi);
		assertTrue(box.isChecked());
		assertEquals(1, drawn(home, "家"));
	}

	/** The tools panel's slot (回家, 去公司) while it is empty: its dialog's 查看地图, a place picked there. */
	private void setSlotOnTheMap(MapViewActivity act, int slot, int x, int y) throws Exception {
		click(R.id.imbtn_expand);
		click(slot);
		View onMap = ShadowDialog.getLatestDialog().findViewById(R.id.option_dialog_map);
		assertTrue(onMap.isShown());
		KeywordSearchTest.click(onMap);
		// the map takes a point (action 1007, through the dispatcher's thread) once its bottom bar has gone
		final View bottom = act.findViewById(R.id.bottombar);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !bottom.isShown();
			}
		});
		ShadowToast.reset();
		pressAndTap(act, x, y);
		// (the start's catalogue request may answer meanwhile with its own toast)
		final String done = act.getString(R.string.often_address_setup_success_tips);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return done.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(act.getString(R.string.often_address_setup_success_tips), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * In a kept trial, 回家's empty slot set through 查看地图, then 去公司's the same way:
	 * the app goes on, and the tools panel shows both set.
	 */
	@Test
	public void bothToolsSlotsAreSetOnTheMapOneAfterTheOther() throws Exception {
		MapStand.trial(30);
		MapViewActivity act = startMap(new Intent(Intent.ACTION_MAIN));
		setSlotOnTheMap(act, R.id.tool_home, 250, 200);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		setSlotOnTheMap(act, R.id.tool_company, 180, 590);
		click(R.id.imbtn_expand);
		assertEquals(R.drawable.toolbar_home_added,
				shadowOf(((ImageView) act.findViewById(R.id.tool_home_ic)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.toolbar_company_added,
				shadowOf(((ImageView) act.findViewById(R.id.tool_company_ic)).getDrawable()).getCreatedFromResId());
	}
}
