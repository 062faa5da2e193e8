/*
 * Runs three Robolectric scenarios that put places into the home and office slots and check where
 * they show up. In the first, a detail page's slot buttons fill both slots and the option page
 * lists them. In the other two, an empty slot on the 我的数据 tab is filled from the search page or
 * from a point picked on the map. Each test builds its own OptionScreens and waits with
 * OptionScreens.until, because pages arrive through the dispatcher's thread. stop() tears down the
 * server, the dispatcher and the offline flag that the tests may have set.
 */
package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.MapViewActivityTest;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.pojo.POIObject;

import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;
import com.ellaza.android.trybuynavi.util.widget.FeatureListView;
import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * A POI's detail page sets it as home or office; the often addresses page (option 1) shows both. An
 * empty slot on the option page's "my data" tab opens its operations dialog, whose search goes to the
 * search page; the result picked there fills the slot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviApplication.class)
public class OptionOftenAddressTest {

	/**
	 * Only the search test starts this; it stays null in the other tests.
	 */
	private StandInServer server;

	@After
	public void stop() throws Exception {
		// Null when the test started no server.
		if (server != null) {
			server.stop();
		}
		OptionScreens.stop();
		// a place picked on the map switches the searches offline (MapViewEvent.getGeoCoding)
		SearchManager.OFFLINE = false;
	}

	private static void setFromDetail(final OptionScreens screens, String name, int lat, int lon, int slot)
			throws Exception {
		POIObject poi = new POIObject();
		poi.setName(name);
		poi.setLat(lat);
		poi.setLon(lon);
		ViewPara para = new ViewPara();
		para.actionType = 1073741846;
		para.setObj(poi);
		// Zero when the area is empty; otherwise the hash of the page now shown. The wait below
		// then needs a page with a different hash, so the second call does not press a slot on the
		// first call's detail page.
		final int before = screens.commonArea.getChildCount() == 0 ? 0 : screens.page().hashCode();
		// This is the action type OptionScreens.openStationDetail also sends for a place's page;
		// here the map's event sends it without pushing history.
		screens.main.sendAction(para, OptionAction.class);
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.commonArea.getChildCount() > 0 && screens.page().hashCode() != before;
			}
		});
		// Pressing the slot button stores this place as home or office.
		OptionScreens.press(screens.page().findViewById(slot));
	}

	@Test
	public void homeAndOfficeSetFromDetailShowInOftenAddresses() throws Exception {
		final OptionScreens screens = new OptionScreens();
		// The home slot is set first and the office slot second; the list checked below holds them
		// in that order.
		setFromDetail(screens, "北京西站", 3989470, 11632180, R.id.option_oftenadd_home);
		setFromDetail(screens, "天安门", 3990870, 11639750, R.id.option_oftenadd_company);

		ViewPara para = new ViewPara();
		para.actionType = 1;
		screens.main.sendAction(para, OptionAction.class);
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.page().findViewById(R.id.option_center_content_list) != null;
			}
		});
		// Item 0 is the home slot and item 1 the office slot.
		ListAdapter list = ((ListView) screens.page().findViewById(R.id.option_center_content_list)).getAdapter();
		assertEquals("北京西站", ((POIObject) list.getItem(0)).getName());
		assertEquals("天安门", ((POIObject) list.getItem(1)).getName());
	}

	@Test
	public void emptySlotOnDataTabOpensOperationsAndSearch() throws Exception {
		server = StandInServer.start();
		final OptionScreens screens = new OptionScreens();
		// btn_fifth is the map's 更多 button; the test presses it without going through the
		// disclaimer.
		OptionScreens.press(screens.activity.findViewById(R.id.btn_fifth));
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.page().findViewById(R.id.option_data_btn) != null;
			}
		});
		OptionScreens.press(screens.page().findViewById(R.id.option_data_btn));
		ListView slots = (ListView) screens.page().findViewById(R.id.option_data_oftenaddress_list);
		// Row 0 is the home slot; its often address name is the title the operations dialog is
		// expected to show.
		POIObject home = (POIObject) slots.getAdapter().getItem(0);
		assertTrue(slots.getChildAt(0).isShown());
		// A null view is enough, because the list's item listener reads only the position.
		slots.performItemClick(null, 0, 0);
		Dialog ops = ShadowDialog.getLatestDialog();
		assertEquals(home.getOftenAddressName(), ((TextView) ops.findViewById(R.id.route_dialog_title)).getText().toString());

		OptionScreens.press(ops.findViewById(R.id.option_dialog_search));
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.page().findViewById(R.id.sch_condition_search) != null;
			}
		});
		// The operations dialog must be closed once the search page has replaced it.
		assertEquals(false, ops.isShowing());

		// a result picked on the search page is saved into that slot
		((TextView) screens.page().findViewById(R.id.sch_condition_key)).setText("公园");
		OptionScreens.press(screens.page().findViewById(R.id.sch_condition_search));
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.page().findViewById(R.id.sch_result_online_list) != null;
			}
		});
		ListView results = ((FeatureListView) screens.page().findViewById(R.id.sch_result_online_list)).getListView();
		assertTrue(results.getChildAt(1).isShown());
		results.performItemClick(null, 1, 1);
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.page().findViewById(R.id.option_data_oftenaddress_list) != null;
			}
		});
		// The pick is checked in storage first, where entry 0 is the home slot.
		assertEquals("朝阳公园", FavoriteProviderUtil.queryOfenAddresses(screens.activity, false).get(0).getName());
		// The list is found again on the page now shown, so the check reads what that page
		// displays.
		slots = (ListView) screens.page().findViewById(R.id.option_data_oftenaddress_list);
		assertEquals("朝阳公园", ((POIObject) slots.getAdapter().getItem(0)).getName());
	}

	/**
	 * In a kept trial, 更多 → 我的数据 → the empty 家 → 查看地图: the place picked on the map
	 * (a long press, then its bubble) is saved into 家, as one picked from the search.
	 */
	@Test
	public void emptySlotOnDataTabIsSetOnTheMap() throws Exception {
		MapStand.trial(30);
		final OptionScreens screens = new OptionScreens();
		screens.more();
		OptionScreens.press(screens.page().findViewById(R.id.option_data_btn));
		// The data page is kept so the test can see it hide for the map and show again afterwards.
		final View data = screens.page();
		ListView slots = (ListView) data.findViewById(R.id.option_data_oftenaddress_list);
		assertTrue(slots.getChildAt(0).isShown());
		slots.performItemClick(slots.getChildAt(0), 0, 0);
		OptionScreens.press(ShadowDialog.getLatestDialog().findViewById(R.id.option_dialog_map));
		// the map takes a point (action 1007, through the dispatcher's thread) once the page has gone
		final View map = screens.activity.findViewById(R.id.navi_mapview);
		// The map takes the point only once the data page has gone, so the long press waits for
		// this.
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return !data.isShown() && map.isShown();
			}
		});
		// Cleared so that only a toast raised after the tap can end the wait below.
		ShadowToast.reset();
		MapViewActivityTest.pressAndTap(screens.activity, 250, 200);

		final String done = screens.activity.getString(R.string.often_address_setup_success_tips);
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return data.isShown() && done.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(data.isShown());
		assertEquals(done, ShadowToast.getTextOfLatestToast());
		// The map's place name is not fixed here, so the test only requires a non-empty name and
		// reuses it below.
		String home = FavoriteProviderUtil.queryOfenAddresses(screens.activity, false).get(0).getName();
		assertTrue(home, home != null && home.length() > 0);
		// Row 0 of the list held from before the map must now start its detail line with that
		// name.
		View line = slots.getChildAt(0).findViewById(R.id.oftenddress_detail_id);
		assertTrue(line.isShown());
		assertTrue(((TextView) line).getText().toString().startsWith(home));
	}
}
