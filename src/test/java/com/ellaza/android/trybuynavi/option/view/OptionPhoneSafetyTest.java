package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.stubs.server.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

	/**
	 * A server that answers the query OK but with an empty body (no flag): the waiting dialog closes
	 * as soon as the answer is in, not only when the page's 10 s timer gives up.
	 */
	@Test
	public void anAnswerWithoutItsFlagClosesTheWaitingDialog() throws Exception {
		waitingDialogClosesOnAnswer(200);
	}

	/**
	 * A server that answers the query with an error: the waiting dialog closes under the failure
	 * alert at once, and no second alert (from the 10 s timer) comes over it.
	 */
	@Test
	public void aFailedAnswerClosesTheWaitingDialogUnderItsAlert() throws Exception {
		waitingDialogClosesOnAnswer(503);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_message100),
				((TextView) alert.findViewById(R.id.tv_txt1)).getText().toString());
	}

	/** Opens 手机安全 against a server giving this status and an empty body; waits for the dialog to close. */
	private void waitingDialogClosesOnAnswer(final int status) throws Exception {
		final CountDownLatch waitingShown = new CountDownLatch(1);
		HttpServer blank = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		blank.createContext("/query/theft", ex -> {
			try {
				waitingShown.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ex.sendResponseHeaders(status, -1);
			ex.close();
		});
		blank.start();
		try {
			final OptionScreens screens = new OptionScreens();
			OptionScreens.press(screens.activity.findViewById(R.id.btn_fifth));
			OptionScreens.until(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return screens.page().findViewById(R.id.option_qihu_function) != null;
				}
			});
			System.setProperty("trybuynavi.server", "http://127.0.0.1:" + blank.getAddress().getPort());
			OptionScreens.press(screens.page().findViewById(R.id.option_qihu_function));
			OptionScreens.until(new Callable<Boolean>() {
				public Boolean call() {
					Dialog d = ShadowDialog.getLatestDialog();
					return d instanceof ProgressDialog && d.isShowing()
							&& "联网查询中请稍后.......".equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
				}
			});
			Dialog waiting = ShadowDialog.getLatestDialog();
			waitingShown.countDown();
			long end = System.currentTimeMillis() + 3000;
			while (waiting.isShowing() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(5);
			}
			assertFalse(waiting.isShowing());
		} finally {
			System.setProperty("trybuynavi.server", server.address());
			blank.stop(0);
		}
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
