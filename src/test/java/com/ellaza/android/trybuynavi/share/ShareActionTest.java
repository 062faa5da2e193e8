/*
 * Drives one share request from start to end inside a bare Activity. The test builds the
 * dispatcher and registers a map action backed by a plain Handle alongside the ShareAction. It
 * launches the splash map action so the handle gets its view event, then sends action 1024
 * carrying a ShareModel from that event. It pumps the main looper until a chooser intent appears
 * and checks the wrapped ACTION_SEND text. The after-hook tears down the dispatcher singleton so
 * the next test can initialise a fresh one.
 */
package com.ellaza.android.trybuynavi.share;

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
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.share.model.ShareModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A share request (action 1024 with a ShareModel, as the POI detail page sends it) goes through the
 * dispatcher to ShareAction, whose view hands the text to the system chooser. The map screen that
 * sends it is stood in for by a bare map handle until MapViewActivity is in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActionTest {

	@After
	public void stop() {
		// The dispatcher is a process-wide singleton; after exit() the loop idles the main looper
		// until getInstance() returns null, for at most five seconds, so a later initInstance
		// starts from nothing.
		if (ActionControlDispatcher.getInstance() != null) {
			MapStand.actionsHandled();
			ActionControlDispatcher.getInstance().exit();
			long end = System.currentTimeMillis() + 5000;
			while (ActionControlDispatcher.getInstance() != null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.yield();
			}
		}
	}

	@Test
	public void sharingAPoiOpensTheChooserWithItsNameAndLink() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Built only for what its constructor does; the reference itself is not kept.
		new Proxy(activity);
		ActionControlDispatcher.initInstance(activity);
		ActionControlDispatcher dispatcher = ActionControlDispatcher.getInstance();
		dispatcher.regist();
		final Handle map = new Handle();
		// Both actions are registered before the first launch, since the launch names MapAction
		// and the share request later names ShareAction by class.
		dispatcher.registerFunction(new MapAction(map, new MapModule()));
		dispatcher.registerFunction(new ShareAction(new ShareViewHandle(), null));
		ViewPara first = new ViewPara();
		first.actionType = MapAction.MAPACTION_SPLASH;
		dispatcher.launchFirstAction(MapAction.class, first);
		// The handle's event is only filled in once the splash action has been handled on the main
		// looper, and the share request is sent through it.
		while (map.event == null) {
			idle();
		}

		ViewPara para = new ViewPara();
		para.setActionType(1024);
		ShareModel model = new ShareModel();
		model.setName("天安门");
		model.setmUrl("http://poi.example/p/123");
		para.setObj(model);
		map.event.sendActionAndPushHistory(para, ShareAction.class);

		Intent chooser = null;
		long end = System.currentTimeMillis() + 10000;
		// The chooser is started after some looper turns, so this polls for up to ten seconds;
		// getNextStartedActivity takes the intent off the queue as it returns it.
		while (chooser == null && System.currentTimeMillis() < end) {
			idle();
			chooser = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real share intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("天安门 http://poi.example/p/123", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(1, ViewEventAbs.getHistorySize());
	}

	/**
	 * Runs pending main-looper work, then sleeps 5 ms so work on other threads can post back
	 * before the next check.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(5);
	}
}
