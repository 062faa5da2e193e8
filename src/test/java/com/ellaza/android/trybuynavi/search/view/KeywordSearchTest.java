package com.ellaza.android.trybuynavi.search.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.framework.ActionControlDispatcher;
import com.ellaza.android.search.SearchManager;
import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.DataScreensTest;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.map.MapBottomMenuTest;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;
import com.ellaza.android.trybuynavi.util.widget.FeatureListView;
import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Keyword search from the map's search button: the key is searched in the page's city, the
 * results are listed, and a tapped result is shown on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class KeywordSearchTest {
	private StandInServer server;
	private Activity activity;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
		exit();
	}

	/** MapViewActivity started anew (the screens' container and the map event are kept per process). */
	public static Activity startMap() throws Exception {
		java.lang.reflect.Field parent = FrameHelper.class.getDeclaredField("mLayoutParent");
		parent.setAccessible(true);
		parent.set(null, null);
		NaviManager.getNaviManager().setMapViewEvent(null);
		Activity activity = Robolectric.buildActivity(MapViewActivity.class).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return NaviManager.getNaviManager().getMapViewEvent() != null;
			}
		});
		return activity;
	}

	/**
	 * MapViewActivity started with 北京's navigation data on the card, where the data list expects it;
	 * returns once the start-up check is done (in a 30-day trial, as the app keeps one: MapStand.trial).
	 */
	public static Activity startMapWithOfflineData() throws Exception {
		File data = new File(SdcardExtendUtil.getSdcardPathNoSlash() + "/mapbarnavi/cn/1_navi.dat");
		data.getParentFile().mkdirs();
		new FileOutputStream(data).close();
		MapStand.trial(30);
		Activity activity = startMap();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return LicenseCheckResult.checkLicense_complete;
			}
		});
		assertTrue(LicenseCheckResult.NaviDataState_TryData);
		assertFalse(LicenseCheckResult.isLicenseValidate);
		return activity;
	}

	public static void exit() throws Exception {
		SearchManager.OFFLINE = false;
		if (ActionControlDispatcher.getInstance() != null) {
			MapStand.actionsHandled();
			ActionControlDispatcher.getInstance().exit();
			until(new Callable<Boolean>() {
				public Boolean call() {
					return ActionControlDispatcher.getInstance() == null;
				}
			});
		}
	}

	/** Lets the dispatcher, the searches and the main looper run until done answers true (at most 10 s). */
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown view with that id. */
	public static View view(final Activity activity, final int id) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				View v = activity.findViewById(id);
				return v != null && v.isShown();
			}
		});
		View v = activity.findViewById(id);
		assertNotNull(activity.getResources().getResourceEntryName(id), v);
		return v;
	}

	/** Presses a view the user sees. */
	public static void click(View v) {
		assertTrue(v.isShown());
		v.performClick();
	}

	/** Presses the list's row at that position once it is shown. */
	public static void clickRow(final AbsListView list, final int row) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				View v = list.getChildAt(row - list.getFirstVisiblePosition());
				return v != null && v.isShown();
			}
		});
		View v = list.getChildAt(row - list.getFirstVisiblePosition());
		assertTrue(v != null && v.isShown());
		list.performItemClick(v, row, row);
	}

	/** Without offline data the key goes to the search server; its places are listed, a tapped one opens on the map. */
	@Test
	public void onlineResultsAreListedAndOneOpensOnTheMap() throws Exception {
		MapStand.trial(30);
		activity = startMap();
		click(view(activity, R.id.btn_frist));
		assertEquals("北京市", ((TextView) view(activity, R.id.sch_condition_city)).getText().toString());

		// an empty key is refused: no search starts (no wait dialog)
		click(view(activity, R.id.sch_condition_search));
		assertNull(ShadowDialog.getLatestDialog());

		((TextView) view(activity, R.id.sch_condition_key)).setText("公园");
		click(view(activity, R.id.sch_condition_search));
		ListView list = ((FeatureListView) view(activity, R.id.sch_result_online_list)).getListView();
		assertFalse(SearchManager.OFFLINE);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("海淀公园", ((POIObject) list.getAdapter().getItem(0)).getName());
		assertEquals("朝阳公园", ((POIObject) list.getAdapter().getItem(1)).getName());
		// The other tab reads its word
		assertEquals("离线", ((TextView) view(activity, R.id.sch_result_tab_offline)).getText().toString());

		clickRow(list, 1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				View v = activity.findViewById(R.id.sch_result_online_list);
				return v == null || !v.isShown();
			}
		});
		assertEquals("朝阳公园", ((NaviApplication) activity.getApplication()).getBubblePoi().getName());
	}

	/**
	 * With 北京's navigation data on the card and a trial, the key is
	 * searched offline in the engine's table (no server needed); a tapped result opens on the map.
	 */
	@Test
	public void offlineResultsComeFromTheDataAndOneOpensOnTheMap() throws Exception {
		activity = startMapWithOfflineData();
		server.stop();

		click(view(activity, R.id.btn_frist));
		((TextView) view(activity, R.id.sch_condition_key)).setText("加油站");
		click(view(activity, R.id.sch_condition_search));
		ListView list = ((FeatureListView) view(activity, R.id.sch_result_offline_list)).getListView();
		assertTrue(SearchManager.OFFLINE);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("东单加油站", ((POIObject) list.getAdapter().getItem(0)).getName());
		assertEquals("西单加油站", ((POIObject) list.getAdapter().getItem(1)).getName());

		clickRow(list, 1);
		until(new Callable<Boolean>() {
			public Boolean call() {
				View v = activity.findViewById(R.id.sch_result_offline_list);
				return v == null || !v.isShown();
			}
		});
		assertEquals("西单加油站", ((NaviApplication) activity.getApplication()).getBubblePoi().getName());
	}

	/**
	 * After 离线(2), a finger on 在线 searches the same key online and lists the server's
	 * parks; 离线 shows the offline ones again.
	 */
	@Test
	public void onlineAfterOfflineResultsSearchesTheSameKey() throws Exception {
		activity = startMapWithOfflineData();
		click(view(activity, R.id.btn_frist));
		((TextView) view(activity, R.id.sch_condition_key)).setText("公园");
		click(view(activity, R.id.sch_condition_search));
		final ListView offline = ((FeatureListView) view(activity, R.id.sch_result_offline_list)).getListView();
		assertEquals(2, offline.getAdapter().getCount());

		view(activity, R.id.sch_result_tab_online);
		MapBottomMenuTest.pressWhereItShows(activity, R.id.sch_result_tab_online);
		final ListView online = ((FeatureListView) view(activity, R.id.sch_result_online_list)).getListView();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return online.getAdapter().getCount() == 2;
			}
		});
		assertEquals(2, online.getAdapter().getCount());
		assertEquals("海淀公园", ((POIObject) online.getAdapter().getItem(0)).getName());
		assertEquals("朝阳公园", ((POIObject) online.getAdapter().getItem(1)).getName());
		assertFalse(((POIObject) online.getAdapter().getItem(0)).isOffline());

		MapBottomMenuTest.pressWhereItShows(activity, R.id.sch_result_tab_offline);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return offline.isShown();
			}
		});
		assertTrue(offline.isShown());
		assertEquals("海淀公园", ((POIObject) offline.getAdapter().getItem(0)).getName());
		assertTrue(((POIObject) offline.getAdapter().getItem(0)).isOffline());
	}

	/**
	 * Searched online, a stop (前门) leads the results with its station, whose page lists the
	 * line through it; a line (1路) with the line, whose page lists its stops.
	 */
	@Test
	public void aStationAndALineOpenTheirPages() throws Exception {
		MapStand.trial(30);
		activity = startMap();
		click(view(activity, R.id.btn_frist));
		String line = "1路(天安门广场-朝阳公园)";
		String[][] asked = { { "前门", "前门公交站", line }, { "1路", line, "天安门广场,前门公交站,海淀公园,北京西站,朝阳公园" } };
		for (String[] ask : asked) {
			((TextView) view(activity, R.id.sch_condition_key)).setText(ask[0]);
			click(view(activity, R.id.sch_condition_search));
			final ListView results = ((FeatureListView) view(activity, R.id.sch_result_online_list)).getListView();
			assertEquals(ask[1], ((POIObject) results.getAdapter().getItem(0)).getName());
			clickRow(results, 0);
			until(new Callable<Boolean>() {
				public Boolean call() {
					return !results.isShown();
				}
			});
			assertEquals(ask[1], ((TextView) view(activity, R.id.sch_result_title)).getText().toString());
			ListView page = ((FeatureListView) view(activity, R.id.sch_result_online_list)).getListView();
			assertEquals(1, page.getAdapter().getCount());
			assertEquals(ask[1], ((POIObject) page.getAdapter().getItem(0)).getName());
			assertEquals(ask[2], ((POIObject) page.getAdapter().getItem(0)).getAddress());
			// back to the results, and to the search page
			click(view(activity, R.id.sch_result_back));
			until(new Callable<Boolean>() {
				public Boolean call() {
					return results.isShown();
				}
			});
			click(view(activity, R.id.sch_result_back));
		}
	}

	/**
	 * MapViewActivity in a 30-day trial (MapStand.trial) on a mounted card, 北京 downloaded as a user
	 * does it: the disclaimer accepted, 数据, the base data the page offers and 北京's 下载; then the
	 * next start, its start-up check done.
	 */
	public static Activity startMapWithBeijingDownloaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 65536, 16384, 16384);
		MapStand.trial(30);
		final Activity first = startMap();
		MapStand.swipeThroughTheGuide(first);
		click(view(first, R.id.btn_ok_dis));
		click(view(first, R.id.btn_fourth));
		ListView list = (ListView) view(first, R.id.data_offlinemap_mapdownload_listview);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		click(DataScreensTest.row(list, "北京"));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return DataScreensTest.find(first.getWindow().getDecorView(), Button.class, "下　载") != null;
			}
		});
		click(DataScreensTest.find(first.getWindow().getDecorView(), Button.class, "下　载"));
		final BaseDataPackage bj = DataManager.getDataPackagesByName("北京").get(0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return DataManager.getAutoDownPackage().getState() == 4 && bj.getState() == 4;
			}
		});
		assertEquals(4, bj.getState());
		first.finish();
		exit();
		LicenseCheckResult.checkLicense_complete = false;
		Activity activity = startMap();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return LicenseCheckResult.checkLicense_complete;
			}
		});
		assertTrue(LicenseCheckResult.NaviDataState_TryData);
		return activity;
	}

	/**
	 * With 北京 downloaded, 王府井's first result held down opens its page; its 空中俯瞰
	 * shows the route on the map, whose parking search near the end answers the map that asked (not
	 * the page on top, which took the list for its own place's answer and died).
	 */
	@Test
	public void aResultsPageFliesToItsPlaceWithTheDataDownloaded() throws Exception {
		activity = startMapWithBeijingDownloaded();
		click(view(activity, R.id.btn_frist));
		((TextView) view(activity, R.id.sch_condition_key)).setText("王府井");
		click(view(activity, R.id.sch_condition_search));
		ListView list = ((FeatureListView) view(activity, R.id.sch_result_offline_list)).getListView();
		assertTrue(list.getChildAt(0).isShown());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals("王府井百货", ((TextView) view(activity, R.id.txt_option_dest_name)).getText().toString());

		click(view(activity, R.id.option_navi_id));
		assertEquals("系统推荐", ((TextView) view(activity, R.id.navi_guide_type)).getText().toString());
		assertTrue(NaviManager.getNaviManager().getNaviController().isRouteExist());
		// the route's parking search near its end answers while the page is still the top one: the
		// answer lands, the map stays
		final long landed = System.currentTimeMillis() + 500;
		until(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > landed;
			}
		});
		assertTrue(view(activity, R.id.navi_guide_type).isShown());
	}
}
