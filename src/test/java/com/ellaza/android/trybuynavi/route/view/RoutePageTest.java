package com.ellaza.android.trybuynavi.route.view;

import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.click;
import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.until;
import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.navi.NaviController;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.option.view.OptionSettingsTest;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.route.bean.RouteBean;
import com.ellaza.android.trybuynavi.search.view.KeywordSearchTest;
import com.ellaza.navi.RouteBase;
import com.ellaza.stubs.PoiTable;
import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The route page as the map's route button opens it, its points chosen on the page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class RoutePageTest {
	private StandInServer server;
	private Activity activity;

	@Before
	public void start() throws Exception {
		GpsManager.mapEngine = null;
		GpsInfo.bInCurrentCountry = true;
		MapViewActivity.isMapInitialized = false;
		activity = KeywordSearchTest.startMap();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return MapViewActivity.isMapInitialized;
			}
		});
		MapStand.swipeThroughTheGuide(activity);
		click(view(activity, R.id.btn_ok_dis));
		click(view(activity, R.id.btn_install_pnd_open));
	}

	@After
	public void stop() throws Exception {
		NaviController engine = NaviManager.getNaviManager().getNaviController();
		if (engine != null && engine.isRouteExist())
			engine.removeRouteInfo();
		activity.finish();
		GpsManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
		KeywordSearchTest.exit();
		if (server != null)
			server.stop();
	}

	/**
	 * From a point's "more" menu: "from the map"; the map is moved to the place (degrees x 100000),
	 * pressed long there, and the place's bubble tapped.
	 */
	private void pickOnMap(int more, int lon, int lat) throws Exception {
		click(view(activity, more));
		RouteView page = (RouteView) view(activity, R.id.route_body).getParent();
		click(page.poiWindow.getContentView().findViewById(R.id.ll_from_map_point));
		final View area = activity.findViewById(R.id.common_area);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return area.getVisibility() != View.VISIBLE;
			}
		});
		MapController camera = NaviManager.getNaviManager().getNaviMapView().getController();
		camera.setMapCenter(new Point(lon, lat));
		// the screen point over the place (the map is north up: x and y map linearly)
		Point o = camera.screen2World(new PointF(0, 0)), u = camera.screen2World(new PointF(100, 100));
		int x = Math.round(100f * (lon - o.x) / (u.x - o.x)), y = Math.round(100f * (lat - o.y) / (u.y - o.y));
		// the test clock stands still: this pick's touches come after the last pick's
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		long t = SystemClock.uptimeMillis();
		View map = activity.findViewById(R.id.navi_mapview);
		assertTrue(map.isShown());
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		map.dispatchTouchEvent(MotionEvent.obtain(t + 2000, t + 2000, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t + 2000, t + 2050, MotionEvent.ACTION_UP, x, y, 0));
		view(activity, R.id.route_body_compute);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The body redrawn for a route without via points after one with a via point: the via row is hidden again. */
	@Test
	public void aRouteWithoutViaPointsHidesTheEarlierViaRow() throws Exception {
		RouteBody body = new RouteBody(activity, null);
		RouteBean via = new RouteBean();
		via.setMidPoi1(new POIObject());
		body.setRouteBean(via);
		body.reflash();
		assertEquals(View.VISIBLE, body.findViewById(R.id.route_body_mid1_row).getVisibility());
		body.setRouteBean(new RouteBean());
		body.reflash();
		assertEquals(View.GONE, body.findViewById(R.id.route_body_mid1_row).getVisibility());
	}

	@Test
	public void aCarRouteFromMyPositionThroughAViaPointToAPickedPlaceAndItsBusAndWalkVariants() throws Exception {
		MapStand.gpsFix(39.9035, 116.3975);
		until(new Callable<Boolean>() {
			public Boolean call() {
				POIObject my = ((NaviApplication) activity.getApplication()).getMyPosPoi();
				return my != null && my.getLat() > 0;
			}
		});
		// the map's route button opens the route page; it starts from my position
		click(view(activity, R.id.btn_third));
		assertEquals("我的位置", ((TextView) view(activity, R.id.route_body_start)).getText().toString());
		// The empty end's label, its hint, reads on the page
		TextView end = (TextView) view(activity, R.id.route_body_end);
		assertEquals("输入终点", end.getHint().toString());
		int ground = ((ColorDrawable) ((View) view(activity, R.id.route_body).getParent()).getBackground()).getColor();
		assertTrue(OptionSettingsTest.contrast(end.getCurrentHintTextColor(), ground) >= 3);
		// the destination: the end field's menu, "from the map", a place there
		pickOnMap(R.id.route_body_end_more, 11629300, 3999700);
		assertEquals("海淀公园附近", ((TextView) view(activity, R.id.route_body_end)).getText().toString());
		// a via point: the page adds its row, then its menu picks the place the same way
		click(view(activity, R.id.route_body_add_via));
		pickOnMap(R.id.route_body_mid1_more, 11637400, 3991000);
		assertEquals("西单商场附近", ((TextView) view(activity, R.id.route_body_mid1)).getText().toString());

		RouteView page = (RouteView) view(activity, R.id.route_body).getParent();
		click(view(activity, R.id.route_body_compute));
		final NaviController engine = NaviManager.getNaviManager().getNaviController();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return engine.isRouteExist();
			}
		});
		assertTrue(engine.isRouteExist());
		RouteBean bean = page.getRouteBean();
		Point[] stops = { point(bean.getStartPoi()), point(bean.getMidPoi1()), point(bean.getEndPoi()) };
		assertEquals(new Point(11639750, 3990350), stops[0]);
		// the car route runs start -> via -> destination, its length that of its legs
		RouteBase route = engine.getRouteInfo().getRouteBase();
		assertEquals(2, route.getSegmentNumber());
		assertEquals(stops[0], route.getSegmentFinePoints(0)[0]);
		assertEquals(stops[1], route.getSegmentFinePoints(1)[0]);
		assertEquals(stops[2], route.getSegmentFinePoints(1)[1]);
		assertEquals(PoiTable.distance(stops[0].x, stops[0].y, stops[1].x, stops[1].y)
				+ PoiTable.distance(stops[1].x, stops[1].y, stops[2].x, stops[2].y), engine.getRouteInfo().getDis(), 0);

		// the route bar's re-plan opens the page on the route's points; its bus and walking variants
		// ask the route module (loading), whose plans go to the map (the page closes; a walk this
		// long is called too far). The search server comes up only now, after the map's start-up
		// check (with no trial kept: in a trial without downloaded data no car route is made).
		// A plan shown takes the bar over the map (a tab a plan) and the bus/walk menu, whose third
		// button re-plans (from my position: the car route is gone, the destination picked again);
		// the walk is drawn through its steps, and the menu's "next" steps the map along them.
		server = StandInServer.start();
		NaviManager navi = NaviManager.getNaviManager();
		MapController camera = navi.getNaviMapView().getController();
		for (int way : new int[] { R.id.route_body_bus, R.id.route_body_walk }) {
			boolean walk = way == R.id.route_body_walk;
			click(view(activity, walk ? R.id.btn_third : R.id.btn_frist));
			if (walk) {
				pickOnMap(R.id.route_body_end_more, 11629300, 3999700);
				stops[2] = point(((RouteView) view(activity, R.id.route_body).getParent()).getRouteBean().getEndPoi());
			} else
				assertEquals("西单商场附近", ((TextView) view(activity, R.id.route_body_mid1)).getText().toString());
			((RadioButton) view(activity, way)).setChecked(true);
			click(view(activity, R.id.route_body_compute));
			final ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			final View area = activity.findViewById(R.id.common_area);
			until(new Callable<Boolean>() {
				public Boolean call() {
					return !loading.isShowing() && area.getVisibility() != View.VISIBLE;
				}
			});
			assertEquals(View.GONE, area.getVisibility());
			assertEquals(View.VISIBLE, view(activity, R.id.navi_top_info).getVisibility());
			assertEquals(1, ((ViewGroup) view(activity, R.id.ll_top_info_routes)).getChildCount());
			assertEquals(View.GONE, activity.findViewById(R.id.btn_frist).getVisibility());
		}
		assertEquals("距离太远，不适合步行", ShadowToast.getTextOfLatestToast());
		assertTrue(navi.getLineSize() > 1);
		assertEquals(stops[0], camera.getMapCenter());
		for (int i = 1; i < navi.getLineSize(); i++)
			click(view(activity, R.id.btn_next));
		assertEquals(stops[2], camera.getMapCenter());
		assertTrue(!view(activity, R.id.btn_next).isEnabled());
	}

	private static Point point(POIObject poi) {
		return new Point(poi.getLon(), poi.getLat());
	}
}
