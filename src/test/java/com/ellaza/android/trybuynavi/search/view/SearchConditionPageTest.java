package com.ellaza.android.trybuynavi.search.view;

import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.click;
import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.clickRow;
import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.startMap;
import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.until;
import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.city.CityActivity;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.widget.FeatureListView;
import com.ellaza.android.trybuynavi.util.widget.suggest.SuggestView;
import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The search page (the map's search button): its city label opens the city list, and the area
 * under the field offers what was searched before and the places the server suggests.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchConditionPageTest {
	private StandInServer server;
	private Activity activity;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		MapStand.trial(30);
		activity = startMap();
		click(view(activity, R.id.btn_frist));
	}

	@After
	public void stop() throws Exception {
		server.stop();
		KeywordSearchTest.exit();
	}

	/** The city list the page started: the row named is tapped (null: Back), its answer handed back. */
	private void cityList(String name) throws Exception {
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CityActivity.class.getName(), request.getComponent().getClassName());
		ActivityController<CityActivity> cities = Robolectric.buildActivity(CityActivity.class, request).setup();
		if (name == null) {
			cities.get().onBackPressed();
		} else {
			ListView list = (ListView) cities.get().findViewById(R.id.city_activity_list);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (name.equals(list.getAdapter().getItem(i))) {
					list.setSelection(i); // scrolled to it
					clickRow(list, i);
				}
			}
		}
		assertTrue(cities.get().isFinishing());
		shadowOf(activity).receiveResult(request, shadowOf(cities.get()).getResultCode(),
				shadowOf(cities.get()).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's Back, then waits until the page given is shown (or, with shown false, left). */
	private void back(final View page, final boolean shown) throws Exception {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return page.isShown() == shown;
			}
		});
	}

	private static Point mapCentre() {
		return NaviManager.getNaviManager().getNaviMapView().getController().getWorldCenter();
	}

	/** The search's result rows shown online. */
	private List<String> onlineResults() throws Exception {
		ListView list = ((FeatureListView) view(activity, R.id.sch_result_online_list)).getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((POIObject) list.getAdapter().getItem(i)).getName());
		return names;
	}

	/** The label opens the city list; the city picked is shown, the map goes there, the next search is in it. */
	@Test
	public void theCityLabelChangesTheSearchCity() throws Exception {
		TextView city = (TextView) view(activity, R.id.sch_condition_city);
		assertEquals("北京市", city.getText().toString());
		Point before = new Point(mapCentre());

		// Back from the list changes nothing
		click(city);
		cityList(null);
		assertEquals("北京市", city.getText().toString());
		assertEquals(before, mapCentre());

		click(city);
		cityList("上海市");
		assertEquals("上海市", city.getText().toString());
		Point c = mapCentre();
		assertEquals(121.5, c.x / 100000.0, 0.3);
		assertEquals(31.2, c.y / 100000.0, 0.3);

		// 北京 has two gas stations, 上海 one
		((TextView) view(activity, R.id.sch_condition_key)).setText("加油站");
		click(view(activity, R.id.sch_condition_search));
		assertEquals(Arrays.asList("浦东加油站"), onlineResults());
	}

	/** A tap on the key field, as a finger's down and up. */
	private static void tap(View v) {
		assertTrue(v.isShown());
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The rows the field's suggestion list shows. */
	private static List<String> suggestions(SuggestView key) {
		List<String> rows = new ArrayList<String>();
		if (key.isPopupShowing()) {
			ListAdapter a = key.getAdapter();
			for (int i = 0; i < a.getCount(); i++)
				rows.add((String) a.getItem(i));
		}
		return rows;
	}

	/** Taps the suggestion row named. */
	private static void pick(SuggestView key, String name) throws Exception {
		ListView list = ((ListPopupWindow) ReflectionHelpers.getField(key, "mPopup")).getListView();
		int i = suggestions(key).indexOf(name);
		assertTrue(name + " offered", i >= 0);
		clickRow(list, i);
	}

	/**
	 * A keyword searched is offered under the field the next time, and picking it
	 * searches it again; a place the server suggests for what is typed opens on the map.
	 */
	@Test
	public void theFieldOffersWhatWasSearchedBefore() throws Exception {
		final SuggestView key = (SuggestView) view(activity, R.id.sch_condition_key);
		tap(key);
		assertEquals(new ArrayList<String>(), suggestions(key));
		key.setText("公园");
		click(view(activity, R.id.sch_condition_search));
		assertEquals(Arrays.asList("海淀公园", "朝阳公园"), onlineResults());

		// back to the map (the first Back leaves the field, the second the page), and the search button again
		back(key, true);
		back(key, true);
		back(key, false);
		assertFalse(key.isShown());
		click(view(activity, R.id.btn_frist));
		final SuggestView field = (SuggestView) view(activity, R.id.sch_condition_key);
		assertEquals("", field.getText().toString());
		tap(field);
		assertEquals(Arrays.asList("公园"), suggestions(field));
		pick(field, "公园");
		assertEquals(Arrays.asList("海淀公园", "朝阳公园"), onlineResults());

		// typed: the server's places for it are offered; one picked is shown on the map
		back(field, true);
		field.setText("");
		tap(field);
		field.setText("朝阳");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return suggestions(field).contains("朝阳公园");
			}
		});
		assertEquals(Arrays.asList("朝阳公园", "国贸饭店"), suggestions(field));
		pick(field, "朝阳公园");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !field.isShown();
			}
		});
		assertFalse(field.isShown());
		assertEquals("朝阳公园", ((NaviApplication) activity.getApplication()).getBubblePoi().getName());
	}
}
