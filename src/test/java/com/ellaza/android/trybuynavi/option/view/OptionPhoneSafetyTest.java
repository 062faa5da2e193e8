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
import org.robolectric.util.ReflectionHelpers;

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

	/**
	 * The server answers from the phones reported stolen: this phone is not marked until it is
	 * reported (as its query names it), then the page says so.
	 */
	@Test
	public void theTheftQueryIsAnsweredFromThePhonesReportedStolen() throws Exception {
		final OptionScreens screens = new OptionScreens();
		OptionScreens.press(screens.activity.findViewById(R.id.btn_fifth));
		assertEquals("经鉴定，您的手机未被人标记为被盗手机，请安心使用，谢谢。", phoneSafety(screens));

		server.reportStolen((String) ReflectionHelpers.getStaticField(QihoSuggestViewEvent.class, "encryptedImei"));
		OptionScreens.press(screens.page().findViewById(R.id.option_top_left_btn)); // back to 更多
		assertEquals("经鉴定，您的手机曾被人标记为被盗手机，您可以尝试联系卖家进行咨询，谢谢。", phoneSafety(screens));
	}

	/** From 更多, 手机安全: the answer the page shows. */
	private static String phoneSafety(final OptionScreens screens) throws Exception {
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.page().findViewById(R.id.option_qihu_function) != null;
			}
		});
		OptionScreens.press(screens.page().findViewById(R.id.option_qihu_function));
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				TextView state = (TextView) screens.page().findViewById(R.id.qihoo_text_state);
				return state != null && state.getText().toString().startsWith("经鉴定");
			}
		});
		return ((TextView) screens.page().findViewById(R.id.qihoo_text_state)).getText().toString();
	}
}
