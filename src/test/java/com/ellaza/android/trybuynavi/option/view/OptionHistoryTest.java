/*
 * Fills the history with two places through FavoriteProviderUtil with category 4, then opens the
 * history page with action 2 and checks that both names are listed, in either order.
 */
package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The destination history (option 2) lists the places navigated to, as the map records them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviApplication.class)
public class OptionHistoryTest {

	@After
	public void stop() {
		OptionScreens.stop();
	}

	/**
	 * Builds a POI with only a name and whole-number coordinates; OptionListsTest reuses it for
	 * its places.
	 */
	static POIObject place(String name, int lat, int lon) {
		POIObject poi = new POIObject();
		poi.setName(name);
		poi.setLat(lat);
		poi.setLon(lon);
		return poi;
	}

	@Test
	public void historyPageListsTheDestinations() throws Exception {
		OptionScreens screens = new OptionScreens();
		// what the map keeps when a route to each starts
		FavoriteProviderUtil.insertPoiData(screens.activity, place("北京西站", 3989470, 11632180), 4, -1);
		FavoriteProviderUtil.insertPoiData(screens.activity, place("天安门", 3990870, 11639750), 4, -1);
		ViewPara para = new ViewPara();
		para.actionType = 2;
		screens.open(para);
		ListView list = (ListView) screens.page().findViewById(R.id.option_center_content_list);
		// Two inserted rows give exactly two entries.
		assertEquals(2, list.getAdapter().getCount());
		// The two names are joined and checked by containment, so the test does not fix the list's
		// order.
		String names = ((POIObject) list.getAdapter().getItem(0)).getName() + ","
				+ ((POIObject) list.getAdapter().getItem(1)).getName();
		assertEquals(true, names.contains("北京西站") && names.contains("天安门"));
	}
}
