/*
 * Drives the old search screens end to end under Robolectric: keyword, initials, bus-station and
 * nearby searches, their result and detail screens, online search, favourites, voice input, the
 * reality scanner and tab readability. The tests share static state in ResultContainer,
 * ViaPointPlanActivity and GpsInfo. clear() resets ResultContainer before each test, and tests
 * that change other statics restore them in finally blocks or at their end. Searches run on a
 * background thread and post back to the main looper, so nextScreen and listed alternate real
 * sleeps with idling the looper until a screen or list adapter appears, for a bounded number of
 * rounds. Online cases start a local StandInServer before the network step and stop it in finally.
 */
package com.ellaza.android.trybuynavi;

import static com.ellaza.android.trybuynavi.MMapActivityTest.press;
import static com.ellaza.android.trybuynavi.MMapActivityTest.pressRow;
import static com.ellaza.android.trybuynavi.MMapActivityTest.shownRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.GridView;
import android.widget.TextView;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.TermDataInfo;
import com.ellaza.android.trybuynavi.option.view.OptionSettingsTest;
import com.ellaza.stubs.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Old-generation searches. SearchActivity's keyword tab (SearchKeywordActivity) is taken from the
 * search screen; its initials tab (SearchInitialsActivity) and SearchBusActivity's station tab are
 * started with the intent the tab gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchOldTest {

	@Before
	public void clear() {
		// Runs before the assignments below, so each test starts from the same values whatever an
		// earlier test left in these statics.
		ResultContainer.destroyAll();
		ResultContainer.bNaviRunning = true; // the app was started (DisclaimerActivity sets it)
		// Nulled so any later count of search_result_vPois can only come from the current test's
		// own search.
		ResultContainer.searchKey_keyword = null;
		ResultContainer.search_result_vPois = null;
		ResultContainer.search_from_where = 1;
	}

	/** The search screen's first tab, its keyword search. */
	private Activity keywordTab() {
		// setup() takes the activity through create, start and resume, so the tab host has already
		// started its current tab's activity; that is the first tab, which the map-button test
		// checks is SearchKeywordActivity.
		return Robolectric.buildActivity(SearchActivity.class).setup().get().getLocalActivityManager().getCurrentActivity();
	}

	/** Waits for the search thread, then runs what it posted to the main thread, until the last screen started is of that class. */
	static Intent nextScreen(Activity a, Class<?> expected) {
		// At most 250 rounds of 20 ms, about five seconds of real time, then null; callers assert
		// on the intent, so a timeout fails there.
		for (int i = 0; i < 250; i++) {
			// Idling first runs whatever the search thread has already posted, which may be what
			// starts the next screen.
			shadowOf(Looper.getMainLooper()).idle();
			// The intent is only taken once the newest started screen is of the expected class, so
			// an earlier screen of another class doesn't end the wait.
			if (MMapActivityTest.startedLast(a, expected)) {
				return shadowOf(a).getNextStartedActivity();
			}
			try {
				Thread.sleep(20); // real time: Robolectric's SystemClock.sleep only moves its clock
			} catch (InterruptedException e) {
				// An interrupt ends the wait with null instead of propagating, as a timeout does.
				return null;
			}
		}
		return null;
	}

	/** The map's search button: the keyword tab finds places by a typed key; the initials tab is a tap away. */
	@Test
	public void mapSearchButtonOpensTheKeywordTabAndTheInitialsTab() {
		MMapActivity map = MMapActivityTest.start(0);
		press(map.findViewById(R.id.btn_map_search));
		// The intent the map started is fed into a fresh SearchActivity, as the platform would do.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		Activity keyword = search.getLocalActivityManager().getCurrentActivity();
		assertEquals(SearchKeywordActivity.class, keyword.getClass());
		// Tab 1 is the initials tab; switching back to tab 0 must bring back the same keyword
		// activity instance, since Activity equality is identity.
		press(search.getTabWidget().getChildTabViewAt(1));
		assertEquals(SearchInitialsActivity.class, search.getLocalActivityManager().getCurrentActivity().getClass());
		press(search.getTabWidget().getChildTabViewAt(0));
		assertEquals(keyword, search.getLocalActivityManager().getCurrentActivity());
		// 更多 opens the list of places kept (历史记录, 我的收藏 ...) under that title
		android.widget.Button more = (android.widget.Button) keyword.findViewById(R.id.btn_clear);
		assertTrue(more.isShown());
		more.performClick();
		// The dialog's title must equal the button's own label, whatever language the resources
		// are in.
		assertEquals(more.getText().toString(), shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Dismissed so the dialog doesn't stay open over the search that follows.
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) keyword.findViewById(R.id.et_search_keyword_text)).setText("加油站");
		press(keyword.findViewById(R.id.btn_search_keyword));
		// The same offline search as in the keyword-offline test: 加油站 yields two POIs.
		Intent results = nextScreen(keyword, SearchResultActivity.class);
		assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals(2, ResultContainer.search_result_vPois.size());
	}

	@Test
	public void emptyKeywordIsRefused() {
		Activity k = keywordTab();
		EditText text = (EditText) k.findViewById(R.id.et_search_keyword_text);
		// The search button starts disabled with an empty field and follows the text: enabled once
		// any text is set, disabled again when it is cleared.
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
		press(k.findViewById(R.id.btn_search_keyword));
		Intent results = nextScreen(k, SearchResultActivity.class);
		assertNotNull(results);
		assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
		// The hits are left in the static search_result_vPois, which clear() nulls before each
		// test, so this count of 2 comes from this search.
		assertEquals(2, ResultContainer.search_result_vPois.size());

		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
		ListView list = (ListView) r.findViewById(R.id.lv_search_result_manager_list);
		// The result list has one row per POI.
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second result; the chosen POI is handed to the detail screen through
		// ResultContainer.mPOIObject, here 西单加油站.
		pressRow(list, null, 1);
		Intent detail = shadowOf(r).getNextStartedActivity();
		assertEquals(DetailAddressActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("西单加油站", ResultContainer.mPOIObject.getName());

		DetailAddressActivity d = Robolectric.buildActivity(DetailAddressActivity.class, detail).setup().get();
		press(d.findViewById(R.id.btn_detail_view));
		Intent map = shadowOf(d).getNextStartedActivity();
		assertEquals(MMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(70, map.getIntExtra("FROM_WHERE", 0));
		assertEquals(3, map.getIntExtra("ACTION_FLAG", 0));
		// the map (set up as DisclaimerActivity leaves it) puts its cursor on the place
		ResultContainer.SCREEN_WIDTH = 320;
		ResultContainer.SCREEN_HEIGHT = 480;
		ResultContainer.mMapImageRGB = new int[320 * 480];
		MapbarJNI jni = MapbarJNI.getInstance(d);
		jni.initMap(ResultContainer.mMapImageRGB, 320, 480);
		// Built from the detail screen's intent, so the map receives the FROM_WHERE 70 and
		// ACTION_FLAG 3 checked above.
		Robolectric.buildActivity(MMapActivity.class, map).setup();
		// Idling runs what the map posts during setup, so the cursor has moved before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11637200, jni.getCursorPoint().x);
		assertEquals(3990300, jni.getCursorPoint().y);
	}

	/** Route by names: once the start is picked the ends are listed, and still so when the screen is rebuilt (turned). */
	@Test
	public void endListStaysWhenTheResultScreenIsRebuilt() {
		MapbarJNI jni = MapbarJNI.getInstance(RuntimeEnvironment.getApplication());
		// Static state as the route-by-names flow leaves it at step 1: a named start and end, and
		// one result vector per name, with search_result_vPois2 holding the ends.
		ResultContainer.search_result_from_where = 1;
		ResultContainer.search_result_step = 1;
		ResultContainer.search_result_start = new POIObject();
		ResultContainer.search_result_start.setName("加油站");
		ResultContainer.search_result_end = new POIObject();
		ResultContainer.search_result_end.setName("北京饭店");
		ResultContainer.search_result_vPois = jni.searchByKeyword(1, 0, 100, "加油站", 0).getPOIs();
		ResultContainer.search_result_vPois2 = jni.searchByKeyword(1, 0, 100, "北京饭店", 0).getPOIs();
		// Counted before the screen is built, so the expected row count doesn't depend on the
		// screen under test.
		int ends = ResultContainer.search_result_vPois2.size();
		org.robolectric.android.controller.ActivityController<SearchResultActivity> screen = Robolectric
				.buildActivity(SearchResultActivity.class).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.lv_search_result_manager_list);
		// Picking row 0 chooses the start; the list then switches to the ends, so its count must
		// equal the size of search_result_vPois2.
		pressRow(list, null, 0);
		assertEquals(ends, list.getAdapter().getCount());
		// recreate() destroys and rebuilds the activity as a configuration change does; the list
		// is looked up again on the new instance and must still show the ends, not the starts.
		screen.recreate();
		list = (ListView) screen.get().findViewById(R.id.lv_search_result_manager_list);
		assertEquals(ends, list.getAdapter().getCount());
	}

	/** Runs the main looper until the list has an adapter (the searches post their lists). */
	static ListAdapter listed(ListView list) throws InterruptedException {
		// Stops once an adapter is set or after 150 rounds of 20 ms, about three seconds; the
		// result may still be null, so callers assert it.
		for (int i = 0; i < 150 && list.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list.getAdapter();
	}

	/** The initials search page (no service), the initials typed, once its list shows. */
	private SearchInitialsActivity initialsSearchFor(String initials) throws InterruptedException {
		// clear() doesn't set these two, so they are nulled here to keep an earlier test's keyword
		// or city from shaping the list.
		ResultContainer.searchInitials_keyword = null;
		ResultContainer.searchInitials_cityTermData = null;
		// noService comes in the intent, as the search tab passes it.
		SearchInitialsActivity a = Robolectric.buildActivity(SearchInitialsActivity.class,
				new Intent().putExtra("noService", true)).setup().get();
		((EditText) a.findViewById(R.id.et_search_initials_text)).setText(initials);
		assertNotNull(listed((ListView) a.findViewById(R.id.lv_search_initials_list)));
		return a;
	}

	@Test
	public void initialsSearchListsTheMatchesAndOpensOne() throws InterruptedException {
		SearchInitialsActivity a = initialsSearchFor("XD");
		ListView list = (ListView) a.findViewById(R.id.lv_search_initials_list);
		assertTrue(list.getAdapter().getCount() > 0);
		// Every POI of the shared result must start with 西单, not just the rows checked; the name
		// is the assertion message, so a failure shows which one.
		for (POIObject p : ResultContainer.searchInitials_SearchResult.getPOIs()) {
			assertTrue(p.getName(), p.getName().startsWith("西单"));
		}
		pressRow(list, null, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailAddressActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, detail.getIntExtra("FROM_WHERE", 0));
		assertTrue(ResultContainer.mPOIObject.getName().startsWith("西单"));
	}

	/** Editing a route's start: a match at the route's own start is refused with an alert, and the list stays. */
	@Test
	public void initialsMatchAtTheRoutesStartIsRefusedAndTheListStays() throws InterruptedException {
		SearchInitialsActivity a = initialsSearchFor("XD");
		ListView list = (ListView) a.findViewById(R.id.lv_search_initials_list);
		// Sets the via-point statics as when a route's start is being edited, with the first match
		// made the route's own point, so tapping row 0 picks that same POI.
		ViaPointPlanActivity.Via_Points = new java.util.Vector<POIObject>();
		ViaPointPlanActivity.Via_Points.add(ResultContainer.searchInitials_SearchResult.getPOIs().elementAt(0));
		ViaPointPlanActivity.Via_Point_Type = 0;
		ViaPointPlanActivity.Via_Point_Ok = false;
		try {
			// The refusal keeps the page: the alert with dialog_message34 is showing and the
			// activity isn't finishing.
			pressRow(list, null, 0);
			AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(a.getString(R.string.dialog_message34), shadowOf(refused).getMessage().toString());
			assertTrue(refused.isShowing());
			assertFalse(a.isFinishing());
		} finally {
			// Restored in finally so a failed assertion doesn't leave a via-point edit in place
			// for later tests.
			ViaPointPlanActivity.Via_Point_Type = -1;
			ViaPointPlanActivity.Via_Points = null;
		}
	}

	@Test
	public void busStationSearchListsStationsAndOpensOne() throws InterruptedException {
		// Nulled so the page doesn't open on a station keyword left by an earlier test.
		ResultContainer.searchBusStation_keyword = null;
		SearchBusStationActivity a = Robolectric.buildActivity(SearchBusStationActivity.class,
				new Intent().putExtra("noService", true)).setup().get();
		// the last chosen city (上海 by default); pages are 1-based: page 1 asks for 1..100
		((EditText) a.findViewById(R.id.et_search_crossing_text)).setText("人民广场");
		press(a.findViewById(R.id.btn_search_crossing_go));
		// Unlike the initials page, this page searches when the go button is pressed, which is why
		// the button is pressed above before waiting.
		ListView list = (ListView) a.findViewById(R.id.lv_search_crossing_list);
		assertNotNull(listed(list));
		// Exactly one station matches, and the shared result's first POI is that row.
		assertEquals(1, list.getAdapter().getCount());
		POIObject station = ResultContainer.searchBusStation_SearchResult.getPOIs().elementAt(0);
		assertEquals("人民广场公交站", station.getName());
		pressRow(list, null, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(35, detail.getIntExtra("FROM_WHERE", 0));
		// the detail screen's first tab: the station's page under its title bar
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
		// DetailActivity is a tab host like SearchActivity, so the views are found on its current
		// tab's activity rather than on d.
		Activity page = d.getLocalActivityManager().getCurrentActivity();
		assertEquals(d.getString(R.string.default_text_nearby_detail),
				((TextView) page.findViewById(R.id.tv_main_title)).getText().toString());
		assertEquals("人民广场公交站", ((TextView) page.findViewById(R.id.tv_detail_name)).getText().toString());
	}

	/** No local match (a type is chosen that the server ignores): the user accepts the network search. */
	@Test
	public void keywordSearchOnlineListsTheServersMatches() throws Exception {
		// Started before the search so the network step can reach it; stopped in finally even when
		// an assertion fails.
		StandInServer server = StandInServer.start();
		TermDataInfo allTypes = ResultContainer.default_typeTermData;
		// Swapping the default type for 银行 leaves 加油站 with no local match, so the app asks to
		// search online; the old value goes back in finally.
		ResultContainer.default_typeTermData = new TermDataInfo(5, 1, 0, "银行");
		try {
			Activity k = keywordTab();
			((EditText) k.findViewById(R.id.et_search_keyword_text)).setText("加油站");
			press(k.findViewById(R.id.btn_search_keyword));
			AlertDialog ask = null;
			// Polls up to 150 × 20 ms for the question; ProgressDialog is itself an AlertDialog
			// subclass, so the wait shown during the search is skipped, as is any dialog no longer
			// showing.
			for (int i = 0; i < 150 && ask == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
				Dialog d = ShadowDialog.getLatestDialog();
				if (d instanceof AlertDialog && d.isShowing() && !(d instanceof android.app.ProgressDialog)) {
					ask = (AlertDialog) d;
				}
			}
			assertNotNull(ask);
			// The positive button accepts the network search.
			press(ask.getButton(AlertDialog.BUTTON_POSITIVE));
			Intent results = nextScreen(k, SearchResultNetActivity.class);
			assertNotNull(results);
			assertEquals(SearchResultNetActivity.class.getName(), results.getComponent().getClassName());

			SearchResultNetActivity r = Robolectric.buildActivity(SearchResultNetActivity.class, results).setup().get();
			ListView list = (ListView) r.findViewById(R.id.lv_favorite_manager_list);
			assertEquals(2, list.getAdapter().getCount());
			// Row views are built straight from the adapter; the text is a 1-based number, a dot
			// and the name.
			TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1);
			assertEquals("1.东单加油站", first.getText().toString());
			// Network results are kept in search_result_vPois_byNet in list order, so element 0 is
			// the row 1.东单加油站.
			POIObject p = ResultContainer.search_result_vPois_byNet.elementAt(0);
			assertEquals(11641800, p.getLon());
			assertEquals(3991250, p.getLat());
		} finally {
			ResultContainer.default_typeTermData = allTypes;
			ResultContainer.search_result_vPois_byNet = null;
			server.stop();
		}
	}

	/** Left while the local search runs and come back when it has found nothing: the wait is over and the network is offered. */
	@Test
	public void searchEndedWhileAwayClosesItsWait() throws Exception {
		// The controller is kept so the screen can be paused and resumed while the search runs.
		org.robolectric.android.controller.ActivityController<SearchActivity> tabs = Robolectric.buildActivity(SearchActivity.class).setup();
		Activity k = tabs.get().getLocalActivityManager().getCurrentActivity();
		((EditText) k.findViewById(R.id.et_search_keyword_text)).setText("无此地名");
		Dialog wait;
		// the engine is held until the screen is left, so the search ends while it is away
		synchronized (ResultContainer.lockCApi) {
			// Pressing while lockCApi is held lets the search start but blocks it at the engine,
			// so the wait dialog is certainly showing and the screen is paused before the search
			// can end.
			press(k.findViewById(R.id.btn_search_keyword));
			wait = ShadowDialog.getLatestDialog();
			assertTrue(wait instanceof android.app.ProgressDialog && wait.isShowing());
			tabs.pause();
		}
		// Waits, up to 150 × 20 ms, until a newer dialog replaces the wait as the latest, which
		// means the search has ended and posted its outcome while the screen was away.
		for (int i = 0; i < 150 && ShadowDialog.getLatestDialog() == wait; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After resume the no-result question (toast_text_noresult_network) must be the latest
		// alert and the wait must be closed.
		tabs.resume();
		assertEquals(k.getString(R.string.toast_text_noresult_network),
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(wait.isShowing());
	}

	/** The voice button listens; the text heard replaces the field and enables the search. */
	@Test
	public void voiceSearchFillsTheKeyword() {
		Activity k = keywordTab();
		EditText text = (EditText) k.findViewById(R.id.et_search_keyword_text);
		// Old text that the voice button must clear.
		text.setText("旧词");
		press(k.findViewById(R.id.btn_search_voice));
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing voice clears the field at once and shows a listening dialog.
		assertEquals("", text.getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The recognizer the keyword tab created is reached through Robolectric's shadow;
		// triggerOnResults delivers a results bundle as the platform would.
		SpeechRecognizer platform = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		assertNotNull(platform);
		Bundle heard = new Bundle();
		ArrayList<String> texts = new ArrayList<String>();
		texts.add("西单商场");
		// RESULTS_RECOGNITION holds the candidate texts; here the only one is 西单商场.
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, texts);
		shadowOf(platform).triggerOnResults(heard);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("西单商场", text.getText().toString());
		// The cursor goes after the inserted text: 西单商场 is four characters, so the selection
		// starts at 4.
		assertEquals(4, text.getSelectionStart());
		assertTrue(k.findViewById(R.id.btn_search_keyword).isEnabled());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Nearby: a type of the list (a leaf) searches around the map's centre. */
	@Test
	public void nearbySearchByTypeListsTheNearestFirst() throws InterruptedException {
		SearchNearbyActivity a = Robolectric.buildActivity(SearchNearbyActivity.class,
				new Intent().putExtra("CURRENT_ITEM", 1)).setup().get();
		ListView types = (ListView) a.findViewById(R.id.lv_search_nearby_typelist);
		// The type list opened by CURRENT_ITEM 1 has 8 rows.
		assertEquals(8, types.getAdapter().getCount());
		pressRow(types, null, 2); // 加油站
		Intent results = nextScreen(a, SearchResultActivity.class);
		assertNotNull(results);
		assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals(14, results.getIntExtra("FROM_WHERE", 0));
		// Nearest first: 东单加油站 must come before 西单加油站, with no other hit.
		assertEquals("东单加油站", ResultContainer.search_result_vPois.elementAt(0).getName());
		assertEquals("西单加油站", ResultContainer.search_result_vPois.elementAt(1).getName());
		assertEquals(2, ResultContainer.search_result_vPois.size());
	}

	/** From a POI's detail: add it to the favourites under an edited name. */
	@Test
	public void editAPoiAndSaveItAsAFavourite() {
		// Nulled before the detail screen is built, so no edit POI from an earlier test is in
		// place.
		ResultContainer.detail_edit_poi = null;
		SearchResult sr = MapbarJNI.getInstance(RuntimeEnvironment.getApplication()).searchByKeyword(1, 0, 100, "北京饭店", 0);
		// The POI is handed over through mPOIObject; the intent carries only FROM_WHERE 80.
		ResultContainer.mPOIObject = sr.getPOIs().elementAt(0);
		DetailAddressActivity d = Robolectric.buildActivity(DetailAddressActivity.class,
				new Intent().putExtra("FROM_WHERE", 80)).setup().get();
		GridView grid = (GridView) d.findViewById(R.id.gv_detail_manager_list);
		// The grid's fourth shown cell (index 3) holds the favourite action; for a POI not yet a
		// favourite it opens the editor to add it, as ACTION_FLAG 1 shows.
		press(shownRow(grid, 3).findViewById(R.id.btn_operate));
		Intent edit = shadowOf(d).getNextStartedActivity();
		assertEquals(DetailEditExActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("ACTION_FLAG", 0));

		DetailEditExActivity e = Robolectric.buildActivity(DetailEditExActivity.class, edit).setup().get();
		EditText name = (EditText) e.findViewById(R.id.et_editor_name_ex);
		// The editor starts with the POI's own name, which is then changed.
		assertEquals("北京饭店", name.getText().toString());
		name.setText("北京饭店(会议)");
		// isShown is asserted first because performClick fires on hidden views too.
		assertTrue(e.findViewById(R.id.btn_top_right).isShown());
		e.findViewById(R.id.btn_top_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Saving shows a confirmation; its positive button leads back to DetailAddressActivity.
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		press(done.getButton(AlertDialog.BUTTON_POSITIVE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DetailAddressActivity.class.getName(),
				shadowOf(e).getNextStartedActivity().getComponent().getClassName());

		// The favourites are read back from the engine; a match needs both the edited name and the
		// searched POI's longitude 11640950, so another favourite of that name elsewhere doesn't
		// count.
		boolean saved = false;
		for (POIObject p : MapbarJNI.getInstance(e).getFavorite().getPOIs()) {
			saved |= p.getName().equals("北京饭店(会议)") && p.getLon() == 11640950;
		}
		assertTrue(saved);
		// After the save the shared POI must carry a favourite id other than -1.
		assertTrue(ResultContainer.mPOIObject.getFavID() != -1);
	}

	/** A favourite's detail offers to edit it, not to add it again. */
	@Test
	public void aFavouritesDetailOffersToEditIt() {
		SearchResult sr = MapbarJNI.getInstance(RuntimeEnvironment.getApplication()).searchByKeyword(1, 0, 100, "北京饭店", 0);
		ResultContainer.mPOIObject = sr.getPOIs().elementAt(0);
		ResultContainer.mPOIObject.setFavID(1); // as a POI read from the favourites carries
		DetailAddressActivity d = Robolectric.buildActivity(DetailAddressActivity.class,
				new Intent().putExtra("FROM_WHERE", 80)).setup().get();
		GridView grid = (GridView) d.findViewById(R.id.gv_detail_manager_list);
		// The same cell that adds a plain POI must read menu_text_edit_favorites once the POI has
		// a favourite id.
		TextView favourite = (TextView) shownRow(grid, 3).findViewById(R.id.btn_operate);
		assertEquals(d.getString(R.string.menu_text_edit_favorites), favourite.getText().toString());
	}

	/** The reality scanner (opened from a result list) lists the places around the GPS fix. */
	@Test
	public void realityScannerListsThePlacesAroundTheFix() throws InterruptedException {
		// A connected GPS fix at the same values as the cursor point checked in the offline
		// keyword test.
		com.ellaza.android.GpsInfo.mConnected = true;
		com.ellaza.android.GpsInfo.mLongitude = 11637200;
		com.ellaza.android.GpsInfo.mLatitude = 3990300;
		org.robolectric.android.controller.ActivityController<MRealityActivity> scanner = Robolectric
				.buildActivity(MRealityActivity.class, new Intent()).setup();
		MRealityActivity a = scanner.get();
		ListAdapter rows = listed((ListView) a.findViewById(R.id.lv_scanner_result_list));
		assertNotNull(rows);
		assertTrue(rows.getCount() > 0);
		a.finish();
		// destroyed, it stops reading the position (its thread posts into the next test's looper till then)
		scanner.pause().stop().destroy();
		// Reset last, after the scanner is destroyed, so later tests don't see a connected GPS.
		com.ellaza.android.GpsInfo.mConnected = false;
	}

	/**
	 * 搜索 西单 from the map, then the result list's 联网查找: the question, 确定; with no server it says the
	 * connection failed, with the server its matches open.
	 */
	@Test
	public void resultListSearchesOnlineFromTheMap() throws Exception {
		ResultContainer.alertNet = true;
		MMapActivity map = MMapActivityTest.start(0);
		press(map.findViewById(R.id.btn_map_search));
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		Activity k = search.getLocalActivityManager().getCurrentActivity();
		((EditText) k.findViewById(R.id.et_search_keyword_text)).setText("西单");
		press(k.findViewById(R.id.btn_search_keyword));
		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, nextScreen(k, SearchResultActivity.class)).setup().get();
		// 西单 finds two local POIs.
		assertEquals(2, ((ListView) r.findViewById(R.id.lv_search_result_manager_list)).getAdapter().getCount());
		press(r.findViewById(R.id.tv_net_search_btn));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The net button first asks, with dialog_message38.
		assertEquals(r.getString(R.string.dialog_message38), shadowOf(ask).getMessage().toString());
		press(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		String failed = r.getString(R.string.dialog_message79);
		// No server is running yet, so accepting must end in the dialog_message79 toast; polled up
		// to 500 × 20 ms, about ten seconds, a longer bound than the other waits.
		for (int i = 0; i < 500 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(failed, ShadowToast.getTextOfLatestToast());

		StandInServer server = StandInServer.start();
		try {
			// No question is answered on this second press, so the network search must start
			// directly once the server is up.
			press(r.findViewById(R.id.tv_net_search_btn));
			Intent results = nextScreen(r, SearchResultNetActivity.class);
			assertNotNull(results);
			assertEquals(SearchResultNetActivity.class.getName(), results.getComponent().getClassName());
			SearchResultNetActivity net = Robolectric.buildActivity(SearchResultNetActivity.class, results).setup().get();
			ListView list = (ListView) net.findViewById(R.id.lv_favorite_manager_list);
			assertTrue(list.getAdapter().getCount() > 0);
			// Every row, not just the first, must contain 西单.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text1);
				assertTrue(row.getText().toString(), row.getText().toString().contains("西单"));
			}
		} finally {
			ResultContainer.search_result_vPois_byNet = null;
			server.stop();
		}
	}

	/** Nearby's result list (加油站 around the map's centre) searches online around the same centre: the server's matches open. */
	@Test
	public void nearbyResultListSearchesOnline() throws Exception {
		ResultContainer.alertNet = true;
		SearchNearbyActivity a = Robolectric.buildActivity(SearchNearbyActivity.class,
				new Intent().putExtra("CURRENT_ITEM", 1)).setup().get();
		ListView types = (ListView) a.findViewById(R.id.lv_search_nearby_typelist);
		pressRow(types, null, 2); // 加油站
		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, nextScreen(a, SearchResultActivity.class)).setup().get();
		// Started after the nearby result list is built and before the net button is pressed.
		StandInServer server = StandInServer.start();
		try {
			press(r.findViewById(R.id.tv_net_search_btn));
			// Here the press asks, and its positive button is pressed at once.
			press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
			Intent results = nextScreen(r, SearchResultNetActivity.class);
			assertEquals(SearchResultNetActivity.class.getName(), results.getComponent().getClassName());
			ListView list = (ListView) Robolectric.buildActivity(SearchResultNetActivity.class, results).setup().get()
					.findViewById(R.id.lv_favorite_manager_list);
			assertEquals(2, list.getAdapter().getCount());
			// The same first row as in the keyword online test: numbered 1 and named 东单加油站.
			assertEquals("1.东单加油站", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1)).getText().toString());
		} finally {
			ResultContainer.search_result_vPois_byNet = null;
			server.stop();
		}
	}

	/**
	 * 查找 from the old map: its title reads on the title bar, and both tab titles on the
	 * tab behind them as drawn (the selected one in another colour).
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void searchTitleAndTabTitlesReadable() {
		MMapActivity map = MMapActivityTest.start(0);
		press(map.findViewById(R.id.btn_map_search));
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		TextView title = (TextView) search.findViewById(R.id.tv_main_title);
		assertTrue(title.isShown());
		assertEquals("查找", title.getText().toString());
		// The title bar's background is read as a ColorDrawable; the cast fails for any other
		// drawable.
		int bar = ((android.graphics.drawable.ColorDrawable) search.findViewById(R.id.rl_title_layout).getBackground()).getColor();
		// OptionSettingsTest.contrast gives the contrast ratio of two colours, which must be at
		// least 4.5.
		assertTrue(OptionSettingsTest.contrast(title.getCurrentTextColor(), bar) >= 4.5);
		int[] colours = new int[2];
		for (int i = 0; i < 2; i++) {
			android.view.View tab = search.getTabWidget().getChildTabViewAt(i);
			TextView text = (TextView) tab.findViewById(android.R.id.title);
			assertTrue(text.isShown());
			// With NATIVE graphics the tab is really drawn into a bitmap of its own size, so its
			// pixels can be read.
			android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(tab.getWidth(), tab.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
			tab.draw(new android.graphics.Canvas(drawn));
			// the tab's face beside its title, at the title's middle
			int behind = drawn.getPixel(3, text.getTop() + text.getHeight() / 2);
			colours[i] = text.getCurrentTextColor();
			// The ratio is put in the message so a failure shows how far it fell short.
			assertTrue(text.getText() + " " + OptionSettingsTest.contrast(colours[i], behind), OptionSettingsTest.contrast(colours[i], behind) >= 4.5);
		}
		// The two titles must differ in colour, which marks the selected tab.
		assertTrue(colours[0] != colours[1]);
	}
}
