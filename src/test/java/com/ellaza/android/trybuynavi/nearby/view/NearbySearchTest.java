package com.ellaza.android.trybuynavi.nearby.view;

import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.click;
import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.clickRow;
import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.until;
import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.search.SearchManager;
import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.search.view.KeywordSearchTest;
import com.ellaza.android.trybuynavi.util.widget.FeatureListView;
import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Nearby search from the map's nearby button: the page's centre is the map centre, named by
 * reverse geocoding in the offline data; a category of the hot grid is searched around it.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbySearchTest {
	private StandInServer server;

	@After
	public void stop() throws Exception {
		server.stop();
		KeywordSearchTest.exit();
	}

	/** The map's nearby button: the page once its centre is named; the centre's text. */
	private static TextView nearby(Activity activity) throws Exception {
		click(view(activity, R.id.btn_second));
		final TextView centre = (TextView) view(activity, R.id.center_context);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return centre.getText().length() > 0;
			}
		});
		return centre;
	}

	/** The grid's first item (保健按摩) opens a web page; the third, 加油站, is a category search. */
	@Test
	public void aCategoryIsSearchedAroundTheMapCentre() throws Exception {
		server = StandInServer.start();
		Activity activity = KeywordSearchTest.startMapWithOfflineData();
		assertEquals("东城区天安门广场", nearby(activity).getText().toString());

		clickRow((GridView) view(activity, R.id.nearby_header_grid_id), 2);
		ListView list = ((FeatureListView) view(activity, R.id.sch_result_offline_list)).getListView();
		assertTrue(SearchManager.OFFLINE);
		// the gas stations within reach of the centre, nearest first
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("东单加油站", ((POIObject) list.getAdapter().getItem(0)).getName());
		assertEquals("西单加油站", ((POIObject) list.getAdapter().getItem(1)).getName());
		// each row shows its distance from the centre, in metres
		assertEquals("2015m", distance(list, 0));
		assertEquals("2176m", distance(list, 1));
	}

	/** The distance the list's row at that position shows, once the row is shown. */
	private static String distance(final ListView list, final int position) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				View row = list.getChildAt(position - list.getFirstVisiblePosition());
				return row != null && row.findViewById(R.id.sch_result_item_dis).isShown();
			}
		});
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue(row.findViewById(R.id.sch_result_item_dis).isShown());
		return ((TextView) row.findViewById(R.id.sch_result_item_dis)).getText().toString();
	}

	/** With no offline data a hot row asks the search server around the centre, and lists its places. */
	@Test
	public void aCategoryIsSearchedOnlineWithoutOfflineData() throws Exception {
		server = StandInServer.start();
		MapStand.trial(30);
		Activity activity = KeywordSearchTest.startMap();
		nearby(activity);
		clickRow((GridView) view(activity, R.id.nearby_header_grid_id), 2);
		ListView list = ((FeatureListView) view(activity, R.id.sch_result_online_list)).getListView();
		assertFalse(SearchManager.OFFLINE);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("东单加油站", ((POIObject) list.getAdapter().getItem(0)).getName());
		assertEquals("西单加油站", ((POIObject) list.getAdapter().getItem(1)).getName());
	}

	/**
	 * Under the hot rows 周边 lists the categories; a group opens, and its category (景点,
	 * no hot row) is searched around the centre, its results listed as a hot row's are.
	 */
	@Test
	public void aCategoryOfTheListIsSearchedAroundTheMapCentre() throws Exception {
		server = StandInServer.start();
		Activity activity = KeywordSearchTest.startMapWithOfflineData();
		nearby(activity);
		ExpandableListView categories = (ExpandableListView) view(activity, R.id.expand_list_id);
		int group = press(categories, "景点", 0);
		press(categories, "景点", group + 1);
		ListView list = ((FeatureListView) view(activity, R.id.sch_result_offline_list)).getListView();
		// the sights within the engine's reach of the centre
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("天安门广场", ((POIObject) list.getAdapter().getItem(0)).getName());
		assertEquals("朝阳公园", ((POIObject) list.getAdapter().getItem(1)).getName());
	}

	/** Presses the first row of the list from that position on that reads text, the list scrolled to it; its position. */
	private static int press(final ListView list, final String text, final int from) throws Exception {
		final View[] row = new View[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getChildCount(); i++) {
					View v = list.getChildAt(i);
					TextView t = (TextView) v.findViewById(android.R.id.text1);
					if (t != null && text.equals(t.getText().toString()) && v.isShown()
							&& list.getPositionForView(v) >= from) {
						row[0] = v;
						return true;
					}
				}
				// not in sight: the list scrolled on by a row
				list.setSelection(list.getFirstVisiblePosition() + 1);
				return false;
			}
		});
		assertNotNull(text, row[0]);
		assertTrue(text, row[0].isShown());
		int position = list.getPositionForView(row[0]);
		list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
		return position;
	}
}
