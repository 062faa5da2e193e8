/*
 * Starts the city chooser and finds 上海市 in its list by scanning the adapter's items. It clicks
 * that entry, then reads the result the activity set: code RESULT_OK, the activity finishing, and
 * a CityInfo under "cityResult". The test checks the CityInfo's name and its "lat,lon" location
 * string.
 */
package com.ellaza.android.trybuynavi.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.pojo.CityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {

	/** Choosing a city hands back its name and centre ("lat,lon") as cityResult. */
	@Test
	public void choosingACityReturnsItsNameAndCentre() {
		Activity act = Robolectric.buildActivity(CityActivity.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.city_activity_list);
		// Stays -1 if no item matches, which the assertion below reports as a missing listing.
		int shanghai = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("上海市".equals(list.getAdapter().getItem(i))) {
				shanghai = i;
			}
		}
		assertTrue("上海市 is listed", shanghai >= 0);
		// A null view is enough here; the position and id tell the list's click handler which item
		// was chosen.
		list.performItemClick(null, shanghai, shanghai);

		ShadowActivity sa = Shadows.shadowOf(act);
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		assertTrue(act.isFinishing());
		Intent data = sa.getResultIntent();
		CityInfo info = (CityInfo) data.getSerializableExtra("cityResult");
		assertEquals("上海市", info.getName());
		// The location is split at the comma into latitude, then longitude; each is checked within
		// 0.3 degrees of 31.2 and 121.5.
		String[] latlon = info.getLocation().split(",");
		assertEquals(31.2, Double.parseDouble(latlon[0]), 0.3);
		assertEquals(121.5, Double.parseDouble(latlon[1]), 0.3);
	}
}
