package com.ellaza.android.trybuynavi.search.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.search.action.SearchAction;
import com.ellaza.android.trybuynavi.search.view.widget.SCHConditionView;
import com.ellaza.android.trybuynavi.search.view.widget.SCHResultView;
import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * Keyword search from the search page (10001, as the map's search button opens it): the key is
 * searched in the page's city and the results are listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviApplication.class)
public class KeywordSearchTest {
	private StandInServer server;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stop() {
		SearchScreens.stop();
		SearchManager.OFFLINE = false;
		server.stop();
	}

	private static SCHConditionView openSearch(SearchScreens screens) throws Exception {
		ViewPara para = new ViewPara();
		para.actionType = 10001;
		screens.open(SearchAction.class, para);
		return screens.page(SCHConditionView.class);
	}

	/** Without offline data the key goes to the search server and its places are listed. */
	@Test
	public void onlineResultsAreListed() throws Exception {
		SearchScreens screens = new SearchScreens();
		SCHConditionView search = openSearch(screens);
		assertEquals("北京市", ((TextView) search.findViewById(R.id.sch_condition_city)).getText().toString());

		// an empty key is refused: no search starts (no wait dialog)
		search.findViewById(R.id.sch_condition_search).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		((TextView) search.findViewById(R.id.sch_condition_key)).setText("公园");
		search.findViewById(R.id.sch_condition_search).performClick();
		SCHResultView result = screens.page(SCHResultView.class);
		assertFalse(SearchManager.OFFLINE);
		ListView list = result.getOnlineListView().getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("海淀公园", ((POIObject) list.getAdapter().getItem(0)).getName());

		assertEquals("朝阳公园", ((POIObject) list.getAdapter().getItem(1)).getName());
		// a tapped result goes to the map (1073742825, arg1 1004): waits for the map's engine to
		// load under Robolectric (NaviApplication.setTrackMode needs its NaviController)
	}
}
