package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.OutCallActivity;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pojo.POIObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The navigation shortcut: a POI's detail page puts a shortcut on the launcher; the shortcut opens
 * OutCallActivity, which sends the map to navigate to that POI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviApplication.class)
public class NaviShortcutTest {

	@After
	public void stop() {
		OptionScreens.stop();
	}

	@Test
	public void shortcutFromDetailNavigatesToThePoi() throws Exception {
		OptionScreens screens = new OptionScreens();
		POIObject poi = new POIObject();
		poi.setName("北京西站");
		poi.setAddress("莲花池东路118号");
		poi.setLat(3989470);
		poi.setLon(11632180);
		ViewPara para = new ViewPara();
		para.actionType = 1073741846;
		para.setObj(poi);
		screens.open(para);
		screens.page().findViewById(R.id.ll_shortcut_navi).performClick();

		Intent install = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				install = i;
			}
		}
		assertNotNull(install);
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		Activity out = Robolectric.buildActivity(OutCallActivity.class, shortcut).create().get();
		Intent navi = shadowOf(out).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals("2005", navi.getStringExtra("method"));
		assertEquals("116.3218,39.8947,北京西站", navi.getStringExtra("end"));
	}
}
