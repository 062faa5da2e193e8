package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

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
import com.ellaza.android.trybuynavi.datamanage.module.task.RequestDataAtask;

/** Bare stand-ins for the map's proxy, view event, view handle and module, for tests of one module through the dispatcher. */
public class MapStand {
	/**
	 * The first start's guide pages over the map (ahd_guideview, shown until seen) swiped through to
	 * their end, right to left, as a user does; nothing when they are not shown.
	 */
	public static void swipeThroughTheGuide(Activity map) {
		View guide = map.findViewById(R.id.ahd_guideview);
		for (int i = 0; i < 10 && guide.isShown(); i++) {
			long t = android.os.SystemClock.uptimeMillis();
			guide.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 300, 0));
			guide.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 60, 300, 0));
		}
	}

	/** A GPS fix (degrees, 10 m accuracy, now on the clocks) given to the device's location service. */
	public static void gpsFix(double latitude, double longitude) {
		gpsFix(latitude, longitude, -1);
	}

	/** The same, moving at that speed (m/s; none when negative). */
	public static void gpsFix(double latitude, double longitude, float speed) {
		android.location.LocationManager lm = (android.location.LocationManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(Context.LOCATION_SERVICE);
		android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		if (speed >= 0)
			fix.setSpeed(speed);
		fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		org.robolectric.Shadows.shadowOf(lm).simulateLocation(fix);
	}

	/**
	 * A trial of that many days begun today, as the app keeps it once the trial server grants one
	 * (RequestDataAtask: use_time, current_time, end_time): the new generation's start-up check then
	 * reads it instead of asking the server, which refuses. Set before the map starts.
	 */
	public static void trial(int days) {
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		java.util.Calendar end = java.util.Calendar.getInstance();
		String today = day.format(end.getTime());
		end.add(java.util.Calendar.DAY_OF_MONTH, days);
		android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
				.edit().putString(RequestDataAtask.TRY_USE_TIME_DATA, today)
				.putString(RequestDataAtask.TRY_CURRENT_TIME_DATA, today)
				.putString(RequestDataAtask.TRY_END_TIME_DATA,
						day.format(end.getTime())).commit();
	}

	/**
	 * Runs the main looper once the app's request threads (NaviHttpHandler's and MapHttpHandler's,
	 * named NaviTask-... and MapTask-...) have answered (at most 10 s).
	 */
	public static void requestsAnswered() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			boolean asking = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				asking |= t.isAlive() && (t.getName().startsWith("NaviTask-") || t.getName().startsWith("MapTask-"));
			}
			if (!asking) {
				break;
			}
			Thread.sleep(20);
		}
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The engine's route outlives the screen: dropped (its simulation stopped first) as leaving navigation does. */
	public static void routeDropped() {
		com.ellaza.android.navi.NaviController engine = com.ellaza.android.trybuynavi.map.NaviManager.getNaviManager().getNaviController();
		if (engine != null && engine.isRouteExist()) {
			if (engine.isSimulating())
				engine.stopSimulation();
			engine.removeRouteInfo();
		}
	}

	/**
	 * Waits (at most 10 s) until the map's address look-up, run 0.5 s after the map last moved by
	 * MapCursorHelper's reducer on its own thread, has fired: it lands in this test, not the next.
	 */
	public static void addressLookUpLanded() throws Exception {
		final Object reducer = org.robolectric.util.ReflectionHelpers.getField(com.ellaza.android.mapbarmap.util.cursor.MapCursorHelper.getInstance(), "reducer");
		com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.until(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				synchronized (reducer) {
					return !(Boolean) org.robolectric.util.ReflectionHelpers.getField(reducer, "timing");
				}
			}
		});
	}

	/**
	 * Lets the framework's dispatcher thread handle the actions queued on it, and the main looper run
	 * the page switches they hand back (at most 10 s): a test's last press lands before its close
	 * exits the framework, not after (a page switched in then finds no framework).
	 */
	public static void actionsHandled() {
		com.ellaza.android.framework.ActionControlDispatcher dispatcher = com.ellaza.android.framework.ActionControlDispatcher.getInstance();
		if (dispatcher == null) {
			return;
		}
		final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		new android.os.Handler((android.os.Looper) org.robolectric.util.ReflectionHelpers.getField(dispatcher, "mServiceLooper"))
				.post(new Runnable() {
					public void run() {
						done.set(true);
					}
				});
		for (long end = System.currentTimeMillis() + 10000; !done.get() && System.currentTimeMillis() < end;) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	public static class Proxy extends ActivityProxyAbs {
		private final Activity activity;

		public Proxy(Activity activity) {
			super(null, null);
			this.activity = activity;
		}

		@Override
		public Context getContext() {
			return activity;
		}
	}

	public static class MapEvent extends ViewEventAbs {
		public MapEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
			super(tag, viewPara, proxy);
		}

		public void registerListener(Dialog dialog) {
		}

		public Object storeUIData() {
			return null;
		}

		public void doRefreshView(ViewPara viewPara) {
		}

		public void ModuleEvent(ActPara actPara) {
		}

		public void onClick(View v) {
		}
	}

	/** Keeps the last ViewPara its module sends; for the map, makes the map's view event. */
	public static class Handle extends ViewHandleAbs {
		public volatile ViewPara got;
		public volatile MapEvent event;

		public void init() {
		}

		public void pretreatUI(IActivityProxy act) {
		}

		protected Intent getIntent(IActivityProxy act) {
			return null;
		}

		public void switchView(IActivityProxy act) {
			event = new MapEvent(tag, viewPara, act);
			got = viewPara;
		}

		public void back(IActivityProxy act, HistoryNode node) {
		}
	}

	public static class MapModule extends ModuleAbs {
		public void init() {
		}

		public void reset() {
		}

		public Object doSyncTask(FuncPara fun) {
			return null;
		}

		public void doAsynchFunc(FuncPara fun) {
		}
	}
}
