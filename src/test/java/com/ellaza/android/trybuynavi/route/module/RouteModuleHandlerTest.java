/*
 * Builds a real ActionControlDispatcher on a bare activity, registers MapAction and RouteAction
 * with plain Handle views, and launches the map's splash action so the map handle receives its
 * event. Each test then builds a RouteBean, sends it from that event to RouteAction, and polls the
 * main looper until the route handle records the ViewPara it got. Teardown resets the static
 * OFFLINE flag and waits for the dispatcher singleton to clear before stopping the server.
 */
package com.ellaza.android.trybuynavi.route.module;

import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.MapStand.Handle;
import com.ellaza.android.trybuynavi.MapStand.MapEvent;
import com.ellaza.android.trybuynavi.MapStand.MapModule;
import com.ellaza.android.trybuynavi.MapStand.Proxy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ellaza.android.framework.ActionControlDispatcher;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.core.view.ActivityProxyAbs;
import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.search.route.RouteObject;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.route.action.RouteAction;
import com.ellaza.android.trybuynavi.route.bean.RouteBean;
import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A bus (397313) or walking (397315) route request, as the map sends it for an outside call, goes
 * through the dispatcher to RouteAction's module, which searches the route on the server and hands
 * the routes to RouteAction's view. The map and the route page are stood in for by bare handles
 * until MapViewActivity is in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteModuleHandlerTest {

	private StandInServer server;
	/**
	 * Its event is set by the launched MapAction; request() sends through it, so it must be
	 * non-null by then.
	 */
	private Handle map;
	/**
	 * Its got field holds the ViewPara the route module hands back; request() waits on it.
	 */
	private Handle route;

	@Before
	public void start() throws Exception {
		// Started first so searches made during setup and tests can reach it.
		server = StandInServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new Proxy(activity);
		ActionControlDispatcher.initInstance(activity);
		ActionControlDispatcher dispatcher = ActionControlDispatcher.getInstance();
		dispatcher.regist();
		map = new Handle();
		route = new Handle();
		dispatcher.registerFunction(new MapAction(map, new MapModule()));
		dispatcher.registerFunction(new RouteAction(route, new RouteModuleHandler()));
		ViewPara first = new ViewPara();
		first.actionType = MapAction.MAPACTION_SPLASH;
		dispatcher.launchFirstAction(MapAction.class, first);
		// Waits at most 5 s without failing; if the event never comes, request() fails on the null
		// map.event instead.
		long end = System.currentTimeMillis() + 5000;
		while (map.event == null && System.currentTimeMillis() < end) {
			idle();
		}
	}

	@After
	public void stop() throws Exception {
		// OFFLINE is static and the bus test sets it, so it is cleared here before the next test.
		SearchManager.OFFLINE = false;
		if (ActionControlDispatcher.getInstance() != null) {
			MapStand.actionsHandled();
			ActionControlDispatcher.getInstance().exit();
			long end = System.currentTimeMillis() + 5000;
			// Polls up to 5 s for the singleton to become null, so the next test's initInstance
			// does not find the old dispatcher.
			while (ActionControlDispatcher.getInstance() != null && System.currentTimeMillis() < end) {
				idle();
			}
		}
		server.stop();
	}

	private static POIObject poi(String name, String city, int lon, int lat) {
		POIObject p = new POIObject();
		p.setName(name);
		p.setCity(city);
		p.setLon(lon);
		p.setLat(lat);
		return p;
	}

	/** Sends the request as the map does and waits for the route module's answer. */
	private ViewPara request(int actionType, RouteBean.WayType way, POIObject start, POIObject to) throws Exception {
		RouteBean bean = new RouteBean();
		bean.setWayType(way);
		bean.setStartPoi(start);
		bean.setEndPoi(to);
		FuncPara fp = new FuncPara();
		fp.arg1 = 0;
		fp.arg2 = 1;
		fp.setActionType(actionType);
		fp.obj = bean;
		// The dispatcher routes this to the RouteAction registered in start(), whose module
		// answers through the route handle.
		map.event.sendAction(fp, RouteAction.class);
		// Allows 10 s, twice the setup wait, because the answer includes a search on the server.
		long end = System.currentTimeMillis() + 10000;
		while (route.got == null && System.currentTimeMillis() < end) {
			idle();
		}
		// Fails here with a clear assertion rather than with a null value later in the test.
		assertNotNull(route.got);
		return route.got;
	}

	@Test
	public void walkingRouteFromAPlaceToAnotherComesBackAsOneRoute() throws Exception {
		ViewPara got = request(397315, RouteBean.WayType.WALK, poi("天安门广场", "北京", 11639750, 3990350),
				poi("西单商场", "北京", 11637400, 3991000));
		assertEquals(397315, got.actionType);
		assertEquals(200, got.arg1);
		assertEquals(3, got.arg2);
		// The answer's obj is an Object[] of routes; the first segment of the first route is named
		// after the start place.
		RouteObject walk = (RouteObject) ((Object[]) got.obj)[0];
		assertEquals("天安门广场", walk.getSegInfos().get(0).getInfo());
		assertTrue(Double.parseDouble(walk.getDis()) > 0);
	}

	@Test
	public void busRouteFromAPointWithoutCityFindsItsCityThenTheRides() throws Exception {
		// the offline data is there: the point is reverse geocoded offline
		SearchManager.OFFLINE = true;
		// An empty city makes the module find the city from the coordinates; the check below reads
		// it back from this same object.
		POIObject me = poi("我的位置", "", 11639750, 3990350);
		ViewPara got = request(397313, RouteBean.WayType.BUS, me, poi("海淀公园", "北京", 11629300, 3999700));
		assertTrue(me.getCity().startsWith("北京"));
		assertEquals(397313, got.actionType);
		assertEquals(200, got.arg1);
		assertEquals(2, got.arg2);
		Object[] rides = (Object[]) got.obj;
		assertTrue(rides.length > 0);
		assertTrue(rides[0] instanceof RouteObject);
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// The short sleep lets work on other threads progress between passes over the main looper.
		Thread.sleep(5);
	}
}
