package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.PolylineOverlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The GPS trace page (option 99): switching recording on is kept when the page opens again; while it
 * is on, the fixes are recorded, the map draws them and 删除GPS轨迹 removes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviApplication.class)
public class OptionGpsTraceTest {

	@After
	public void stop() {
		OptionScreens.stop();
		// the GPS lives for the process; each test has a new application
		GpsManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
	}

	@Test
	public void switchingTraceOnIsKept() throws Exception {
		final OptionScreens screens = new OptionScreens();
		ViewPara para = new ViewPara();
		para.actionType = 99;
		screens.open(para);
		final ImageView first = (ImageView) screens.page().findViewById(R.id.system_setting_btn_trace);
		assertEquals(R.drawable.switch_off, shadowOf(first.getDrawable()).getCreatedFromResId());
		OptionScreens.press(first);
		assertTrue(OptionGpsTraceEvent.isTraceing);

		OptionGpsTraceEvent.isTraceing = false;
		screens.main.sendAction(para, OptionAction.class);
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.page().findViewById(R.id.system_setting_btn_trace) != first;
			}
		});
		ImageView again = (ImageView) screens.page().findViewById(R.id.system_setting_btn_trace);
		assertEquals(R.drawable.switch_on, shadowOf(again.getDrawable()).getCreatedFromResId());
		assertTrue(OptionGpsTraceEvent.isTraceing);
	}

	/**
	 * From the launcher, 更多 → 设置 → GPS轨迹 switched on, the moving fixes are written to
	 * the card's trace folder as the map's reader reads them; the next start draws the line through
	 * them; 删除GPS轨迹 deletes the file and the line.
	 */
	@Test
	public void fixesAreRecordedDrawnAndDeleted() throws Exception {
		// the card holds the app's folder (its data)
		new File(SdcardExtendUtil.getSdcardMapbarPath()).mkdirs();
		final OptionScreens screens = new OptionScreens();
		OptionScreens.press(traceSwitch(screens));
		assertTrue(OptionGpsTraceEvent.isTraceing);
		// moving, a fix a second (the app asks for no more)
		MapStand.gpsFix(39.9035, 116.3975, 12);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MapStand.gpsFix(39.9050, 116.3990, 12);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		File traces = new File(SdcardExtendUtil.getSdcardMapbarPath() + "strgpsdata/");
		assertEquals(1, traces.list().length);

		// the next start draws the trace: a line through the fixes
		screens.activity.finish();
		OptionScreens.stop();
		final OptionScreens again = new OptionScreens();
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return traced();
			}
		});
		assertTrue(traced());

		// 删除GPS轨迹, confirmed
		traceSwitch(again);
		OptionScreens.press(again.page().findViewById(R.id.option_soft_view_trace));
		OptionScreens.press(ShadowDialog.getLatestDialog().findViewById(R.id.route_dialog_confirm));
		assertEquals(0, traces.list().length);
		assertFalse(traced());
	}

	/** 更多 → 设置's GPS轨迹 row: the trace page's switch */
	private static View traceSwitch(final OptionScreens screens) throws Exception {
		OptionScreens.press(screens.more().findViewById(R.id.option_soft_view_trace));
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.page().findViewById(R.id.system_setting_btn_trace) != null;
			}
		});
		return screens.page().findViewById(R.id.system_setting_btn_trace);
	}

	/** whether the map shows a line through the two fixes */
	private static boolean traced() throws Exception {
		Field overlays = MapRenderer.class.getDeclaredField("overlays");
		overlays.setAccessible(true);
		Field points = PolylineOverlay.class.getDeclaredField("points");
		points.setAccessible(true);
		MapRenderer map = NaviManager.getNaviManager().getNaviMapView().getController();
		Point[] fixes = { new Point(11639750, 3990350), new Point(11639900, 3990500) };
		synchronized (map) {
			for (Object o : (List<?>) overlays.get(map)) {
				if (o instanceof PolylineOverlay && Arrays.equals(fixes, (Point[]) points.get(o))) {
					return true;
				}
			}
		}
		return false;
	}
}
