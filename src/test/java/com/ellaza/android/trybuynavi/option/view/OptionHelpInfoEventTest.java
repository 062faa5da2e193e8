/*
 * Runs the real OptionAction against a recording view handle and a module that does nothing, to
 * see which pages the help list asks for. The test launches action 8 through the dispatcher and
 * waits until the handle records it. It then builds the help page directly with the factory and
 * OptionHelpInfoEvent, clicks its three rows in order, and waits for three more requests. Each
 * wait polls with a five-second deadline, idling the main looper on every turn.
 */
package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.framework.ActionControlDispatcher;
import com.ellaza.android.framework.core.module.ModuleAbs;
import com.ellaza.android.framework.core.view.ActivityProxyAbs;
import com.ellaza.android.framework.core.view.HistoryNode;
import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.ViewHandleAbs;
import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.option.action.OptionAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The help page (option 8) lists icon explanation, voice commands and the disclaimer; choosing one
 * asks the option module for that page (80, 82, 81).
 */
@RunWith(RobolectricTestRunner.class)
public class OptionHelpInfoEventTest {

	/**
	 * Minimal activity proxy that returns the Robolectric activity as the context; the base gets
	 * null for both constructor arguments.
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

	/** Records the pages asked of the option module. */
	static class Pages extends ViewHandleAbs {
		/**
		 * Action types in the order switchView received them; the list is copy-on-write because it
		 * is appended to while the test polls its size.
		 */
		final List<Integer> asked = new CopyOnWriteArrayList<Integer>();

		public void init() {
		}

		public void pretreatUI(IActivityProxy act) {
		}

		protected Intent getIntent(IActivityProxy act) {
			return null;
		}

		public void switchView(IActivityProxy act) {
			// Each page the option module is asked to show adds its action type here; every other
			// handle method does nothing.
			asked.add(viewPara.actionType);
		}

		public void back(IActivityProxy act, HistoryNode node) {
		}
	}

	/**
	 * Module that does nothing and returns null from doSyncTask, so OptionAction runs with no data
	 * behind it.
	 */
	static class Module extends ModuleAbs {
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

	@After
	public void stop() {
		// Tears down only if a dispatcher exists. It calls MapStand.actionsHandled before exit,
		// then idles the main looper until the instance is gone or five seconds pass.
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
	public void eachHelpEntryOpensItsPage() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Proxy proxy = new Proxy(activity);
		// The dispatcher is created for this activity and registered, then given an OptionAction
		// built around the recording handle and the empty module.
		ActionControlDispatcher.initInstance(activity);
		ActionControlDispatcher dispatcher = ActionControlDispatcher.getInstance();
		dispatcher.regist();
		Pages pages = new Pages();
		dispatcher.registerFunction(new OptionAction(pages, new Module()));
		ViewPara para = new ViewPara();
		para.actionType = 8;
		dispatcher.launchFirstAction(OptionAction.class, para);
		long end = System.currentTimeMillis() + 5000;
		// Waits for the launch to reach switchView, which records [8]; the loop ends as soon as
		// anything is recorded.
		while (pages.asked.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}

		View v = new OptionViewFactory().createView(activity, para);
		activity.setContentView(v);
		// The event is given OptionAction's module type, which is where the row clicks are
		// expected to arrive.
		OptionHelpInfoEvent help = new OptionHelpInfoEvent(new ModType(OptionAction.class.getName()), para, proxy);
		help.registerListener(v);
		help.setViewData(OPTION_VIEW_TYPE.option_help_info, null);
		// Idles the main looper so that posted list updates are applied before the adapter is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) v.findViewById(R.id.option_center_content_list);
		assertEquals(3, list.getAdapter().getCount());
		String[] names = { activity.getString(R.string.option_icon_explain),
				activity.getString(R.string.option_voice_command), activity.getString(R.string.option_disclaimer) };
		for (int i = 0; i < 3; i++) {
			// Each row is a map whose option_name matches the string for its position; clicking it
			// in turn queues one page request.
			assertEquals(names[i], ((HashMap<?, ?>) list.getAdapter().getItem(i)).get("option_name"));
			list.performItemClick(list.getChildAt(i), i, i);
		}
		end = System.currentTimeMillis() + 5000;
		while (pages.asked.size() < 4 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// Requests follow the row order after the launch's 8: icon explanation 80, voice commands
		// 82, disclaimer 81.
		assertEquals("[8, 80, 82, 81]", pages.asked.toString());
	}
}
