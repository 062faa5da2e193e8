package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/** 更多 → 手机安全: the phone's theft query goes to the server (the setting's), whose answer the page shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviApplication.class)
public class OptionPhoneSafetyTest {
	private StandInServer server;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stop() {
		OptionScreens.stop();
		server.stop();
	}

	@Test
	public void theTheftQueryIsAnsweredNotMarked() throws Exception {
		final OptionScreens screens = new OptionScreens();
		screens.activity.findViewById(R.id.btn_fifth).performClick();
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.page().findViewById(R.id.option_qihu_function) != null;
			}
		});
		screens.page().findViewById(R.id.option_qihu_function).performClick();
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				TextView state = (TextView) screens.page().findViewById(R.id.qihoo_text_state);
				return state != null && state.getText().toString().startsWith("经鉴定");
			}
		});
		assertEquals("经鉴定，您的手机未被人标记为被盗手机，请安心使用，谢谢。",
				((TextView) screens.page().findViewById(R.id.qihoo_text_state)).getText().toString());
	}
}
