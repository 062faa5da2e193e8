package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.ad.view.MapActivityButtonSetter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The options' settings tab, opened from the map: each setting changed there is shown as changed when
 * the app starts again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviApplication.class)
public class OptionSettingsTest {

	private static final int[] SWITCHES = { R.id.system_setting_btn_playnavi, R.id.system_setting_btn_welcomvoice,
			R.id.system_setting_btn_god_please, R.id.system_setting_camera_broadcast,
			R.id.system_setting_camera_broadcast_2,
			R.id.system_setting_btn_route_info_overview, R.id.system_setting_btn_act_obd,
			R.id.system_setting_btn_act_wuba, R.id.system_setting_btn_act_road,
			R.id.system_setting_btn_act_roadvoice, R.id.system_setting_btn_act_hotel };
	private static final int[] RADIOS = { R.id.system_setting_radio_night, R.id.system_setting_radio_car,
			R.id.car_logo_radio2, R.id.system_setting_play_type_rb_1 };

	@After
	public void stop() {
		OptionScreens.stop();
	}

	private static View settingsPage() throws Exception {
		OptionScreens screens = new OptionScreens();
		ViewPara para = new ViewPara();
		para.actionType = 1073741915;
		screens.open(para);
		return screens.page().findViewById(R.id.option_main_setting_view);
	}

	private static int image(View page, int id) {
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void changedSettingsAreKeptAfterRestart() throws Exception {
		View page = settingsPage();
		int[] changed = new int[SWITCHES.length];
		for (int i = 0; i < SWITCHES.length; i++) {
			int before = image(page, SWITCHES[i]);
			OptionScreens.press(page.findViewById(SWITCHES[i]));
			changed[i] = image(page, SWITCHES[i]);
			assertTrue("switch " + i, changed[i] != before);
		}
		// the crossing zoom is held by the app for this run only (no preference is written for it)
		int zoomOff = image(page, R.id.system_setting_btn_crossing_zoom);
		OptionScreens.press(page.findViewById(R.id.system_setting_btn_crossing_zoom));
		assertTrue(image(page, R.id.system_setting_btn_crossing_zoom) != zoomOff);
		for (int id : RADIOS) {
			assertTrue(!((RadioButton) page.findViewById(id)).isChecked());
			OptionScreens.press(page.findViewById(id));
		}

		OptionScreens.stop();
		page = settingsPage();
		for (int i = 0; i < SWITCHES.length; i++) {
			assertEquals("switch " + i, changed[i], image(page, SWITCHES[i]));
		}
		assertEquals(zoomOff, image(page, R.id.system_setting_btn_crossing_zoom));
		for (int id : RADIOS) {
			assertTrue(((RadioButton) page.findViewById(id)).isChecked());
		}
	}

	/** 更多 → 设置 as a user goes, the new process having read no switch yet: the settings page. */
	private static View settingsFromMore() throws Exception {
		ReflectionHelpers.setStaticField(MapActivityButtonSetter.class, "open", null);
		OptionScreens screens = new OptionScreens();
		OptionScreens.press(screens.more().findViewById(R.id.option_setting_btn));
		View page = screens.page().findViewById(R.id.option_main_setting_view);
		assertTrue(page.findViewById(R.id.system_setting_btn_act_privilege).isShown());
		return page;
	}

	/** 特权活动 switched off (in a kept trial) reads off at the next start. */
	@Test
	public void thePrivilegeSwitchIsKeptAfterRestart() throws Exception {
		MapStand.trial(30);
		View page = settingsFromMore();
		assertEquals(R.drawable.switch_on, image(page, R.id.system_setting_btn_act_privilege));
		OptionScreens.press(page.findViewById(R.id.system_setting_btn_act_privilege));
		assertEquals(R.drawable.switch_off, image(page, R.id.system_setting_btn_act_privilege));

		OptionScreens.stop();
		page = settingsFromMore();
		assertEquals(R.drawable.switch_off, image(page, R.id.system_setting_btn_act_privilege));
	}

	/**
	 * 更多 → 设置 in a kept trial: the tabs, 返回, a row label and the radio buttons' words
	 * read dark on the white page (contrast at least 4.5:1), the selected tab in a colour of its own.
	 */
	@Test
	public void theTabsLabelsAndRadioWordsAreReadableOnTheWhitePage() throws Exception {
		MapStand.trial(30);
		View page = settingsFromMore();
		View tabs = page.getRootView().findViewById(R.id.option_main_header_view);
		int[] texts = { R.id.option_setting_btn, R.id.option_data_btn, R.id.route_btn_left,
				R.id.system_setting_navi_legend1, R.id.system_setting_radio_auto, R.id.system_setting_radio_3d };
		for (int id : texts) {
			TextView text = (TextView) (id == R.id.option_setting_btn || id == R.id.option_data_btn ? tabs : page).findViewById(id);
			assertTrue(text.getText() + " shown", text.isShown());
			assertTrue(text.getText() + " readable", contrast(text.getCurrentTextColor(), Color.WHITE) >= 4.5);
		}
		assertTrue(((TextView) tabs.findViewById(R.id.option_setting_btn)).getCurrentTextColor()
				!= ((TextView) tabs.findViewById(R.id.option_data_btn)).getCurrentTextColor());
	}

	/**
	 * Each of those texts reads (at least 4.5:1) on what its window draws behind it: the pixel beside
	 * its words, at its right edge and half its height down.
	 */
	public static void readOnWhatIsDrawn(View window, TextView... texts) {
		android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		window.draw(new android.graphics.Canvas(drawn));
		for (TextView text : texts) {
			int[] at = new int[2];
			text.getLocationInWindow(at);
			int behind = drawn.getPixel(at[0] + text.getWidth() - 2, at[1] + text.getHeight() / 2);
			assertTrue(text.getText() + " readable", contrast(text.getCurrentTextColor(), behind) >= 4.5);
		}
	}

	/** The contrast ratio (WCAG) of a text colour, its alpha blended, on a background colour. */
	public static double contrast(int text, int background) {
		double a = Color.alpha(text) / 255.0, t = 0, b = 0;
		int[] shift = { 16, 8, 0 };
		double[] weight = { 0.2126, 0.7152, 0.0722 };
		for (int i = 0; i < 3; i++) {
			double bg = (background >> shift[i] & 0xFF) / 255.0, fg = a * (text >> shift[i] & 0xFF) / 255.0 + (1 - a) * bg;
			t += weight[i] * (fg <= 0.03928 ? fg / 12.92 : Math.pow((fg + 0.055) / 1.055, 2.4));
			b += weight[i] * (bg <= 0.03928 ? bg / 12.92 : Math.pow((bg + 0.055) / 1.055, 2.4));
		}
		return (Math.max(t, b) + 0.05) / (Math.min(t, b) + 0.05);
	}
}
