/*
 * Tests ActionControlDispatcher with the real MapAction and UserAction wired to stub view handles
 * and modules that only record calls. Setup starts the dispatcher, registers both actions and
 * launches the map splash view. Each test then sends actions or system events and polls with await
 * until the recorded effect appears, because the effects are not in place when the sending call
 * returns. Teardown exits the dispatcher unless a test has already done so.
 */
package com.ellaza.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.user.action.UserAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The map and user actions plugged into the dispatcher with tiny view handles and modules
 * (the framework's plug-in point); their own handles need screens not in the build yet.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionControlDispatcherTest {

	/**
	 * Activity proxy whose only job is to return the Robolectric activity as its context.
	 */
	static class Proxy extends ActivityProxyAbs {
		private final Activity activity;

		Proxy(Activity activity) {
			super(null, null);
			this.activity = activity;
		}

		@Override
		public Context getContext() {
			return activity;
		}
	}

	/**
	 * View event stub whose callbacks are all empty except storeUIData, whose value lets the
	 * history test check what was saved.
	 */
	static class Event extends ViewEventAbs {
		Event(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
			super(tag, viewPara, proxy);
		}

		@Override
		public void registerListener(Dialog dialog) {
		}

		@Override
		public Object storeUIData() {
			// For the splash view this yields "ui-1000", the UIData the back test expects.
			return "ui-" + viewPara.actionType;
		}

		@Override
		public void doRefreshView(ViewPara viewPara) {
		}

		@Override
		public void ModuleEvent(ActPara actPara) {
		}

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * View handle stub that records each shown action type, the event made for it, and the node
	 * and parameters passed to back.
	 */
	static class Handle extends ViewHandleAbs {
		/**
		 * A thread-safe list and volatile fields, because the dispatcher may write these on
		 * another thread while await reads them.
		 */
		final List<Integer> shown = new CopyOnWriteArrayList<Integer>();
		volatile Event event;
		volatile HistoryNode backNode;
		volatile ViewPara backPara;

		@Override
		public void init() {
		}

		@Override
		public void pretreatUI(IActivityProxy act) {
		}

		@Override
		protected Intent getIntent(IActivityProxy act) {
			return null;
		}

		@Override
		public void switchView(IActivityProxy act) {
			// A fresh Event is made on each switch, so tests can send actions from the view
			// currently shown.
			event = new Event(tag, viewPara, act);
			shown.add(viewPara.actionType);
		}

		@Override
		public void back(IActivityProxy act, HistoryNode curHistoryNode) {
			backPara = viewPara;
			backNode = curHistoryNode;
		}
	}

	/**
	 * Module stub that logs each system event and each sync or async function call as text, in the
	 * order they arrive.
	 */
	static class Module extends ModuleAbs {
		final List<String> log = new CopyOnWriteArrayList<String>();

		@Override
		public void init() {
		}

		@Override
		public void reset() {
		}

		@Override
		public void sysEvent(int eType) {
			log.add("sys " + eType);
			// Calls the base class too, so any handling it does for system events still runs.
			super.sysEvent(eType);
		}

		@Override
		public Object doSyncTask(FuncPara fun) {
			log.add("sync " + fun.actionType);
			// Returns null because no test checks the sync result.
			return null;
		}

		@Override
		public void doAsynchFunc(FuncPara fun) {
			log.add("async " + fun.actionType);
		}
	}

	interface Check {
		boolean ok();
	}

	/**
	 * JUnit builds a new test instance for each test method, so each test gets fresh stubs.
	 */
	private final Handle mapView = new Handle();
	private final Handle userView = new Handle();
	private final Module mapModule = new Module();
	private final Module userModule = new Module();
	private ActionControlDispatcher dispatcher;

	@Before
	public void start() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The proxy is constructed before initInstance, and the object is not kept.
		new Proxy(activity);
		ActionControlDispatcher.initInstance(activity);
		dispatcher = ActionControlDispatcher.getInstance();
		dispatcher.regist();
		dispatcher.registerFunction(new MapAction(mapView, mapModule));
		dispatcher.registerFunction(new UserAction(userView, userModule));
		ViewPara first = new ViewPara();
		first.actionType = MapAction.MAPACTION_SPLASH;
		// The test expects the dispatcher to init every control first; await then waits for the
		// map handle's switchView.
		dispatcher.launchFirstAction(MapAction.class, first);
		await(new Check() {
			public boolean ok() {
				return mapView.event != null;
			}
		});
	}

	@After
	public void stop() {
		// The last test exits the dispatcher itself and checks that the instance is null, so the
		// exit here is skipped then.
		if (ActionControlDispatcher.getInstance() != null) {
			dispatcher.exit();
			await(new Check() {
				public boolean ok() {
					return ActionControlDispatcher.getInstance() == null;
				}
			});
		}
	}

	private static void await(Check check) {
		// Polls for up to 5000 ms, idling the main looper each round so posted work runs, then
		// sleeping 5 ms; an interrupt during the sleep is ignored.
		long end = System.currentTimeMillis() + 5000;
		while (!check.ok()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
		}
	}

	@Test
	public void launchFirstActionInitsEveryControlThenShowsTheFirstView() {
		// Only the splash action type is shown and the user view has not been switched to, yet
		// both modules got the same system event during launch.
		assertEquals("[1000]", mapView.shown.toString());
		assertTrue(userView.shown.isEmpty());
		assertEquals("[sys 16777216]", mapModule.log.toString());
		assertEquals("[sys 16777216]", userModule.log.toString());
	}

	@Test
	public void funcParaReachesTheTargetModuleAsyncByDefaultOrSync() {
		FuncPara login = new FuncPara();
		// No function type is set, so this call takes the default async path.
		login.setActionType(8192);
		mapView.event.sendAction(login, UserAction.class);
		FuncPara favourites = new FuncPara();
		favourites.actionType = 3;
		favourites.setFunctionType(FuncPara.FuncType.sync);
		mapView.event.sendAction(favourites, UserAction.class);
		await(new Check() {
			public boolean ok() {
				// Three entries: the system event from launch plus the two calls.
				return userModule.log.size() == 3;
			}
		});
		assertEquals("[sys 16777216, async 8192, sync 3]", userModule.log.toString());
		assertEquals("[sys 16777216]", mapModule.log.toString());
	}

	@Test
	public void goBackRestoresThePreviousHistoryNode() {
		final Event map = mapView.event;
		ViewPara login = new ViewPara();
		login.setActionType(4096);
		// Pushing history before switching records the map view, so goBack can return to it.
		map.sendActionAndPushHistory(login, UserAction.class);
		await(new Check() {
			public boolean ok() {
				return userView.event != null;
			}
		});
		assertEquals("[4096]", userView.shown.toString());
		assertEquals(1, ViewEventAbs.getHistorySize());

		ViewPara result = new ViewPara();
		result.arg1 = 7;
		// arg1 7 travels back to the map view in the parameters passed to back.
		userView.event.goBack(result, false);
		await(new Check() {
			public boolean ok() {
				return mapView.backNode != null;
			}
		});
		// The popped node holds the map's own Event and the UI data it stored.
		assertSame(map, mapView.backNode.selfViewEvent);
		assertEquals("ui-1000", mapView.backNode.UIData);
		assertEquals(7, mapView.backPara.arg1);
		assertEquals(UserAction.class.getName(), mapView.backPara.getSrcTag().toString());
		assertEquals(0, ViewEventAbs.getHistorySize());
		// back is called instead of switchView, so the shown list is unchanged.
		assertEquals("[1000]", mapView.shown.toString());
	}

	@Test
	public void systemEventsReachEveryControlAndExitEndsTheDispatcher() {
		final AtomicBoolean exited = new AtomicBoolean();
		dispatcher.setExitListener(new ExitListener() {
			public void onExit() {
				exited.set(true);
			}
		});
		// A second system event code is sent, then exit, which sends a third to each module and
		// fires the exit listener.
		dispatcher.sendSysInitFinishedMessage();
		dispatcher.exit();
		await(new Check() {
			public boolean ok() {
				return exited.get();
			}
		});
		String expected = "[sys 16777216, sys 16777217, sys " + Integer.MIN_VALUE + "]";
		assertEquals(expected, mapModule.log.toString());
		assertEquals(expected, userModule.log.toString());
		// exit clears the singleton, so the After method skips its own exit.
		assertNull(ActionControlDispatcher.getInstance());
	}
}
