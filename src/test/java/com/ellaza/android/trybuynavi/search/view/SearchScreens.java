package com.ellaza.android.trybuynavi.search.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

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
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.action.MapAction;
import com.ellaza.android.trybuynavi.nearby.action.NearbyAction;
import com.ellaza.android.trybuynavi.nearby.module.NearbyModuleHandler;
import com.ellaza.android.trybuynavi.nearby.view.NearbyViewHandle;
import com.ellaza.android.trybuynavi.route.action.RouteAction;
import com.ellaza.android.trybuynavi.route.module.RouteModuleHandler;
import com.ellaza.android.trybuynavi.route.view.RouteViewHandle;
import com.ellaza.android.trybuynavi.search.action.SearchAction;
import com.ellaza.android.trybuynavi.search.module.SearchModuleHandler;
import com.ellaza.android.trybuynavi.util.FrameHelper;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test stand for the search, nearby and route pages as MapViewActivity registers them: one
 * activity holding the common area the pages are shown in, and the dispatcher with their real
 * handles and modules. The map under them is a bare handle that keeps what the pages send it
 * (until MapViewActivity starts under Robolectric).
 */
class SearchScreens {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final RelativeLayout commonArea = new RelativeLayout(activity);
	final Map map = new Map();

	static class Proxy extends ActivityProxyAbs {
		private final Activity activity;

		Proxy(Activity activity) {
			super(new ModType(MapAction.class.getName()), null);
			this.activity = activity;
		}

		public Context getContext() {
			return activity;
		}
	}

	static class MapEvent extends ViewEventAbs {
		MapEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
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

	/** The map: keeps the last ViewPara sent to it. */
	static class Map extends ViewHandleAbs {
		volatile ViewPara got;

		public void init() {
		}

		public void pretreatUI(IActivityProxy act) {
		}

		protected Intent getIntent(IActivityProxy act) {
			return null;
		}

		public void switchView(IActivityProxy act) {
			got = viewPara;
		}

		public void back(IActivityProxy act, HistoryNode node) {
		}
	}

	static class MapModule extends ModuleAbs {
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

	SearchScreens() throws Exception {
		Field parent = FrameHelper.class.getDeclaredField("mLayoutParent");
		parent.setAccessible(true);
		parent.set(null, null);
		commonArea.setId(R.id.common_area);
		// as MapViewActivity.onCreate does
		FrameHelper.setAppContext(activity.getApplicationContext());
		// as NaviManager.init does once the map is loaded: the engine's POI search answers the searcher
		new POISearcherImpl(activity).setParams(3, 200);
		Proxy proxy = new Proxy(activity);
		proxy.setContentView(commonArea, new MapEvent(new ModType(MapAction.class.getName()), new ViewPara(), proxy));
		ActionControlDispatcher.initInstance(activity);
		ActionControlDispatcher dispatcher = ActionControlDispatcher.getInstance();
		dispatcher.regist();
		dispatcher.registerFunction(new MapAction(map, new MapModule()));
		dispatcher.registerFunction(new SearchAction(new SearchViewHandle(), new SearchModuleHandler()));
		dispatcher.registerFunction(new NearbyAction(new NearbyViewHandle(), new NearbyModuleHandler()));
		dispatcher.registerFunction(new RouteAction(new RouteViewHandle(), new RouteModuleHandler()));
	}

	/** Opens a page as the app's first action. */
	void open(Class<?> action, ViewPara para) throws Exception {
		ActionControlDispatcher.getInstance().launchFirstAction(action, para);
	}

	/** Lets the dispatcher, the searches and the main looper run until done answers true (at most 10 s). */
	static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page shown in the common area once it is of the given class. */
	<T extends View> T page(final Class<T> type) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return commonArea.getChildCount() > 0 && type.isInstance(commonArea.getChildAt(0));
			}
		});
		return type.cast(commonArea.getChildAt(0));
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
