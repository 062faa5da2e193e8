/*
 * Follows a POI error report from the detail page to the server. Pressing feedback must start
 * FeedbackActivity, which the test builds itself from the recorded intent, then checks for the
 * type and address text, fills in and submits. Once that activity is finishing, the test reads
 * what the local server received and the latest toast. The server is started before each test and
 * stopped after it, together with the option screens.
 */
package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.user.FeedbackActivity;
import com.ellaza.stubs.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * A POI's detail page's "错误反馈" opens the feedback screen with the POI; the comment written there
 * reaches the feedback server, and the screen thanks the user and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviApplication.class)
public class OptionFeedbackTest {
	/**
	 * Local server whose feedback() list collects each submitted report as JSON.
	 */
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
	public void poiErrorReported() throws Exception {
		OptionScreens screens = new OptionScreens();
		screens.openStationDetail().findViewById(R.id.feedback_id).performClick();

		// Robolectric only records the started intent, so the test takes it from the application
		// and builds the activity from it by hand.
		Intent started = shadowOf(screens.activity.getApplication()).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
		final Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
		assertEquals("反馈类型：信息错误", ((TextView) feedback.findViewById(R.id.feedback_type)).getText().toString());
		assertTrue(((TextView) feedback.findViewById(R.id.feedback_poi)).getText().toString()
				.contains("莲花池东路118号"));
		((EditText) feedback.findViewById(R.id.feedback_comment)).setText("车站已改名");
		feedback.findViewById(R.id.feedback_submit).performClick();
		// The feedback activity finishing marks the submit as done; only then are the server
		// record and the toast read.
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.isFinishing();
			}
		});

		// Exactly one report is expected: the typed comment, type poi, the POI name as result, and
		// location as longitude then latitude, 11632180,3989470.
		assertEquals(1, server.feedback().size());
		JSONObject got = server.feedback().get(0);
		assertEquals("车站已改名", got.getString("comment"));
		assertEquals("poi", got.getString("feedbackType"));
		assertEquals("北京西站", got.getString("result"));
		assertEquals("11632180,3989470", got.getString("location"));
		assertEquals(feedback.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
	}
}
