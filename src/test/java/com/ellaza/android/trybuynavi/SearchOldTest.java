package com.ellaza.android.trybuynavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ellaza.android.POIObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Old-generation searches. SearchActivity's keyword and initials tabs (SearchKeywordActivity,
 * SearchInitialsActivity) and SearchBusActivity's station tab are started here with the intent the
 * tab gives them: Robolectric's TabActivity shadow does not start tab contents.
 * DRAFT: kept out of the test build (pom testExcludes) until the old generation compiles (old-core).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchOldTest {

	@Before
	public void clear() {
		ResultContainer.searchKey_keyword = null;
		ResultContainer.search_result_vPois = null;
		ResultContainer.search_from_where = 1;
	}

	private Activity keywordTab() {
		Intent tab = new Intent().putExtra("noService", true);
		return Robolectric.buildActivity(SearchKeywordActivity.class, tab).setup().get();
	}

	/** Waits for the search thread, then runs what it posted to the main thread. */
	static Intent nextScreen(Activity a) {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			SystemClock.sleep(20);
		}
		return null;
	}

	@Test
	public void emptyKeywordIsRefused() {
		Activity k = keywordTab();
		EditText text = (EditText) k.findViewById(R.id.et_search_keyword_text);
		assertFalse(k.findViewById(R.id.btn_search_keyword).isEnabled());
		text.setText("加油站");
		assertTrue(k.findViewById(R.id.btn_search_keyword).isEnabled());
		text.setText("");
		assertFalse(k.findViewById(R.id.btn_search_keyword).isEnabled());
	}

	@Test
	public void keywordSearchOfflineOpensResultsThenDetailThenMap() {
		Activity k = keywordTab();
		((EditText) k.findViewById(R.id.et_search_keyword_text)).setText("加油站");
		k.findViewById(R.id.btn_search_keyword).performClick();
		Intent results = nextScreen(k);
		assertNotNull(results);
		assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals(2, ResultContainer.search_result_vPois.size());

		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
		ListView list = (ListView) r.findViewById(R.id.lv_search_result_manager_list);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(r).getNextStartedActivity();
		assertEquals(DetailAddressActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("西单加油站", ResultContainer.mPOIObject.getName());

		DetailAddressActivity d = Robolectric.buildActivity(DetailAddressActivity.class, detail).setup().get();
		d.findViewById(R.id.btn_detail_view).performClick();
		Intent map = shadowOf(d).getNextStartedActivity();
		assertEquals(MMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(70, map.getIntExtra("FROM_WHERE", 0));
		assertEquals(3, map.getIntExtra("ACTION_FLAG", 0));
	}

	/** Runs the main looper until the list has an adapter (the searches post their lists). */
	static ListAdapter listed(ListView list) throws InterruptedException {
		for (int i = 0; i < 150 && list.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list.getAdapter();
	}

	@Test
	public void initialsSearchListsTheMatchesAndOpensOne() throws InterruptedException {
		ResultContainer.searchInitials_keyword = null;
		ResultContainer.searchInitials_cityTermData = null;
		SearchInitialsActivity a = Robolectric.buildActivity(SearchInitialsActivity.class,
				new Intent().putExtra("noService", true)).setup().get();
		((EditText) a.findViewById(R.id.et_search_initials_text)).setText("XD");
		ListView list = (ListView) a.findViewById(R.id.lv_search_initials_list);
		assertNotNull(listed(list));
		assertTrue(list.getAdapter().getCount() > 0);
		for (POIObject p : ResultContainer.searchInitials_SearchResult.getPOIs()) {
			assertTrue(p.getName(), p.getName().startsWith("西单"));
		}
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailAddressActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("FROM_WHERE", 0));
		assertTrue(ResultContainer.mPOIObject.getName().startsWith("西单"));
	}

	@Test
	public void busStationSearchListsStationsAndOpensOne() throws InterruptedException {
		ResultContainer.searchBusStation_keyword = null;
		SearchBusStationActivity a = Robolectric.buildActivity(SearchBusStationActivity.class,
				new Intent().putExtra("noService", true)).setup().get();
		// the last chosen city (上海 by default); pages are 1-based: page 1 asks for 1..100
		((EditText) a.findViewById(R.id.et_search_crossing_text)).setText("人民广场");
		a.findViewById(R.id.btn_search_crossing_go).performClick();
		ListView list = (ListView) a.findViewById(R.id.lv_search_crossing_list);
		assertNotNull(listed(list));
		assertEquals(1, list.getAdapter().getCount());
		POIObject station = ResultContainer.searchBusStation_SearchResult.getPOIs().elementAt(0);
		assertEquals("人民广场公交站", station.getName());
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(35, detail.getIntExtra("FROM_WHERE", 0));
	}
}
