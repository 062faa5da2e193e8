package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 更多's rows whose pages the option module opened nothing for: 车主服务's 应用推荐 (a web
 * page), 软件's 新功能介绍 (the guide's pages, swiped) and, with a second storage card, 存储卡设置; the
 * device's Back leaves each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviApplication.class)
public class OptionPagesTest {
	private Object environment;
	private Object variables;

	private StandInServer server;

	@After
	public void stop() throws Exception {
		OptionScreens.stop();
		if (server != null) {
			server.stop();
		}
		if (variables != null) {
			unsafe().putObject(environment, unsafe().objectFieldOffset(mapField()), variables);
		}
	}

	@Test
	public void theRowsOpenTheirPagesAndBackLeavesThem() throws Exception {
		// the device has a second storage card: the system names it in SECONDARY_STORAGE
		File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard2");
		card.mkdirs();
		setenv("SECONDARY_STORAGE", card.getPath());
		final OptionScreens screens = new OptionScreens();
		View more = screens.more();

		OptionScreens.press(more.findViewById(R.id.option_webview_btn));
		OptionScreens.press(more.findViewById(R.id.option_owner_service));
		View page = opened(screens, R.string.option_app_suggest_title);
		assertEquals(View.VISIBLE, page.findViewById(R.id.option_webview_page).getVisibility());
		assertEquals(more, back(screens));

		OptionScreens.press(more.findViewById(R.id.option_soft_btn));
		OptionScreens.press(more.findViewById(R.id.option_soft_view_new_feature));
		ViewFlipper guide = (ViewFlipper) opened(screens, R.string.option_new_feature_title).findViewById(R.id.ahd_flipper);
		swipe(guide, 300, 50);
		swipe(guide, 300, 50);
		assertEquals(2, guide.getDisplayedChild());
		swipe(guide, 50, 300);
		assertEquals(1, guide.getDisplayedChild());
		assertEquals(more, back(screens));

		OptionScreens.press(more.findViewById(R.id.option_sdcard_setting));
		opened(screens, R.string.option_sdcard_title);
		assertEquals(more, back(screens));
	}

	/**
	 * In a trial, with the server stand-in, 软件's 检查更新 asks the update server, which
	 * offers this version: the app says it is the newest.
	 */
	@Test
	public void checkingForUpdatesSaysThisIsTheNewestVersion() throws Exception {
		server = StandInServer.start();
		MapStand.trial(30);
		OptionScreens screens = new OptionScreens();
		View more = screens.more();
		OptionScreens.press(more.findViewById(R.id.option_soft_btn));
		View check = more.findViewById(R.id.option_check_software_update);
		assertTrue(check.isShown());
		ShadowToast.reset();
		OptionScreens.press(check);
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("当前已是最新版本。", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * In a trial, the first start's guide over the map shows no control that does nothing
	 * (its layout's title bar is for 软件's 新功能介绍, where the page handles it); that page keeps its
	 * titled bar, whose back says 返回 and leads back to 更多.
	 */
	@Test
	public void theGuideShowsNoDeadControlAndItsPagesBackSaysSo() throws Exception {
		MapStand.trial(30);
		final OptionScreens screens = new OptionScreens();
		ViewGroup guide = (ViewGroup) screens.activity.findViewById(R.id.ahd_guideview);
		assertTrue(guide.isShown());
		assertEquals(0, deadControls(guide.getChildAt(0)));
		View more = screens.more();
		OptionScreens.press(more.findViewById(R.id.option_soft_btn));
		OptionScreens.press(more.findViewById(R.id.option_soft_view_new_feature));
		View back = opened(screens, R.string.option_new_feature_title).findViewById(R.id.option_top_left_btn);
		assertEquals("返回", back.getContentDescription());
		OptionScreens.press(back);
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.page().findViewById(R.id.option_main_header_view) != null;
			}
		});
		assertEquals(more, screens.page());
	}

	/** the shown views under v that take a press and give it to nothing */
	private static int deadControls(View v) {
		int dead = v.isShown() && v.isClickable() && !v.hasOnClickListeners() ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			dead += deadControls(((ViewGroup) v).getChildAt(i));
		return dead;
	}

	/** the page opened over 更多, once its title shows */
	private static View opened(final OptionScreens screens, final int title) throws Exception {
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				View t = screens.page().findViewById(R.id.option_top_center_title);
				return t != null && screens.activity.getString(title).equals(((TextView) t).getText().toString());
			}
		});
		assertEquals(screens.activity.getString(title),
				((TextView) screens.page().findViewById(R.id.option_top_center_title)).getText().toString());
		return screens.page();
	}

	/** the device's Back; returns the page under it */
	private static View back(final OptionScreens screens) throws Exception {
		screens.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.page().findViewById(R.id.option_main_header_view) != null;
			}
		});
		return screens.page();
	}

	private static void swipe(View v, float fromX, float toX) {
		assertTrue(v.isShown());
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/**
	 * Sets a variable of this process's environment, as System.getenv reads it: its map (kept
	 * unmodifiable by the JDK) is replaced by a copy holding the variable; stop() puts it back.
	 */
	@SuppressWarnings("unchecked")
	private void setenv(String name, String value) throws Exception {
		Field field = Class.forName("java.lang.ProcessEnvironment").getDeclaredField("theUnmodifiableEnvironment");
		environment = unsafe().getObject(unsafe().staticFieldBase(field), unsafe().staticFieldOffset(field));
		long offset = unsafe().objectFieldOffset(mapField());
		variables = unsafe().getObject(environment, offset);
		Map<String, String> copy = new HashMap<String, String>((Map<String, String>) environment);
		copy.put(name, value);
		unsafe().putObject(environment, offset, copy);
	}

	private static Field mapField() throws Exception {
		return Class.forName("java.util.Collections$UnmodifiableMap").getDeclaredField("m");
	}

	private static sun.misc.Unsafe unsafe() throws Exception {
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return (sun.misc.Unsafe) f.get(null);
	}
}
