package com.ellaza.android.framework.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.ellaza.android.naviengine.MRouteInfo;
import com.ellaza.android.naviengine.NaviData;
import com.ellaza.android.naviengine.NavigationListener;
import com.ellaza.android.naviengine.ProcessEvent;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.view.MNaviElements;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.navi.CameraData;
import com.ellaza.navi.NaviSession;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.navi.NaviSessionParams;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RouteCollection;
import com.ellaza.navi.RoutePlan;
import com.ellaza.stubs.PoiTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NaviEngineTest {
	private final List<Integer> events = new ArrayList<Integer>();
	private final List<Object> data = new ArrayList<Object>();

	private static PoiFavorite at(int row) {
		PoiTable.Poi p = PoiTable.byId(row);
		PoiFavorite f = new PoiFavorite(new Point(p.lon, p.lat));
		f.name = p.name;
		return f;
	}

	/** Routes Tiananmen -> Wangfujing -> Dongdan as the navigation controller does, with alternatives. */
	private MRouteInfo route(NaviSession s) {
		NaviSessionParams params = new NaviSessionParams();
		params.autoTakeRoute = false;
		s.init(RuntimeEnvironment.getApplication(), new NaviSession.EventHandler() {
			public void onNaviSessionEvent(int event, Object d) {
				events.add(event);
				data.add(d);
			}
		}, params);
		RoutePlan plan = new RoutePlan();
		plan.setStartPoint(at(1));
		plan.addWayPoint(at(2));
		plan.setEndPoint(at(3));
		s.startRoute(plan, 2);
		shadowOf(Looper.getMainLooper()).idle();
		RouteCollection rc = (RouteCollection) data.get(events.indexOf(3));
		return MUtil.RouteBase2MRoute(rc.routes[0], 480, 800);
	}

	@After
	public void tearDown() {
		NaviSession.getInstance().cleanup();
	}

	@Test
	public void routeThroughViaPointHasTheLengthOfItsLegs() {
		MRouteInfo ri = route(NaviSession.getInstance());
		int legs = PoiTable.distance(11639750, 3990350, 11641050, 3991450)
				+ PoiTable.distance(11641050, 3991450, 11641800, 3991250);
		assertEquals(Integer.valueOf(1), events.get(0));
		assertEquals(legs, ri.mDis, 0);
		// two straight legs, each from its start point to its end point
		assertEquals(4, ri.getLinePath().size());
		// centre of the bounding box of the three points
		assertEquals((11639750 + 11641800) / 2, ri.mLon, 2);
	}

	@Test
	public void simulationReportsTurnDataAlongTheRoute() {
		NaviSession s = NaviSession.getInstance();
		MRouteInfo ri = route(s);
		s.takeRoute(ri.getRouteBase());
		s.startSimulation();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		NaviData nd = new NaviData();
		NaviSessionData last = null;
		for (int i = 0; i < events.size(); i++)
			if (events.get(i) == 8)
				last = (NaviSessionData) data.get(i);
		MUtil.Session2NaviData(last, nd);
		RouteBase r = ri.getRouteBase();
		// five one-second steps at 60 km/h along the first leg, towards the turn at the via point
		assertEquals(83, r.getLength() - nd.mDistanceToEnd);
		assertEquals(r.getDescriptionItem(0, 99).distance - 83, nd.mDistanceToNextTurn, 1);
		assertTrue(nd.mHasTurn);
		assertEquals(r.getDescriptionItem(0, 99).iconId, nd.mTurnImgIndex);
		assertTrue(events.contains(16));
	}

	/** Two process events from the engine's thread (routing started, then succeeded) both reach the listener. */
	@Test
	public void processEventsFromAnotherThreadAllReachTheListener() throws Exception {
		java.lang.reflect.Constructor<MNaviController> make = MNaviController.class.getDeclaredConstructor(
				android.content.Context.class, com.ellaza.android.navi.NaviMapView.class);
		make.setAccessible(true);
		final MNaviController c = make.newInstance(RuntimeEnvironment.getApplication(), null);
		final List<Integer> got = new ArrayList<Integer>();
		c.setNavigationListener(new NavigationListener() {
			public void onNaviDataChange(NaviData naviData) {
			}

			public void onNaviProcessEvent(int processCode, ProcessEvent event) {
				got.add(processCode);
			}
		});
		Thread engine = new Thread() {
			public void run() {
				c.onNaviProcessEvent(3, null);
				c.onNaviProcessEvent(5, null);
			}
		};
		engine.start();
		engine.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(java.util.Arrays.asList(3, 5), got);
	}

	/** A guidance update from the engine's thread, once the listener has it, stays as it came when the next one arrives. */
	@Test
	public void aGuidanceUpdateTheListenerHasIsNotRewrittenByTheNext() throws Exception {
		java.lang.reflect.Constructor<MNaviController> make = MNaviController.class.getDeclaredConstructor(
				android.content.Context.class, com.ellaza.android.navi.NaviMapView.class);
		make.setAccessible(true);
		final MNaviController c = make.newInstance(RuntimeEnvironment.getApplication(),
				new com.ellaza.android.navi.NaviMapView(RuntimeEnvironment.getApplication()));
		final List<NaviData> got = new ArrayList<NaviData>();
		c.setNavigationListener(new NavigationListener() {
			public void onNaviDataChange(NaviData naviData) {
				got.add(naviData);
			}

			public void onNaviProcessEvent(int processCode, ProcessEvent event) {
			}
		});
		fromTheEnginesThread(c, 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(900, got.get(0).mDistanceToEnd);
		fromTheEnginesThread(c, 200);
		assertEquals(900, got.get(0).mDistanceToEnd);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(800, got.get(1).mDistanceToEnd);
	}

	/** guidance 1000 m long, that far along it, sent as the engine sends it from its own thread */
	private static void fromTheEnginesThread(final MNaviController c, int travelled) throws Exception {
		final NaviSessionData d = new NaviSessionData();
		d.routeLength = 1000;
		d.travelledDistance = travelled;
		d.distanceToTurn = 300;
		Thread engine = new Thread() {
			public void run() {
				c.onNaviSessionEvent(8, d);
			}
		};
		engine.start();
		engine.join();
	}

	/** Cameras the filter leaves out don't make an unchanged list look changed. */
	@Test
	public void anUnchangedCameraListIsNotReportedAgain() {
		ElectronicEyeFilter f = new ElectronicEyeFilter();
		f.setNeedfulTypes(1);
		CameraData[] cams = new CameraData[3];
		for (int i = 0; i < cams.length; i++) {
			cams[i] = new CameraData();
			cams[i].type = i == 0 ? 2 : 1;
			cams[i].distance = 100 * (i + 1);
			cams[i].position = new Point(11640000 + i, 3990000);
		}
		assertEquals(2, f.filter(cams).size());
		assertEquals(null, f.filter(cams));
	}

	/**
	 * The turn at 王府井 (from 天安门, on to 东单) is a right turn: the picture the map's
	 * turn bar and step list show for its code (MNaviElements) draws as the AR arrow named right
	 * (右转); the left, right, straight-on and U-turn arrows each draw differently.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRightTurnShowsTheRightTurnPicture() {
		int turn = route(NaviSession.getInstance()).getActionInfos().get(0).getAction();
		assertTrue(drawn(MNaviElements.imgActions[turn]).sameAs(drawn(R.drawable.ar_right)));
		int[] kinds = { R.drawable.ar_left, R.drawable.ar_right, R.drawable.ar_straight, R.drawable.ar_leftturn };
		for (int i = 0; i < kinds.length; i++)
			for (int j = i + 1; j < kinds.length; j++)
				assertFalse(drawn(kinds[i]).sameAs(drawn(kinds[j])));
	}

	/** a picture's pixels, as the app's resources give it */
	public static Bitmap drawn(int picture) {
		return ((BitmapDrawable) RuntimeEnvironment.getApplication().getResources().getDrawable(picture, null)).getBitmap();
	}

	@Test
	public void licenceCheckRefuses() {
		assertNotEquals(0, LicenseMgr.init("123456-78-901234", "model"));
		assertEquals("", LicenseMgr.getLicenseHeader());
		assertNotEquals(-1, LicenseMgr.checkBaseData());
		assertEquals(null, LicenseMgr.getCameraRight());
	}
}
