package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.MMapActivityTest;
import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.MapBottomMenuTest;
import com.ellaza.android.trybuynavi.route.view.RouteView;
import com.ellaza.android.trybuynavi.util.db.FavoriteProviderUtil;
import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The lists of 更多 → 数据 (我的收藏, 历史目的地) from the launcher in a kept trial: a row
 * opens its place or goes back to the page that asked; delete ticks rows and removes them after the
 * page's question. And the register page's agreement, reached from the same tab.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionListsTest {
	private StandInServer server;
	private OptionScreens screens;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		MapStand.trial(30);
		screens = new OptionScreens();
	}

	@After
	public void stop() throws Exception {
		server.stop();
		OptionScreens.stop();
	}

	/** 买衣服 and 逛街 kept as favourites (the map's favourite places are drawn once it runs). */
	private void twoFavourites() {
		FavoriteProviderUtil.addFavorite(screens.activity, OptionHistoryTest.place("买衣服", 3991450, 11641050));
		FavoriteProviderUtil.addFavorite(screens.activity, OptionHistoryTest.place("逛街", 3990000, 11637000));
	}

	/** 更多 → 数据 and that row: the list page's list once shown. */
	private ListView list(int row) throws Exception {
		OptionScreens.press(screens.more().findViewById(R.id.option_data_btn));
		OptionScreens.press(screens.page().findViewById(row));
		return (ListView) shown(R.id.option_center_content_list);
	}

	private View shown(final int id) throws Exception {
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				View v = screens.activity.findViewById(id);
				return v != null && v.isShown();
			}
		});
		View v = screens.activity.findViewById(id);
		assertNotNull(screens.activity.getResources().getResourceEntryName(id), v);
		return v;
	}

	/** The list's row named (its title). */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.option_list_item_center_title)).getText().toString().equals(name))
				return i;
		return -1;
	}

	private static void tap(ListView list, int row) {
		assertTrue(list.getChildAt(row).isShown());
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/** The title's delete button: delete mode, its rows with ticks shown. */
	private void deleteMode(final ListView list) throws Exception {
		OptionScreens.press(screens.page().findViewById(R.id.option_top_right_btn));
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.option_list_item_checkbox).isShown();
			}
		});
	}

	/** In delete mode: delete again, its question answered yes. */
	private void deleteTicked() throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		OptionScreens.press(screens.page().findViewById(R.id.option_top_right_btn));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask != null && ask != before);
		OptionScreens.press(ask.findViewById(R.id.route_dialog_confirm));
	}

	/** 1: 我的收藏's row opens its place's page; back, delete ticks 逛街 and removes it after the question. */
	@Test
	public void aFavouriteOpensItsPlaceAndDeleteRemovesTheTickedOne() throws Exception {
		twoFavourites();
		ListView list = list(R.id.option_data_myfavorite_lay);
		assertEquals(2, list.getAdapter().getCount());
		tap(list, row(list, "买衣服"));
		assertEquals("买衣服", ((TextView) shown(R.id.option_detail_layout).findViewById(R.id.txt_option_dest_name)).getText().toString());

		screens.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list = (ListView) shown(R.id.option_center_content_list);
		deleteMode(list);
		tap(list, row(list, "逛街"));
		deleteTicked();
		assertEquals(1, FavoriteProviderUtil.queryDatasByCategory(screens.activity, 1, true).size());
		assertEquals("买衣服", FavoriteProviderUtil.queryDatasByCategory(screens.activity, 1, true).get(0).getName());
		assertEquals(1, list.getAdapter().getCount());
	}

	/** 1: 路线 → the end's 更多 → 收藏夹: the favourite tapped is handed back as the route's end. */
	@Test
	public void aFavouriteTappedFromTheRoutesEndBecomesTheEnd() throws Exception {
		twoFavourites();
		MapStand.swipeThroughTheGuide(screens.activity);
		OptionScreens.press(shown(R.id.btn_ok_dis));
		OptionScreens.press(screens.activity.findViewById(R.id.btn_third));
		RouteView route = (RouteView) shown(R.id.route_body).getParent();
		OptionScreens.press(shown(R.id.route_body_end_more));
		OptionScreens.press(route.poiWindow.getContentView().findViewById(R.id.ll_favorite_address));
		ListView list = (ListView) shown(R.id.option_center_content_list);
		tap(list, row(list, "逛街"));
		final TextView end = (TextView) shown(R.id.route_body_end);
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return "逛街".equals(end.getText().toString());
			}
		});
		assertEquals("逛街", end.getText().toString());
	}

	/**
	 * 路线 → the end's 更多 → 常用地址 with 家 and 公司 set: a row hands its place back
	 * as the end (also pressed at its right square, which bears a word); Back on the list
	 * leaves it for the route page.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void anOftenAddressTappedFromTheRoutesEndBecomesTheEnd() throws Exception {
		FavoriteProviderUtil.setupOftenAddress(screens.activity, OptionHistoryTest.place("北京西站", 3989470, 11632180), 1);
		FavoriteProviderUtil.setupOftenAddress(screens.activity, OptionHistoryTest.place("天安门", 3990870, 11639750), 2);
		OptionScreens.press(shown(R.id.btn_ok_dis));
		OptionScreens.press(screens.activity.findViewById(R.id.btn_third));
		RouteView route = (RouteView) shown(R.id.route_body).getParent();
		OptionScreens.press(shown(R.id.route_body_end_more));
		OptionScreens.press(route.poiWindow.getContentView().findViewById(R.id.ll_userful_address));
		shown(R.id.option_center_content_list);
		screens.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shown(R.id.route_body_end_more).isShown());
		OptionScreens.press(route.findViewById(R.id.route_body_end_more));
		OptionScreens.press(route.poiWindow.getContentView().findViewById(R.id.ll_userful_address));
		shown(R.id.option_center_content_list);
		// the first row's (家) square, pressed where it shows
		ImageView square = (ImageView) screens.activity.findViewById(R.id.option_list_item_right_detail);
		assertTrue(MMapActivityTest.shades(square.getDrawable()) > 40);
		MapBottomMenuTest.pressWhereItShows(screens.activity, R.id.option_list_item_right_detail);
		final TextView end = (TextView) shown(R.id.route_body_end);
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return "北京西站".equals(end.getText().toString());
			}
		});
		assertEquals("北京西站", end.getText().toString());
	}

	/** 2: 历史目的地's delete asks for a ticked row first, then deletes the two ticked after the question. */
	@Test
	public void historyDeleteRemovesTheTickedDestinations() throws Exception {
		FavoriteProviderUtil.recordHistory(screens.activity, OptionHistoryTest.place("北京西站", 3989470, 11632180));
		FavoriteProviderUtil.recordHistory(screens.activity, OptionHistoryTest.place("天安门", 3990870, 11639750));
		ListView list = list(R.id.option_data_history_lay);
		assertEquals(2, list.getAdapter().getCount());
		deleteMode(list);
		ShadowToast.reset();
		OptionScreens.press(screens.page().findViewById(R.id.option_top_right_btn));
		assertEquals(screens.activity.getString(R.string.option_cannot_delete_amess), ShadowToast.getTextOfLatestToast());

		tap(list, 0);
		tap(list, 1);
		deleteTicked();
		assertEquals(0, FavoriteProviderUtil.queryDatasByCategory(screens.activity, 4, true).size());
		assertEquals(screens.activity.getString(R.string.option_no_history_data),
				((TextView) shown(R.id.option_listview_no_info)).getText().toString());
	}

	/** 4: 更多 → 数据 → the account row (signed out) → 注册 → 用户协议: the page is titled 用户协议. */
	@Test
	public void theRegisterPagesAgreementOpensUnderItsTitle() throws Exception {
		OptionScreens.press(screens.more().findViewById(R.id.option_data_btn));
		OptionScreens.press(shown(R.id.option_data_synchronization_layout));
		OptionScreens.press(shown(R.id.userlogin_register));
		OptionScreens.press(shown(R.id.userregister_protocol));
		shown(R.id.option_webview_page);
		assertEquals("用户协议", ((TextView) screens.page().findViewById(R.id.option_top_center_title)).getText().toString());
	}
}
