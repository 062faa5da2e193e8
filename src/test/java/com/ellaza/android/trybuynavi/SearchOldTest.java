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
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Old-generation search, started as the map screen starts it (SearchActivity, keyword tab first).
 * DRAFT: kept out of the test build (pom testExcludes) until the old bases, ResultContainer and
 * MapbarJNI compile (helper engine-old).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchOldTest {

	private Activity keywordTab() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		return search.getLocalActivityManager().getCurrentActivity();
	}

	/** Waits for the search thread, then runs what it posted to the main thread. */
	private Intent nextScreen(Activity a) {
		for (int i = 0; i < 100; i++) {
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
		ResultContainer.searchKey_keyword = null;
		Activity k = keywordTab();
		EditText text = (EditText) k.findViewById(R.id.et_search_keyword_text);
		assertFalse(k.findViewById(R.id.btn_search_keyword).isEnabled());
		text.setText("加油站");
		assertTrue(k.findViewById(R.id.btn_search_keyword).isEnabled());
		text.setText("");
		assertFalse(k.findViewById(R.id.btn_search_keyword).isEnabled());
	}

	@Test
	public void keywordSearchOfflineOpensResultsThenDetail() {
		ResultContainer.searchKey_keyword = null;
		Activity k = keywordTab();
		((EditText) k.findViewById(R.id.et_search_keyword_text)).setText("加油站");
		k.findViewById(R.id.btn_search_keyword).performClick();
		Intent results = nextScreen(k);
		assertNotNull(results);
		assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
		assertTrue(ResultContainer.search_result_vPois.size() >= 2);

		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
		ListView list = (ListView) r.findViewById(R.id.lv_search_result_manager_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(r).getNextStartedActivity();
		assertEquals(DetailAddressActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(ResultContainer.mPOIObject.getName().contains("加油站"));
	}
}
