package com.ellaza.android.trybuynavi.nearby.view;

import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.until;
import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.search.SearchManager;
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

	/** The grid's first item (保健按摩) opens a web page; the third, 加油站, is a category search. */
	@Test
	public void aCategoryIsSearchedAroundTheMapCentre() throws Exception {
		server = StandInServer.start();
		Activity activity = KeywordSearchTest.startMapWithOfflineData();
		view(activity, R.id.btn_second).performClick();
		final TextView centre = (TextView) view(activity, R.id.center_context);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return centre.getText().length() > 0;
			}
		});
		assertEquals("东城区天安门广场", centre.getText().toString());

		((GridView) view(activity, R.id.nearby_header_grid_id)).performItemClick(null, 2, 2);
		ListView list = ((FeatureListView) view(activity, R.id.sch_result_offline_list)).getListView();
		assertTrue(SearchManager.OFFLINE);
		// the gas stations within reach of the centre, nearest first
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("东单加油站", ((POIObject) list.getAdapter().getItem(0)).getName());
		assertEquals("西单加油站", ((POIObject) list.getAdapter().getItem(1)).getName());
	}
}
