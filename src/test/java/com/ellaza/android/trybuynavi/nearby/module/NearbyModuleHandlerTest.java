/*
 * Wires a bare Activity into ActionControlDispatcher with a MapAction and a NearbyAction, each
 * given a Handle that records what reaches it. It then sends a point from the map side to the
 * nearby side and checks the name, address and city that come back. The dispatcher is initialised
 * and registered before functions are registered and the first action is launched, and the map's
 * event is used only after that launch has reached its handle. The after method resets the static
 * offline flag and the dispatcher instance so later tests start without them.
 */
package com.ellaza.android.trybuynavi.nearby.module;

import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.MapStand.Handle;
import com.ellaza.android.trybuynavi.MapStand.MapEvent;
import com.ellaza.android.trybuynavi.MapStand.MapModule;
import com.ellaza.android.trybuynavi.MapStand.Proxy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.nearby.action.NearbyAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The nearby page asks its module (3) to complete its centre, a bare point on the map, by reverse
 * geocoding; the module hands the point back to the page with its name, address and city. The map
 * and the nearby page are stood in for by bare handles until MapViewActivity is in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyModuleHandlerTest {

	@After
	public void stop() throws Exception {
		// SearchManager.OFFLINE is static, so it is reset here even when the test failed after
		// setting it.
		SearchManager.OFFLINE = false;
		if (ActionControlDispatcher.getInstance() != null) {
			MapStand.actionsHandled();
			ActionControlDispatcher.getInstance().exit();
			// The instance is polled for up to 5 s, with the main looper idled each time, until
			// getInstance returns null.
			long end = System.currentTimeMillis() + 5000;
			while (ActionControlDispatcher.getInstance() != null && System.currentTimeMillis() < end) {
				idle();
			}
		}
	}

	@Test
	public void theMapCentreGetsItsAddressAndCity() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The Proxy built on the activity is not kept; it is made before the dispatcher is
		// initialised on the same activity.
		new Proxy(activity);
		ActionControlDispatcher.initInstance(activity);
		ActionControlDispatcher dispatcher = ActionControlDispatcher.getInstance();
		dispatcher.regist();
		Handle map = new Handle();
		Handle nearby = new Handle();
		dispatcher.registerFunction(new MapAction(map, new MapModule()));
		dispatcher.registerFunction(new NearbyAction(nearby, new NearbyModuleHandler()));
		ViewPara first = new ViewPara();
		first.actionType = MapAction.MAPACTION_SPLASH;
		dispatcher.launchFirstAction(MapAction.class, first);
		long end = System.currentTimeMillis() + 5000;
		// Waits up to 5 s for the launch to reach the map handle, because map.event is what sends
		// the action below.
		while (map.event == null && System.currentTimeMillis() < end) {
			idle();
		}

		// the offline data is there: the point is reverse geocoded offline
		SearchManager.OFFLINE = true;
		POIObject centre = new POIObject();
		centre.setLon(11639750);
		centre.setLat(3990350);
		FuncPara fp = new FuncPara();
		fp.actionType = 3;
		fp.obj = centre;
		// Sent from the map's event to NearbyAction; the answer is expected on the nearby handle
		// with the same action type, 3.
		map.event.sendAction(fp, NearbyAction.class);
		end = System.currentTimeMillis() + 10000;
		// Allows 10 s, twice the launch wait, for the request and its answer.
		while (nearby.got == null && System.currentTimeMillis() < end) {
			idle();
		}
		assertNotNull(nearby.got);
		assertEquals(3, nearby.got.actionType);
		POIObject got = (POIObject) nearby.got.obj;
		assertEquals("天安门广场", got.getName());
		assertEquals("东城区", got.getAddress());
		assertEquals("北京市", got.getCity());
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// The short sleep gives threads off the main looper time to post their results before the
		// next idle.
		Thread.sleep(5);
	}
}
