package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.option.action.OptionAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** The GPS trace page (option 99): switching recording on is kept when the page opens again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviApplication.class)
public class OptionGpsTraceTest {

	@After
	public void stop() {
		OptionScreens.stop();
	}

	@Test
	public void switchingTraceOnIsKept() throws Exception {
		final OptionScreens screens = new OptionScreens();
		ViewPara para = new ViewPara();
		para.actionType = 99;
		screens.open(para);
		final ImageView first = (ImageView) screens.page().findViewById(R.id.system_setting_btn_trace);
		assertEquals(R.drawable.switch_off, shadowOf(first.getDrawable()).getCreatedFromResId());
		first.performClick();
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
}
