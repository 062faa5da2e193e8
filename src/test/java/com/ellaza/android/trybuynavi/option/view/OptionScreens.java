package com.ellaza.android.trybuynavi.option.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.ellaza.android.framework.ActionControlDispatcher;
import com.ellaza.android.framework.core.action.IActionControl;
import com.ellaza.android.framework.core.view.ActivityProxyAbs;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.navi.NaviMapView;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.option.module.OptionModuleHandler;
import com.ellaza.android.trybuynavi.util.FrameHelper;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test stand for the option screens: one activity whose main screen holds the common area the
 * option pages are shown in, and the dispatcher with the option module (view handle and module).
 */
class OptionScreens {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final RelativeLayout commonArea = new RelativeLayout(activity);
	final Main main;

	static class Proxy extends ActivityProxyAbs {
		private final Activity activity;

		Proxy(Activity activity) {
			super(new ModType(Main.class.getName()), null);
			this.activity = activity;
		}

		public Context getContext() {
			return activity;
		}
	}

	/** The main screen under the option pages; the test sends its actions from here. */
	static class Main extends ViewEventAbs {
		Main(Proxy proxy) {
			super(new ModType(Main.class.getName()), new ViewPara(), proxy);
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

	OptionScreens(IActionControl... others) throws Exception {
		Field parent = FrameHelper.class.getDeclaredField("mLayoutParent");
		parent.setAccessible(true);
		parent.set(null, null);
		commonArea.setId(R.id.common_area);
		Proxy proxy = new Proxy(activity);
		main = new Main(proxy);
		proxy.setContentView(commonArea, main);
		ActionControlDispatcher.initInstance(activity);
		ActionControlDispatcher dispatcher = ActionControlDispatcher.getInstance();
		dispatcher.regist();
		dispatcher.registerFunction(new OptionAction(new OptionViewHandle(), new OptionModuleHandler()));
		for (IActionControl c : others) {
			dispatcher.registerFunction(c);
		}
	}

	/**
	 * What the launcher (MapViewActivity) does before the options open: reads the system settings
	 * and hands the navigation manager its map view.
	 */
	void withMap() {
		((NaviApplication) activity.getApplication()).initSysSeting(activity);
		NaviManager.getNaviManager().setMapView(new NaviMapView(activity));
	}

	/** Opens an option page as the app's first action. */
	void open(ViewPara para) throws Exception {
		ActionControlDispatcher.getInstance().launchFirstAction(OptionAction.class, para);
	}

	/** Lets the dispatcher and the main looper run until done answers true (at most 5 s). */
	static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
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
			ActionControlDispatcher.getInstance().exit();
			long end = System.currentTimeMillis() + 5000;
			while (ActionControlDispatcher.getInstance() != null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.yield();
			}
		}
	}
}
