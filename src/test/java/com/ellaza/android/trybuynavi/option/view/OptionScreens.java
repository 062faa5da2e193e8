package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ellaza.android.framework.ActionControlDispatcher;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.view.MapViewEvent;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.util.FrameHelper;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test stand for the option screens: the app started as its launcher (MapViewActivity) starts it,
 * the map loaded; option pages are opened from the map's view event, as the map's option button
 * does, and shown in the map screen's common area.
 */
class OptionScreens {
	final Activity activity;
	final ViewGroup commonArea;
	final MapViewEvent main;

	OptionScreens() throws Exception {
		this(null);
	}

	/** Starts the app with the intent given (null: from the launcher). */
	OptionScreens(Intent intent) throws Exception {
		// the screens' container and the map's view event are kept from the app's previous start
		Field parent = FrameHelper.class.getDeclaredField("mLayoutParent");
		parent.setAccessible(true);
		parent.set(null, null);
		NaviManager.getNaviManager().setMapViewEvent(null);
		activity = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return NaviManager.getNaviManager().getMapViewEvent() != null;
			}
		});
		main = NaviManager.getNaviManager().getMapViewEvent();
		commonArea = (ViewGroup) activity.findViewById(R.id.common_area);
	}

	/** Opens an option page from the map. */
	void open(ViewPara para) throws Exception {
		main.sendActionAndPushHistory(para, OptionAction.class);
	}

	/**
	 * As a user goes: the first start's disclaimer accepted (a later start has none), then the map's
	 * 更多: returns its tab page.
	 */
	View more() throws Exception {
		MapStand.swipeThroughTheGuide(activity);
		View accept = activity.findViewById(R.id.btn_ok_dis);
		if (accept != null && accept.isShown()) {
			press(accept);
		}
		press(activity.findViewById(R.id.btn_fifth));
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return commonArea.findViewById(R.id.option_main_header_view) != null;
			}
		});
		return page();
	}

	/** Presses that view, as a user can: only once it is shown. */
	static void press(View v) {
		assertTrue(v.isShown());
		v.performClick();
	}

	/** Opens the detail page of one place (北京西站) from the map and returns the page. */
	View openStationDetail() throws Exception {
		com.ellaza.android.trybuynavi.pojo.POIObject poi = new com.ellaza.android.trybuynavi.pojo.POIObject();
		poi.setName("北京西站");
		poi.setAddress("莲花池东路118号");
		poi.setLat(3989470);
		poi.setLon(11632180);
		ViewPara para = new ViewPara();
		para.actionType = 1073741846;
		para.setObj(poi);
		open(para);
		return page();
	}

	/**
	 * Lets the dispatcher and the main looper run until done answers true (at most 30 s: the first
	 * page a run opens loads and inflates its classes, some 10 s on a busy machine); the looper's
	 * clock moves on with it (delayed messages, polling).
	 */
	static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page shown in the common area, once there is one. */
	View page() throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return commonArea.getChildCount() > 0;
			}
		});
		return commonArea.getChildAt(0);
	}

	static void stop() {
		if (ActionControlDispatcher.getInstance() != null) {
			// replies of tasks still running (e.g. the detail page's city lookup) land while the map lives
			long settle = System.currentTimeMillis() + 300;
			while (System.currentTimeMillis() < settle) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.yield();
			}
			MapStand.actionsHandled();
			ActionControlDispatcher.getInstance().exit();
			long end = System.currentTimeMillis() + 5000;
			while (ActionControlDispatcher.getInstance() != null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.yield();
			}
		}
	}
}
