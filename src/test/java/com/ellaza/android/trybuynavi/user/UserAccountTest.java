/*
 * Runs the account flows against a full MapViewActivity and a local server. Before each test, a
 * static layout parent and the map view event are cleared, the activity is started, and setup
 * waits for the new map view event and signs out any leftover user. Screens are opened by sending
 * an action type through that event to UserAction, then driven by finding shown views, typing and
 * pressing. Every wait polls the main looper against a deadline. Registering and logging in end by
 * waiting for SynchroCenter's sync. The after-hook stops the server and waits for the dispatcher
 * singleton to be gone.
 */
package com.ellaza.android.trybuynavi.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.android.framework.ActionControlDispatcher;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.user.action.UserAction;
import com.ellaza.android.trybuynavi.user.core.UserCenter;
import com.ellaza.android.trybuynavi.user.core.UserInfoStorage;
import com.ellaza.android.trybuynavi.user.synchro.SynchroCenter;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderConfigs;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;
import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The user centre's jobs from the program's start: MapViewActivity registers UserAction with its
 * module and the user listeners; each screen is opened the way the option page's account row opens
 * it (the map's view event sends the action to UserAction). Sign-in answers come from the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
	private StandInServer server;
	private Activity activity;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		// the screens' container is kept from the app's first start; each test starts the app anew
		java.lang.reflect.Field parent = FrameHelper.class.getDeclaredField("mLayoutParent");
		parent.setAccessible(true);
		parent.set(null, null);
		// Cleared so the wait below only ends on the event this activity creates.
		NaviManager.getNaviManager().setMapViewEvent(null);
		MapStand.trial(30);
		activity = Robolectric.buildActivity(MapViewActivity.class).setup().get();
		long end = System.currentTimeMillis() + 10000;
		// Up to ten seconds for startup to set the map view event, which open() uses for every
		// screen.
		while (NaviManager.getNaviManager().getMapViewEvent() == null && System.currentTimeMillis() < end) {
			idle();
		}
		// Login state is static and can outlive a test; logging out here makes every test start
		// signed out.
		if (UserCenter.isLogin()) {
			UserCenter.logoutUser(false);
		}
	}

	@After
	public void stop() throws Exception {
		server.stop();
		// Same teardown as the dispatcher needs elsewhere: exit, then idle until getInstance() is
		// null or five seconds pass.
		if (ActionControlDispatcher.getInstance() != null) {
			MapStand.actionsHandled();
			ActionControlDispatcher.getInstance().exit();
			long end = System.currentTimeMillis() + 5000;
			while (ActionControlDispatcher.getInstance() != null && System.currentTimeMillis() < end) {
				idle();
			}
		}
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(5);
	}

	/**
	 * Action types used below: 4096 opens the login screen, 327713 the account page.
	 */
	private void open(int actionType) {
		ViewPara vp = new ViewPara();
		vp.setActionType(actionType);
		NaviManager.getNaviManager().getMapViewEvent().sendActionAndPushHistory(vp, UserAction.class);
	}

	/**
	 * Polls up to eight seconds for the view to exist and be shown; a view found but never shown
	 * is still returned, and only a missing one fails, with its resource entry name as the
	 * message.
	 */
	private View view(int id) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		View v = activity.findViewById(id);
		while ((v == null || !v.isShown()) && System.currentTimeMillis() < end) {
			idle();
			v = activity.findViewById(id);
		}
		assertNotNull(activity.getResources().getResourceEntryName(id), v);
		return v;
	}

	/** Presses that view, as a user can: only once it is shown. */
	private static void press(View v) {
		assertTrue(v.isShown());
		v.performClick();
	}

	/**
	 * Goes through view() so the text is only set once its screen is up; setText bypasses the
	 * keyboard.
	 */
	private void type(int id, String text) throws Exception {
		((EditText) view(id)).setText(text);
	}

	/**
	 * Polls until isLogin() matches the wanted state, eight seconds at most, then asserts so a
	 * timeout fails here.
	 */
	private void awaitLogin(boolean in) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (UserCenter.isLogin() != in && System.currentTimeMillis() < end) {
			idle();
		}
		assertEquals(in, UserCenter.isLogin());
	}

	/** Login screen, "register", account and password: the new account is signed in. */
	private void register(String account, String password) throws Exception {
		open(4096);
		press(view(R.id.userlogin_register));
		type(R.id.userregister_edit_account, account);
		type(R.id.userregister_edit_pwd, password);
		press(view(R.id.userregister_register));
		awaitLogin(true);
		// Registration signs in and starts a sync; waiting for its end keeps a later logout or
		// database wipe from overlapping it.
		awaitSync();
	}

	/** login screen: account, password, submit; the code's message is shown */
	private void login(String account, String password, String message) throws Exception {
		type(R.id.userlogin_edit_account, account);
		type(R.id.userlogin_edit_pwd, password);
		submitShows(R.id.userlogin_submit, message);
	}

	/** the form's submit button: the code's message is shown */
	private void submitShows(int button, String message) throws Exception {
		// Clears recorded toasts so a message from an earlier step cannot end this wait.
		ShadowToast.reset();
		press(view(button));
		long end = System.currentTimeMillis() + 8000;
		while (!ShadowToast.showedToast(message) && System.currentTimeMillis() < end) {
			idle();
		}
		assertTrue(message, ShadowToast.showedToast(message));
	}

	@Test
	public void registeringSignsTheNewAccountIn() throws Exception {
		register("Driver01@Mail.example", "secret1");
		assertEquals("driver01@mail.example", UserCenter.getUserInfo().getAccount());
	}

	@Test
	public void loginShowsTheAccountOnMyAccountAndLogoutEndsIt() throws Exception {
		register("driver02@mail.example", "secret1");
		// Logs out on the device only; the account stays on the server for the login below.
		UserCenter.logoutUser(false);

		open(4096);
		login("driver02@mail.example", "secret1", "登录成功");
		open(327713);
		assertEquals("driver02@mail.example", ((TextView) view(R.id.ui8_useraccount_account)).getText().toString());

		press(view(R.id.ui8_useraccount_btn_exit));
		// The exit button opens a confirm dialog whose text is user_exists_info; its confirm
		// button ends the session.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.user_exists_info),
				((TextView) confirm.findViewById(R.id.tv_txt1)).getText().toString());
		press(confirm.findViewById(R.id.route_dialog_confirm));
		awaitLogin(false);
		// The logout also clears LoginResult.isSuccess.
		assertFalse(UserCenter.LoginResult.isSuccess);
	}

	@Test
	public void wrongPasswordAndEmptyFieldsShowTheirMessages() throws Exception {
		register("13800000001", "secret1");
		UserCenter.logoutUser(false);

		open(4096);
		login("13800000001", "secret9", "密码错误，请重试");
		// A refused password is cleared from its field.
		assertEquals("", ((EditText) view(R.id.userlogin_edit_pwd)).getText().toString());
		// An empty password gets the wrong-password message, and an empty account the
		// unknown-account one.
		login("13800000001", "", "密码错误，请重试");
		login("", "secret1", "账号不存在，请重试");
		assertFalse(UserCenter.isLogin());
	}

	@Test
	public void findPasswordReportsTheNewPasswordSent() throws Exception {
		register("driver03@mail.example", "secret1");
		UserCenter.logoutUser(false);

		open(4096);
		press(view(R.id.userlogin_findpwd));
		type(R.id.userfindpwd_edit_account, "driver03@mail.example");
		press(view(R.id.userfindpwd_find));
		long end = System.currentTimeMillis() + 8000;
		Dialog done = ShadowDialog.getLatestDialog();
		// The success dialog appears only after the server answers, so this polls for a latest
		// dialog that has a route_dialog_title view.
		while ((done == null || done.findViewById(R.id.route_dialog_title) == null) && System.currentTimeMillis() < end) {
			idle();
			done = ShadowDialog.getLatestDialog();
		}
		assertEquals("找回密码成功", ((TextView) done.findViewById(R.id.route_dialog_title)).getText().toString());
	}

	/**
	 * Refusals on the register and find-password screens show the login page's messages (the
	 * handle reads only the login's failure code) and leave the screen up for another try.
	 */
	@Test
	public void registerAndFindPasswordRefusalsShowTheirMessages() throws Exception {
		open(4096);
		press(view(R.id.userlogin_register));
		type(R.id.userregister_edit_account, "driver05@mail.example");
		type(R.id.userregister_edit_pwd, "");
		// An empty password on registration shows the same text as a wrong login password.
		submitShows(R.id.userregister_register, "密码错误，请重试");
		assertTrue(view(R.id.userregister_register).isShown());
		assertFalse(UserCenter.isLogin());

		open(4096);
		press(view(R.id.userlogin_findpwd));
		type(R.id.userfindpwd_edit_account, "nobody@mail.example");
		submitShows(R.id.userfindpwd_find, "账号不存在，请重试");
		assertTrue(view(R.id.userfindpwd_find).isShown());
	}

	/**
	 * Favourites, history and an often address go up with the login's sync; on a device with no
	 * local data they come back down with the next login's sync.
	 */
	@Test
	public void favouritesHistoryAndOftenAddressesSyncUpAndDown() throws Exception {
		POIObject fav = poi("东单", 3991250, 11641800);
		FavoriteProviderUtil.addFavorite(activity, fav);
		FavoriteProviderUtil.recordHistory(activity, poi("西单", 3990000, 11637000));
		// Seeds both empty slots first, as a new device has them, before slot 1 is set to 家.
		emptyOftenAddressSlots();
		FavoriteProviderUtil.setupOftenAddress(activity, poi("家", 3990500, 11638000), 1);

		register("driver04@mail.example", "secret1");
		// The favourite added above is read back from category 1, and after the sync it is marked
		// synchronized.
		assertEquals("synchronized", FavoriteProviderUtil.queryDatasByCategory(activity, 1, false).get(0).getSynchroState());

		UserCenter.logoutUser(false);
		// Local favourites and slots are wiped and the stored sync info erased, so what is read
		// after the next login can only have come back from the server.
		activity.getContentResolver().delete(FavoriteProviderConfigs.Favorite.CONTENT_URI, null, null);
		emptyOftenAddressSlots();
		UserInfoStorage.eraseAllSynchroInfo();
		open(4096);
		login("driver04@mail.example", "secret1", "登录成功");
		awaitSync();
		// Read back by category: 1 for favourites, 4 for history, and often-address slot 1.
		assertEquals("东单", FavoriteProviderUtil.queryDatasByCategory(activity, 1, false).get(0).getName());
		assertEquals("西单", FavoriteProviderUtil.queryDatasByCategory(activity, 4, false).get(0).getName());
		assertEquals("家", FavoriteProviderUtil.queryOftenAddressByTrench(activity, 1, true).getName());
	}

	/** the empty often-address slots the option module seeds on a new device */
	private void emptyOftenAddressSlots() {
		// Two slots, trench 1 and trench 2, each an otherwise empty POIObject written under
		// category 3.
		for (int trench = 1; trench <= 2; trench++) {
			POIObject slot = new POIObject();
			slot.oftenAddressTrench = trench;
			FavoriteProviderUtil.insertPoiData(activity, slot, 3, -1);
		}
	}

	private static POIObject poi(String name, int lat, int lon) {
		POIObject p = new POIObject();
		p.setName(name);
		p.setLat(lat);
		p.setLon(lon);
		return p;
	}

	/** the login's sync has run to its end */
	private static void awaitSync() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Done means not running and a nonzero sync time; the time check keeps the loop from
		// ending before the sync has even begun.
		while ((SynchroCenter.getInstance().isRunning() || UserInfoStorage.loadUserSynchroTime() == 0)
				&& System.currentTimeMillis() < end) {
			idle();
		}
		assertFalse(SynchroCenter.getInstance().isRunning());
		assertTrue(UserInfoStorage.loadUserSynchroTime() > 0);
	}
}
