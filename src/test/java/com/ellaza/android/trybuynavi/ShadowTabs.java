/*
 * Test support: Robolectric shadows that let the framework's own tab code run. Robolectric's
 * shadows of TabActivity, TabHost and TabHost.TabSpec are fakes: the tab host has no TabWidget, a
 * tab's intent starts no screen and the tab screen's current content is whatever a test set; its
 * Activity shadow answers getParent() from a field only tests set. These take their place (a shadow
 * named in robolectric.properties replaces Robolectric's own for the same class) and leave the work
 * to the platform's classes, as on a device: the tab host finds its TabWidget and content in the
 * layout, a tab's intent is started by the LocalActivityManager and shown in the tab content, and a
 * screen started in a group answers getParent() with that group once started (while it is created,
 * isChild() tells it). Tabs extends Robolectric's TabActivity shadow, so Shadows.shadowOf(tab screen)
 * still serves, and calls the real methods that shadow faked. (They sit with the tests, not in
 * stubs/: a shadow of a view or activity extends Robolectric's shadow of its superclass, which only
 * the tests compile against.)
 */
package com.ellaza.android.trybuynavi;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public class ShadowTabs {
	/** Starts a screen as the platform does; the screen's parent is then told to its Activity shadow. */
	@Implements(LocalActivityManager.class)
	public static class Manager {
		@RealObject
		private LocalActivityManager real;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			Window window = reflector(ManagerReflector.class, real).startActivity(id, intent);
			android.app.Activity parent = reflector(ManagerReflector.class, real).getParent();
			((ShadowActivity) Shadow.extract(real.getActivity(id))).setParent(parent);
			return window;
		}
	}

	@ForType(LocalActivityManager.class)
	interface ManagerReflector {
		@Direct
		Window startActivity(String id, Intent intent);

		@Accessor("mParent")
		android.app.Activity getParent();
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowTabActivity {
		@RealObject
		private TabActivity real;

		@Implementation
		protected TabHost getTabHost() {
			return reflector(TabsReflector.class, real).getTabHost();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(TabsReflector.class, real).getTabWidget();
		}

		@Implementation
		protected android.app.Activity getCurrentActivity() {
			return reflector(GroupReflector.class, real).getCurrentActivity();
		}
	}

	@ForType(TabActivity.class)
	interface TabsReflector {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}

	@ForType(ActivityGroup.class)
	interface GroupReflector {
		@Direct
		android.app.Activity getCurrentActivity();
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
