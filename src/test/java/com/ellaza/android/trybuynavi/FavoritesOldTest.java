package com.ellaza.android.trybuynavi;

import static com.ellaza.android.trybuynavi.MMapActivityTest.press;
import static com.ellaza.android.trybuynavi.MMapActivityTest.pressRow;
import static com.ellaza.android.trybuynavi.MMapActivityTest.shownRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.TrackInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Old-generation favourites, useful addresses, destination history and tracks, each through the
 * screens that manage them (started with the extras their callers hand them); the engine behind
 * them is the MapbarJNI stand-in shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesOldTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** A fresh engine for each test (MapbarJNI is made once and keeps its favourites, tracks ...). */
	@Before
	public void freshEngine() {
		ReflectionHelpers.setStaticField(MapbarJNI.class, "m_jni", null);
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Presses OK (the dialog hands the click on through the main looper). */
	private static void ok(AlertDialog d) {
		press(d.getButton(AlertDialog.BUTTON_POSITIVE));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the title bar's right button, shown with these words, as a user can. */
	private static void pressTopRight(Activity screen, int words) {
		Button right = (Button) screen.findViewById(R.id.btn_top_right);
		assertTrue(right.isShown());
		assertEquals(screen.getString(words), right.getText().toString());
		right.performClick();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** The first view of a class under root (list rows number their check boxes by position). */
	private static <T extends View> T first(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static POIObject poi(String name, String address, int lon, int lat) {
		POIObject p = new POIObject();
		p.setName(name);
		p.setAddress(address);
		p.setLon(lon);
		p.setLat(lat);
		return p;
	}

	@Test
	public void favouriteAddedRenamedMovedAndDeleted() {
		ResultContainer.setFavoriteTeam(ResultContainer.default_useful_favoriteTeam + ",公司", app);
		MapbarJNI jni = MapbarJNI.getInstance(app);

		// add the point under the map cursor
		FavoriteEditActivity add = start(FavoriteEditActivity.class,
				new Intent().putExtra("ACTION_FLAG", 1).putExtra("FROM_WHERE", 1));
		((EditText) add.findViewById(R.id.favorite_editor_name)).setText("老地方");
		shadowOf(add).clickMenuItem(R.id.favorite_editor_menu_save);
		assertEquals(add.getString(R.string.dialog_message6), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(1, jni.getFavoriteCount());
		POIObject fav = jni.getFavorite().getPOIs().elementAt(0);
		assertEquals("老地方", fav.getName());

		// rename it and move it to the second group
		ResultContainer.mPOIObject = fav;
		FavoriteEditActivity edit = start(FavoriteEditActivity.class,
				new Intent().putExtra("ACTION_FLAG", 2).putExtra("FROM_WHERE", 7));
		((EditText) edit.findViewById(R.id.favorite_editor_name)).setText("新地方");
		press(edit.findViewById(R.id.favorite_editor_team));
		ListView teams = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		pressRow(teams, teams.getAdapter().getView(1, null, teams), 1);
		shadowOf(edit).clickMenuItem(R.id.favorite_editor_menu_save);
		fav = jni.getFavorite().getPOIs().elementAt(0);
		assertEquals("新地方", fav.getName());
		assertEquals("公司", fav.getTeamName());

		// delete it from the list: edit, tick, delete, confirm
		MyFavoriteActivity list = start(MyFavoriteActivity.class, new Intent());
		pressTopRight(list, R.string.button_text_edit);
		ListView rows = (ListView) list.findViewById(R.id.lv_favorite_manager_list);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("1.新地方", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		press(first(shownRow(rows, 0), CheckBox.class));
		pressTopRight(list, R.string.button_text_delete);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, jni.getFavoriteCount());
	}

	/** The duplicate prompt cancelled, the name changed and saved again: a second favourite, the first kept. */
	@Test
	public void favouriteRenamedAfterTheDuplicatePromptIsAddedBesideTheFirst() {
		MapbarJNI jni = MapbarJNI.getInstance(app);
		Intent here = new Intent().putExtra("ACTION_FLAG", 1).putExtra("FROM_WHERE", 1);
		FavoriteEditActivity first = start(FavoriteEditActivity.class, here);
		((EditText) first.findViewById(R.id.favorite_editor_name)).setText("老地方");
		shadowOf(first).clickMenuItem(R.id.favorite_editor_menu_save);
		FavoriteEditActivity again = start(FavoriteEditActivity.class, here);
		EditText name = (EditText) again.findViewById(R.id.favorite_editor_name);
		name.setText("老地方");
		shadowOf(again).clickMenuItem(R.id.favorite_editor_menu_save);
		AlertDialog duplicate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(again.getString(R.string.dialog_message11), message(duplicate));
		press(duplicate.getButton(AlertDialog.BUTTON_NEGATIVE));
		name.setText("新地方");
		shadowOf(again).clickMenuItem(R.id.favorite_editor_menu_save);
		assertEquals(2, jni.getFavoriteCount());
	}

	/** 删除 in the empty group 公司 lists none of the other group's favourites, so none can be deleted there. */
	@Test
	public void deletingInAnEmptyGroupListsNoOtherGroupsFavourites() {
		ResultContainer.setFavoriteTeam(ResultContainer.default_useful_favoriteTeam + ",公司", app);
		MapbarJNI.getInstance(app).addFavorite(11637400, 3990700, 11637400, 3990700, 0, "西单", "西单北大街", "", "", "", "", "");
		ResultContainer.useful_myfavorite_team = "公司";
		ManagerListActivity delete = start(ManagerListActivity.class,
				new Intent().putExtra("FROM_WHERE", 7).putExtra("ISTATE_TYPE", 28));
		ListView rows = (ListView) delete.findViewById(R.id.lv_manager_list);
		assertEquals(0, rows.getAdapter().getCount());
	}

	/**
	 * Back from a favourite's detail page on a small screen (shorter side under 320): the favourites'
	 * tab screen opens on the tab the page came from, its tabs shortened to their titles, and the
	 * title of the screen in the tab reads on its bar.
	 */
	@Test
	@Config(qualifiers = "w240dp-h320dp-mdpi")
	public void backFromADetailPageToTheFavouritesTabsOnASmallScreen() {
		ResultContainer.mPOIObject = poi("国贸", "建国门外大街1号", 11646000, 3990800);
		DetailAddressActivity detail = start(DetailAddressActivity.class, new Intent().putExtra("FROM_WHERE", 29));
		press(detail.findViewById(R.id.iv_top_left));
		FavoriteActivity tabs = start(FavoriteActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals(MyTrackActivity.class, tabs.getLocalActivityManager().getCurrentActivity().getClass());
		assertEquals(View.GONE, tabs.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.icon).getVisibility());
		// The tab screen's title reads on the light title bar, as on a screen of its own
		TextView title = (TextView) tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.tv_main_title);
		assertTrue(title.isShown());
		assertTrue(com.ellaza.android.trybuynavi.option.view.OptionSettingsTest.contrast(title.getCurrentTextColor(), tabs.getResources().getColor(R.color.title_bar_bg)) >= 4.5);
	}

	@Test
	public void usefulAddressSetAndUsed() {
		ResultContainer.mPOIObject = poi("国贸大厦", "建国门外大街1号", 11646000, 3990800);
		UsefulAddressActivity set = start(UsefulAddressActivity.class, new Intent().putExtra("FROM_WHERE", 7));
		ListView slots = (ListView) set.findViewById(R.id.lv_common_address_list);
		pressRow(slots, slots.getAdapter().getView(0, null, slots), 0);
		// an unset slot's point reads -1,-1 (POIObject's defaults): it is offered for overwriting
		AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(set.getString(R.string.dialog_message17), message(overwrite));
		ok(overwrite);
		assertEquals(set.getString(R.string.dialog_message18), message(ShadowAlertDialog.getLatestAlertDialog()));
		POIObject saved = MapbarJNI.getInstance(app).getUseFulAddrItem(0);
		assertEquals("建国门外大街1号", saved.getAddress());

		// using it sets it as the map's destination
		Configs.SETTINGS_ROUTE_DEFAULT = 1;
		UsefulAddrManagerActivity use = start(UsefulAddrManagerActivity.class, new Intent());
		ListView addrs = (ListView) use.findViewById(R.id.lv_usefuladdr_manager_list);
		pressRow(addrs, addrs.getAdapter().getView(0, null, addrs), 0);
		Intent map = shadowOf(use).getNextStartedActivity();
		assertNotNull(map);
		assertEquals(MMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(11646000, ResultContainer.mPOIObject.getLon());
	}

	/** 常用地址1 renamed (its row's button, 重命名, a name, 确定) keeps that name when the list is opened again. */
	@Test
	public void usefulAddressRenameIsKeptOnTheNextVisit() {
		UsefulAddrManagerActivity use = start(UsefulAddrManagerActivity.class, new Intent());
		ListView addrs = (ListView) use.findViewById(R.id.lv_usefuladdr_manager_list);
		press(shownRow(addrs, 2).findViewById(R.id.list_item_btn_guide));
		ListView ops = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		press(first(shownRow(ops, 1), TextView.class));
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView().findViewById(R.id.tv_alert_text)).setText("健身房");
		ok(rename);

		use = start(UsefulAddrManagerActivity.class, new Intent());
		addrs = (ListView) use.findViewById(R.id.lv_usefuladdr_manager_list);
		assertEquals("健身房", ((TextView) shownRow(addrs, 2).findViewById(R.id.list_item_tv_usefuladdr_name)).getText().toString());
	}

	@Test
	public void destinationHistoryListsAndOpens() {
		ResultContainer.addHistory(app, poi("西单", "西单北大街", 11637400, 3990700));
		MyHistoryDestActivity history = start(MyHistoryDestActivity.class, new Intent());
		ListView rows = (ListView) history.findViewById(R.id.lv_favorite_manager_list);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("1.西单", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		pressRow(rows, row, 0);
		Intent detail = shadowOf(history).getNextStartedActivity();
		assertEquals(DetailAddressActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("西单", ResultContainer.mPOIObject.getName());
	}

	@Test
	public void trackRecordedListedRenamedAndDeleted() {
		MapbarJNI jni = MapbarJNI.getInstance(app);
		// two GPS fixes, then the recording stops
		jni.stepRealTimeNavi(0, 1, 11637400, 3990700, 0);
		jni.stepRealTimeNavi(0, 1, 11646000, 3990800, 0);
		jni.stopTrack();

		MyTrackActivity tracks = start(MyTrackActivity.class, new Intent());
		ListView rows = (ListView) tracks.findViewById(R.id.lv_favorite_manager_list);
		assertEquals(1, rows.getAdapter().getCount());
		// long press: the menu's rename row
		assertTrue(rows.isShown());
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(0, null, rows), 0, 0);
		ListView menu = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		pressRow(menu, menu.getAdapter().getView(2, null, menu), 2);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView().findViewById(R.id.tv_alert_text)).setText("上班路");
		ok(rename);
		TrackInfo t = jni.getTracks().vTrackInfos.elementAt(0);
		assertEquals("上班路", t.name);

		pressTopRight(tracks, R.string.button_text_edit);
		press(first(shownRow(rows, 0), CheckBox.class));
		pressTopRight(tracks, R.string.button_text_delete);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(jni.getTracks().vTrackInfos.isEmpty());
	}

	@Test
	public void locationSmsComposedFromAPoiIsSentAndKeptInTheOutbox() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		ResultContainer.mPOIObject = poi("国贸", "建国门外大街1号", 11646000, 3990800);
		SendSMSActivity compose = start(SendSMSActivity.class, new Intent().putExtra("FROM_WHERE", 7));
		assertEquals("国贸", ((EditText) compose.findViewById(R.id.send_sms_editor_name)).getText().toString());
		((EditText) compose.findViewById(R.id.et_sendsms_editor_recipient)).setText("13800138000");
		shadowOf(compose).clickMenuItem(R.id.send_sms_editor_menu_send);
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13800138000", sent.getDestinationAddress());
		assertTrue(TextUtils.join("", sent.getParts()).startsWith("[\u56fe\u5427\u670d\u52a1]国贸"));
		// the radio reports the message sent
		sent.getSentIntents().get(0).send(compose, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(compose.getString(R.string.loc_message_sending_success),
				message(ShadowAlertDialog.getLatestAlertDialog()));

		LocMessageOutboxActivity outbox = start(LocMessageOutboxActivity.class, new Intent());
		ListView rows = (ListView) outbox.findViewById(R.id.lv_favorite_manager_list);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertTrue(((TextView) row.findViewById(R.id.locMeg_name)).getText().toString().contains("13800138000"));
	}

	/** The phone's contacts: one person, under the columns of both contact tables. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "name", "number", "display_name", "data1" });
			c.addRow(new Object[] { 1, "张三", "13800138000", "张三", "13800138000" });
			return c;
		}

		@Override
		public boolean onCreate() { return true; }
		@Override
		public String getType(Uri uri) { return null; }
		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** The SMS editor's recipient button, a contact ticked, 选择: the editor comes back with that number. */
	@Test
	public void contactPickedForALocationSmsBecomesItsRecipient() {
		Robolectric.setupContentProvider(PhoneBook.class, "contacts");
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		ResultContainer.send_sms_poi = null;
		ResultContainer.mPOIObject = poi("国贸", "建国门外大街1号", 11646000, 3990800);
		SendSMSActivity compose = start(SendSMSActivity.class, new Intent().putExtra("FROM_WHERE", 7));
		press(compose.findViewById(R.id.btn_sendsms_editor_recipient));
		ContactSearchActivity pick = start(ContactSearchActivity.class, shadowOf(compose).getNextStartedActivity());
		ListView rows = (ListView) pick.findViewById(R.id.lv_contactor_list);
		pressRow(rows, shownRow(rows, 0), 0);
		shadowOf(pick).clickMenuItem(R.id.contactor_list_menu_select);
		Intent back = shadowOf(pick).getNextStartedActivity();
		assertEquals(SendSMSActivity.class.getName(), back.getComponent().getClassName());
		SendSMSActivity again = start(SendSMSActivity.class, back);
		assertEquals("13800138000", ((EditText) again.findViewById(R.id.et_sendsms_editor_recipient)).getText().toString());
		assertEquals("国贸", ((EditText) again.findViewById(R.id.send_sms_editor_name)).getText().toString());
	}

	@Test
	public void receivedLocationSmsLandsInTheInboxAndOpensItsPlace() throws Exception {
		String body = MapbarJNI.getInstance(app).encodeSMSContent(11637400, 3990700, 1, null, "西单\\西单北大街\\", null, "见");
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] { deliverPdu("13900139000", body) });
		app.sendOrderedBroadcast(sms, null);
		shadowOf(Looper.getMainLooper()).idle();

		// 当前位置信息: its inbox tab, 编辑 shown over it
		LocMessageActivity tabs = start(LocMessageActivity.class, new Intent().putExtra("FROM_WHERE", 97));
		Button edit = (Button) tabs.findViewById(R.id.btn_top_right);
		assertTrue(edit.isShown());
		assertEquals(tabs.getString(R.string.button_text_edit), edit.getText().toString());
		Activity inbox = tabs.getLocalActivityManager().getCurrentActivity();
		ListView rows = (ListView) inbox.findViewById(R.id.lv_favorite_manager_list);
		assertEquals(1, rows.getAdapter().getCount());
		pressRow(rows, rows.getAdapter().getView(0, null, rows), 0);
		Intent detail = shadowOf(inbox).getNextStartedActivity();
		assertEquals(DetailAddressActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("西单", ResultContainer.mPOIObject.getName());
		assertEquals(11637400, ResultContainer.mPOIObject.getLon());
		assertEquals(3990700, ResultContainer.mPOIObject.getLat());
		// its page: who sent it, and the sender's note
		TextView about = (TextView) start(DetailAddressActivity.class, detail).findViewById(R.id.tv_detail_detail);
		assertTrue(about.isShown());
		assertTrue(about.getText().toString(), about.getText().toString().startsWith("发件人:13900139000\n"));
		assertTrue(about.getText().toString(), about.getText().toString().endsWith("\n附加信息：见"));
	}

	@Test
	public void cityChosenFromTheListBySearchAndFromHistory() throws Exception {
		// the full list, down to a city
		CityAllActivity all = start(CityAllActivity.class, new Intent());
		ListView list = (ListView) all.findViewById(R.id.lv_manager_list);
		String before = ResultContainer.getHistoryCity(app);
		for (int level = 0; level < 3 && ResultContainer.getHistoryCity(app).equals(before); level++) {
			pressRow(list, list.getAdapter().getView(0, null, list), 0);
		}
		String listed = ResultContainer.getHistoryCity(app).split(",")[0];
		String listedName = ResultContainer.default_cityList;

		// by name: the same city again
		CitySearchActivity search = start(CitySearchActivity.class, new Intent());
		EditText name = (EditText) search.findViewById(R.id.et_search_city);
		shadowOf(search).setCurrentFocus(name);
		name.setText(listedName.substring(0, 1));
		press(search.findViewById(R.id.btn_search_city));
		ListView found = (ListView) search.findViewById(R.id.lv_search_city);
		SearchOldTest.listed(found); // the search runs on its own thread and then lists its cities
		pressRow(found, found.getAdapter().getView(0, null, found), 0);
		assertEquals(listedName, ResultContainer.default_cityList);
		String[] history = ResultContainer.getHistoryCity(app).split(",");
		assertEquals(listed, history[0]);

		// from history: the earlier city (the default one) goes back to the top
		CityHistoryActivity recent = start(CityHistoryActivity.class, new Intent());
		ListView rows = (ListView) recent.findViewById(R.id.lv_manager_list);
		assertEquals(history.length, rows.getAdapter().getCount());
		pressRow(rows, rows.getAdapter().getView(1, null, rows), 1);
		assertEquals(history[1], ResultContainer.getHistoryCity(app).split(",")[0]);
		assertEquals(MapbarJNI.getInstance(app).getCityNameByCityId(Integer.parseInt(history[1])),
				ResultContainer.default_cityList);
	}

	/** The device's camera: its shot is a JPEG (Robolectric's camera hands over an empty picture). */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@RealObject
		private Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			super.takePicture(shutter, raw, null);
			Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			shot.compress(Bitmap.CompressFormat.JPEG, 90, o);
			jpeg.onPictureTaken(o.toByteArray(), real);
		}
	}

	@Test
	@Config(shadows = JpegCamera.class)
	public void photoTakenAtAFixIsStoredWithItsPlaceAndListed() {
		// the photo folder of the current country's data; a card with room; the click sound plays
		String card = app.getExternalFilesDir(null).getAbsolutePath() + "/";
		MiniImageManager.setImagePath(card);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// a GPS fix, as the position source leaves it
		GpsInfo.mConnected = true;
		GpsInfo.mLongitude = GpsInfo.rLongitude = 11637400;
		GpsInfo.mLatitude = GpsInfo.rLatitude = 3990700;

		// the photo list (from the function area): its first cell opens the camera
		LocationPhotoActivity photos = start(LocationPhotoActivity.class, new Intent().putExtra("FROM_WHERE", 97));
		GridView grid = (GridView) photos.findViewById(R.id.gv_photo_grid);
		assertEquals(1, grid.getAdapter().getCount());
		// The shown camera cell carries its word (拍照), glyphs drawn on its face, not a plain square
		android.widget.ImageView cell = (android.widget.ImageView) shownRow(grid, 0).findViewById(R.id.iv_photo);
		assertTrue(cell.isShown() && MMapActivityTest.shades(cell.getDrawable()) > 40);
		pressRow(grid, grid.getAdapter().getView(0, null, grid), 0);
		Intent next = shadowOf(photos).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
		CameraActivity camera = start(CameraActivity.class, next);

		// the preview surface comes up; the shutter focuses, then shoots
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) camera.findViewById(R.id.camera_preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : surface.getCallbacks()) {
			c.surfaceCreated(surface);
			c.surfaceChanged(surface, 0, 640, 480);
		}
		press(camera.findViewById(R.id.mode_indicator));
		Camera device = ReflectionHelpers.getField(camera, "mCameraDevice");
		shadowOf(device).invokeAutoFocusCallback(true, device);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, MiniImageManager.getAllMiniImages().size());
		MiniImage taken = MiniImageManager.getMiniImage(0);
		assertEquals(11637400, taken.getLongitude());
		assertEquals(3990700, taken.getLatitude());
		// the stored picture carries its place after the JPEG data
		int[] place = LocationPictureManager.getLocationFromImage(new java.io.File(taken.getOrigImageName()));
		assertEquals(11637400, place[0]);
		assertEquals(3990700, place[1]);

		// its details: the place of the photo, with the photo
		press(camera.findViewById(R.id.iv_view_detail));
		next = shadowOf(camera).getNextStartedActivity();
		assertEquals(DetailAddressActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(taken.getOrigImageName(), ResultContainer.mPOIObject.getPhotoPath());
		assertEquals(11637400, ResultContainer.mPOIObject.getLon());

		// the photo list now shows it after the camera cell
		MiniImageManager.deactivate();
		photos = start(LocationPhotoActivity.class, new Intent().putExtra("FROM_WHERE", 45));
		grid = (GridView) photos.findViewById(R.id.gv_photo_grid);
		assertEquals(2, grid.getAdapter().getCount());
	}

	/** With every photo deleted the photo index goes; a photo saved next is still listed after a restart. */
	@Test
	public void photoSavedAfterAllWereDeletedIsListedAfterARestart() {
		MiniImageManager.setImagePath(app.getExternalFilesDir(null).getAbsolutePath() + "/");
		MiniImageManager.deactivate();
		assertEquals(0, MiniImageManager.getAllMiniImages().size());
		MiniImageManager.deleteMiniThumbData();
		String photo = MiniImageManager.saveImageToFile(new byte[] { 1, 2, 3 }, app);
		MiniImageManager.saveMiniThumbToFile(new byte[] { 4, 5, 6 }, photo, 11637400, 3990700);
		MiniImageManager.deactivate();
		assertEquals(1, MiniImageManager.getAllMiniImages().size());
		MiniImageManager.deactivate();
	}

	/** A location MMS's photo picker (FROM_WHERE 46) with no photos taken yet: 选择 goes back to the editor. */
	@Test
	public void photoPickerWithNoPhotosGoesBackOnSelect() {
		MiniImageManager.setImagePath(app.getExternalFilesDir(null).getAbsolutePath() + "/none/");
		MiniImageManager.deactivate();
		SelectPhotoActivity pick = start(SelectPhotoActivity.class, new Intent().putExtra("FROM_WHERE", 46));
		assertEquals(0, ((GridView) pick.findViewById(R.id.gv_photo_grid)).getAdapter().getCount());
		shadowOf(pick).clickMenuItem(R.id.contactor_list_menu_select);
		assertEquals(SendPhotoEditorActivity.class.getName(),
				shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A photo message's reply (its editor opened with FROM_WHERE 46) before any photo was attached:
	 * the editor shows its empty cells, its photo button opens the picker, a photo ticked there, 选择:
	 * the editor comes back with that photo in its first cell.
	 */
	@Test
	public void photoPickedForAPhotoMessagesReplyIsAttached() {
		MiniImageManager.setImagePath(app.getExternalFilesDir(null).getAbsolutePath() + "/");
		MiniImageManager.deactivate();
		MiniImageManager.deleteMiniThumbData();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		String photo = MiniImageManager.saveImageToFile(jpeg.toByteArray(), app);
		MiniImageManager.saveMiniThumbToFile(jpeg.toByteArray(), photo, 11637400, 3990700);
		MiniImageManager.deactivate();
		ResultContainer.destroy(43); // no photo attached yet

		SendPhotoEditorActivity reply = start(SendPhotoEditorActivity.class,
				new Intent().putExtra("FROM_WHERE", 46).putExtra("add", "13800000000"));
		GridView empty = (GridView) reply.findViewById(R.id.gv_sendphoto_selected_grid);
		assertFalse(((ViewGroup) shownRow(empty, 0)).getChildAt(1).isShown());
		press(reply.findViewById(R.id.btn_photo_select));
		Intent toPicker = shadowOf(reply).getNextStartedActivity();
		assertEquals(SelectPhotoActivity.class.getName(), toPicker.getComponent().getClassName());
		SelectPhotoActivity pick = start(SelectPhotoActivity.class, toPicker);
		GridView photos = (GridView) pick.findViewById(R.id.gv_photo_grid);
		assertEquals(1, photos.getAdapter().getCount());
		pressRow(photos, shownRow(photos, 0), 0);
		shadowOf(pick).clickMenuItem(R.id.contactor_list_menu_select);
		Intent back = shadowOf(pick).getNextStartedActivity();
		assertEquals(SendPhotoEditorActivity.class.getName(), back.getComponent().getClassName());
		SendPhotoEditorActivity editor = start(SendPhotoEditorActivity.class, back);
		GridView attached = (GridView) editor.findViewById(R.id.gv_sendphoto_selected_grid);
		// a cell's delete mark (its second picture, numbered by the cell) shows on an attached photo
		assertTrue(((ViewGroup) shownRow(attached, 0)).getChildAt(1).isShown());
		assertFalse(((ViewGroup) shownRow(attached, 1)).getChildAt(1).isShown());
		MiniImageManager.deactivate();
	}

	/**
	 * A photo message that is gone when opened: its failure shows, and 回复 opens nothing; one whose
	 * photos never came, shown again from its reply's editor: 回复 opens the editor for its sender.
	 */
	@Test
	public void replyToAPhotoMessageOnlyWhenItIsThere() {
		LocMMSShowActivity gone = start(LocMMSShowActivity.class, new Intent().putExtra("id", 404));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(gone).clickMenuItem(R.id.mms_menu_reply);
		assertFalse(MMapActivityTest.startedLast(gone, SendPhotoEditorActivity.class));
		assertFalse(gone.isFinishing());

		ResultContainer.location_Photo_sendImages_init = null; // its download failed: none loaded
		LocMMSShowActivity shown = start(LocMMSShowActivity.class, new Intent().putExtra("add", "13900139000"));
		shadowOf(shown).clickMenuItem(R.id.mms_menu_reply);
		Intent reply = shadowOf(shown).getNextStartedActivity();
		assertEquals(SendPhotoEditorActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("13900139000", reply.getStringExtra("add"));
	}

	/** A GSM SMS-DELIVER PDU in UCS2, as the radio hands a received message to SMS_RECEIVED. */
	private static byte[] deliverPdu(String from, String text) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0x00); // no service centre
		o.write(0x04); // SMS-DELIVER
		o.write(from.length());
		o.write(0x81);
		for (int i = 0; i < from.length(); i += 2) {
			int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			o.write(hi << 4 | (from.charAt(i) - '0'));
		}
		o.write(0x00); // protocol
		o.write(0x08); // UCS2
		o.write(new byte[] { 0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x23 }); // 2026-12-17 12:00:00 +08
		byte[] ud = text.getBytes("UTF-16BE");
		o.write(ud.length);
		o.write(ud);
		return o.toByteArray();
	}

	/** 功能 → 我的轨迹 with two tracks: a long press on the second, 删除, 确定: that one goes, the first stays. */
	@Test
	public void trackLongPressedFromTheMapIsDeleted() {
		MapbarJNI jni = MapbarJNI.getInstance(app);
		for (int i = 0; i < 2; i++) {
			jni.stepRealTimeNavi(0, 1, 11637400, 3990700, 0);
			jni.stepRealTimeNavi(0, 1, 11646000, 3990800 + i * 1000, 0);
			jni.stopTrack();
		}
		String kept = jni.getTracks().vTrackInfos.elementAt(0).filename;
		MyTrackActivity tracks = start(MyTrackActivity.class, function(R.string.title_mytrack));
		ListView rows = (ListView) tracks.findViewById(R.id.lv_favorite_manager_list);
		assertEquals(2, rows.getAdapter().getCount());
		assertTrue(rows.isShown());
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(1, null, rows), 1, 1);
		ListView menu = (ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		pressRow(menu, menu.getAdapter().getView(1, null, menu), 1); // 删除
		AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(tracks.getString(R.string.dialog_message21), message(sure));
		ok(sure);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(kept, jni.getTracks().vTrackInfos.elementAt(0).filename);
	}

	/** The map's 功能, then the function of that title: what it starts. */
	private static Intent function(int title) {
		MMapActivity map = MMapActivityTest.start(0);
		press(map.findViewById(R.id.btn_map_function));
		SoftFunctionActivity functions = start(SoftFunctionActivity.class, shadowOf(map).getNextStartedActivity());
		ListView items = (ListView) functions.findViewById(R.id.lv_function_list);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			View item = items.getAdapter().getView(i, null, items);
			if (((TextView) item.findViewById(R.id.fc_text1)).getText().toString().equals(functions.getString(title))) {
				pressRow(items, item, i);
			}
		}
		return shadowOf(functions).getNextStartedActivity();
	}

	/** 功能 → 我的收藏 with one favourite: 编辑, the row ticked, 删除, 确定: it goes, and with none left 编辑 hides again. */
	@Test
	public void favouriteDeletedWithTheTitleBarsButtonFromTheMap() {
		MapbarJNI jni = MapbarJNI.getInstance(app);
		jni.addFavorite(11637400, 3990700, 11637400, 3990700, 0, "西单", "西单北大街", "", "", "", "", "");
		MyFavoriteActivity list = start(MyFavoriteActivity.class, function(R.string.title_myfavorite));
		pressTopRight(list, R.string.button_text_edit);
		ListView rows = (ListView) list.findViewById(R.id.lv_favorite_manager_list);
		press(first(shownRow(rows, 0), CheckBox.class));
		pressTopRight(list, R.string.button_text_delete);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, jni.getFavoriteCount());
		assertTrue(list.findViewById(R.id.tv_favorite_manager_text).isShown());
		assertFalse(list.findViewById(R.id.btn_top_right).isShown());
	}

	/** A place picked on the map (its panel shows on a drag), the panel's 收藏, then 保存 on its page: the place is a favourite. */
	@Test
	public void placeOnTheMapSavedWithThePanelsFavourite() {
		Configs.SETTINGS_MAPTYPE = 1;
		ResultContainer.bLockMap = false;
		MMapActivity map = MMapActivityTest.start(0);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0);
		map.move(down, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
		map.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 200, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Point picked = MapbarJNI.getInstance(app).getCursorPoint();
		GridView panel = (GridView) map.findViewById(R.id.gv_manager_list);
		assertTrue(panel.isShown());
		View favourite = panel.getAdapter().getView(1, null, panel);
		assertEquals("收藏", ((TextView) favourite.findViewById(R.id.tv_operate)).getText().toString());
		pressRow(panel, favourite, 1);
		DetailEditExActivity page = start(DetailEditExActivity.class, shadowOf(map).getNextStartedActivity());
		pressTopRight(page, R.string.menu_text_save);
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(page.getString(R.string.dialog_message6), message(done));
		POIObject saved = MapbarJNI.getInstance(app).getFavorite().getPOIs().elementAt(0);
		assertEquals(picked.x, saved.getLon());
		assertEquals(picked.y, saved.getLat());
	}

	/** Asked from outside to add a place while the editor shows another tab: its address tab shows that place. */
	@Test
	public void placeAddedFromOutsideShowsItsOwnAddressAndPhone() {
		MapbarJNI jni = MapbarJNI.getInstance(app);
		ResultContainer.detail_edit_poi = null;
		ResultContainer.mPOIObject = jni.searchByKeyword(1, 0, 100, "北京饭店", 0).getPOIs().elementAt(0);
		ActivityController<DetailEditActivity> tabs = Robolectric.buildActivity(DetailEditActivity.class,
				new Intent().putExtra("FROM_WHERE", 1).putExtra("ACTION_FLAG", 1)).setup();
		press(tabs.get().getTabHost().getTabWidget().getChildTabViewAt(1));
		ResultContainer.mPOIObject = jni.searchByKeyword(1, 0, 100, "国贸饭店", 0).getPOIs().elementAt(0);
		tabs.newIntent(new Intent().putExtra("adaction", 3));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Activity address = tabs.get().getLocalActivityManager().getCurrentActivity();
		assertTrue(address instanceof DetailEditAddressActivity);
		assertEquals("国贸饭店", ((EditText) address.findViewById(R.id.et_editor_name)).getText().toString());
		assertEquals("朝阳区建国门外大街1号", ((EditText) address.findViewById(R.id.et_editor_address)).getText().toString());
		assertEquals("010-65052277", ((EditText) address.findViewById(R.id.et_editor_phone)).getText().toString());
	}
}
