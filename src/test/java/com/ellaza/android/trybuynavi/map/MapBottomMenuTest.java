package com.ellaza.android.trybuynavi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.navi.NaviController;
import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.option.view.OptionSettingsTest;
import com.ellaza.android.trybuynavi.search.view.KeywordSearchTest;
import com.ellaza.android.trybuynavi.util.widget.BottomBtn;
import com.ellaza.android.trybuynavi.util.widget.FeatureListView;
import com.ellaza.navi.NaviSession;
import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The map's bottom menu during a simulated drive: its buttons take the presses made where they show. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MapBottomMenuTest {
	private StandInServer server;
	private final float simulationSpeed = NaviSession.getInstance().getSimulationSpeed();

	@After
	public void closeMap() throws Exception {
		// the requests under way answer in this test
		MapStand.requestsAnswered();
		MapStand.routeDropped();
		NaviSession.getInstance().setSimulationSpeed(simulationSpeed);
		if (server != null)
			server.stop();
		MapStand.addressLookUpLanded();
		KeywordSearchTest.exit();
	}

	/**
	 * In a kept trial with 北京 on the card, a route to 王府井百货 is simulated; its 菜单
	 * shows the five buttons under 菜单 and its neighbours. A press at the middle of 减速, 加速 and
	 * 暂停, given to the screen, reaches that button: the speed goes from 2X to 1X and back, the
	 * drive pauses. So too after the drive's next updates, the menu still open.
	 */
	@Test
	public void theSimulationMenusButtonsTakeThePressesWhereTheyShow() throws Exception {
		final Activity act = simulationMenu();
		final NaviController engine = NaviManager.getNaviManager().getNaviController();
		final BottomBtn speed = (BottomBtn) KeywordSearchTest.view(act, R.id.btn_third);
		assertEquals("2X", speed.getText());
		pressWhereItShows(act, R.id.btn_second);
		assertEquals("1X", speed.getText());
		pressWhereItShows(act, R.id.btn_fourth);
		assertEquals("2X", speed.getText());
		assertFalse(engine.isPauseSimulation());
		pressWhereItShows(act, R.id.btn_frist);
		assertTrue(engine.isPauseSimulation());
	}

	/**
	 * The simulation's 菜单 → HUD shows the drive's road and distance apart, drawn and
	 * readable on the black behind them; a tap on it shows 返回 and 正向/反向 apart, 正向 turns it back (and then
	 * reads 反向), and 返回 leaves the HUD.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theHudShowsTheDriveReadablyAndItsButtonsTakeTheFinger() throws Exception {
		final Activity act = simulationMenu();
		pressWhereItShows(act, R.id.btn_hud);
		final View hud = act.findViewById(R.id.map_hud);
		final TextView road = (TextView) shown(hud, R.id.hud_road);
		final TextView distance = (TextView) shown(hud, R.id.hud_leftdis);
		KeywordSearchTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return road.getText().length() > 0 && distance.getText().length() > 0;
			}
		});
		assertTrue(road.getText().length() > 0 && distance.getText().length() > 0);
		assertFalse(Rect.intersects(placeOf(road), placeOf(distance)));
		OptionSettingsTest.readOnWhatIsDrawn(act.getWindow().getDecorView(), road, distance);
		drawnWhereTheyShow(act.getWindow().getDecorView(), road, distance);
		// a tap on the HUD shows its 返回 and 正向
		press(act, hud);
		Button turn = (Button) shown(hud, R.id.btn_right);
		assertFalse(Rect.intersects(placeOf(shown(hud, R.id.iv_left)), placeOf(turn)));
		assertEquals("正向", turn.getText());
		press(act, turn);
		press(act, hud);
		assertEquals("反向", ((Button) shown(hud, R.id.btn_right)).getText());
		press(act, shown(hud, R.id.iv_left));
		assertFalse(hud.isShown());
	}

	/** The window, drawn, shows each text's colour where that text lies (its words are not covered). */
	private static void drawnWhereTheyShow(View window, TextView... texts) {
		Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(drawn));
		for (TextView text : texts) {
			Rect place = placeOf(text);
			int found = 0;
			for (int x = place.left; x < place.right; x++)
				for (int y = place.top; y < place.bottom; y++)
					if (drawn.getPixel(x, y) == text.getCurrentTextColor())
						found++;
			assertTrue(text.getText() + " drawn", found > 0);
		}
	}

	/** The view with that id in the HUD once it shows (the main looper run for at most 5 s). */
	private static View shown(View hud, int id) {
		for (int i = 0; i < 50 && !hud.findViewById(id).isShown(); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(hud.findViewById(id).isShown());
		return hud.findViewById(id);
	}

	/** From the launcher, a route to 王府井百货 (北京 on the card), its 模拟导航, then 菜单. */
	private Activity simulationMenu() throws Exception {
		server = StandInServer.start();
		final Activity act = KeywordSearchTest.startMapWithBeijingDownloaded();
		KeywordSearchTest.click(KeywordSearchTest.view(act, R.id.btn_frist));
		((TextView) KeywordSearchTest.view(act, R.id.sch_condition_key)).setText("王府井");
		KeywordSearchTest.click(KeywordSearchTest.view(act, R.id.sch_condition_search));
		ListView list = ((FeatureListView) KeywordSearchTest.view(act, R.id.sch_result_offline_list)).getListView();
		assertTrue(list.getChildAt(0).isShown());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		KeywordSearchTest.click(KeywordSearchTest.view(act, R.id.option_navi_id));
		KeywordSearchTest.view(act, R.id.navi_guide_type);
		final NaviController engine = NaviManager.getNaviManager().getNaviController();
		assertTrue(engine.isRouteExist());
		// the route's 模拟导航, then 菜单
		KeywordSearchTest.click(KeywordSearchTest.view(act, R.id.btn_second));
		assertTrue(engine.isSimulating());
		KeywordSearchTest.click(KeywordSearchTest.view(act, R.id.btn_navi_menu));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return act;
	}

	/** Where a view shows in its window. */
	private static Rect placeOf(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	/** A finger down and up at the middle of where that view shows, given to the screen as a user's touch. */
	public static void pressWhereItShows(Activity act, int id) {
		press(act, act.findViewById(id));
	}

	/** A finger down and up at the middle of where that view shows, given to the screen. */
	private static void press(Activity act, View v) {
		press(act.getWindow().getDecorView(), v);
	}

	/** A finger down and up at the middle of where that view shows, given to the window whose screen it is. */
	public static void press(View screen, View v) {
		assertTrue(v.isShown());
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
