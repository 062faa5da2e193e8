/*
 * Opens the ad's web page event on an inflated ad_web_view layout in a plain activity. The event
 * is built with action 7 and a configuration carrying a title and a page URL. The test checks that
 * the title bar shows the title and that the web view loaded the URL. It also checks that
 * unchecking and checking the bottom box turns MapActivityButtonSetter's open state off and on.
 */
package com.ellaza.android.trybuynavi.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.ellaza.android.framework.core.view.ActivityProxyAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.util.widget.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad's web page (action 7, as the map ad button and the search result banner send it): the
 * page of the configuration opens under its title, and its check box switches the map's activity
 * button.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewEventTest {

	/**
	 * Supplies only the activity as the context; the event is built with a null module type.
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

	@Test
	public void theActivityPageOpensAndItsBoxSwitchesTheMapButton() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The event reads its title and page URL from this object, which is passed in through
		// ViewPara.setObj.
		MapActivityButtonSetter.ConfigurationContent config = new MapActivityButtonSetter.ConfigurationContent();
		config.setActivityTitle("试驾活动");
		config.setPageUrl("http://life.example/w/drive.jsp");
		ViewPara para = new ViewPara();
		para.actionType = 7;
		para.setObj(config);
		View page = LayoutInflater.from(activity).inflate(R.layout.ad_web_view, null);
		new WebViewEvent(null, para, new Proxy(activity)).registerListener(page);

		assertEquals("试驾活动", ((TitleBar) page.findViewById(R.id.chinesepoker_top_layout)).getTitle());
		WebView web = (WebView) page.findViewById(R.id.chinesepoker_webview);
		// Robolectric's web view loads nothing; its shadow only records the last URL it was asked
		// to load.
		assertEquals("http://life.example/w/drive.jsp", shadowOf(web).getLastLoadedUrl());

		CheckBox box = (CheckBox) page.findViewById(R.id.chinesepoker_bottom_check);
		assertEquals(View.VISIBLE, box.getVisibility());
		// Unchecking first, then checking, shows that the box drives the state both ways, whatever
		// the state was before.
		box.setChecked(false);
		assertFalse(MapActivityButtonSetter.isOpen());
		box.setChecked(true);
		assertTrue(MapActivityButtonSetter.isOpen());
	}
}
