package com.ellaza.android.trybuynavi.autovoice.view;

import static com.ellaza.android.trybuynavi.search.view.KeywordSearchTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.framework.ActionControlDispatcher;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.trybuynavi.MapStand;
import com.ellaza.android.trybuynavi.MapViewActivity;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.stubs.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Voice input from the map: the top bar's voice button opens the voice screen, its record button
 * starts listening (the device's speech service under the speech stand-in), and the words heard are
 * searched (search server stand-in) and the places found listed.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {
	private StandInServer server;
	private Activity activity;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		// the voice screen's keyword marquee never ends: frames wait for the clock, which until() moves
		ShadowChoreographer.setPaused(true);
		Field parent = FrameHelper.class.getDeclaredField("mLayoutParent");
		parent.setAccessible(true);
		parent.set(null, null);
		NaviManager.getNaviManager().setMapViewEvent(null);
		// and the bars of an earlier test's map stay its listeners (one NaviManager a process)
		Field bars = NaviManager.class.getDeclaredField("naviViewEventses");
		bars.setAccessible(true);
		((List<?>) bars.get(NaviManager.getNaviManager())).clear();
		MapStand.trial(30);
		activity = Robolectric.buildActivity(MapViewActivity.class).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return NaviManager.getNaviManager().getMapViewEvent() != null;
			}
		});
	}

	@After
	public void stop() throws Exception {
		server.stop();
		if (ActionControlDispatcher.getInstance() != null) {
			MapStand.actionsHandled();
			ActionControlDispatcher.getInstance().exit();
			until(new Callable<Boolean>() {
				public Boolean call() {
					return ActionControlDispatcher.getInstance() == null;
				}
			});
		}
	}

	/** at most 30 s: the map's start and the first screens a run opens load their classes, slow on a busy machine */
	private static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
	}

	private View view(final int id) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				View v = activity.findViewById(id);
				return v != null && v.isShown();
			}
		});
		View v = activity.findViewById(id);
		assertNotNull(activity.getResources().getResourceEntryName(id), v);
		return v;
	}

	@Test
	public void wordsHeardAreSearchedAndListed() throws Exception {
		click(view(R.id.imbtn_voice));
		click(view(R.id.iv_record));
		heard("公园");

		final ListView list = (ListView) view(R.id.result_id);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("为您找到2条记录，请选择\n或者“重新输入”", ((TextView) view(R.id.lv_status)).getText().toString());
	}

	/**
	 * As a user starts the app (the disclaimer accepted, the trial's notice closed), the
	 * map's microphone opens the recorder and a spoken command is carried out: 放大地图 zooms the map
	 * in. Without a trial the start-up check's notice stays up; it is a window of the dispatcher's
	 * thread (RequestDataAtask's handlers), whose first layout never runs while this test holds the
	 * frames, so nothing after it would be dispatched.
	 */
	@Test
	public void fromTheLauncherASpokenCommandIsCarriedOut() throws Exception {
		MapStand.swipeThroughTheGuide(activity);
		click(view(R.id.btn_ok_dis));
		click(view(R.id.try_buy_goon));
		MapController camera = NaviManager.getNaviManager().getNaviMapView().getController();
		float level = camera.getZoomLevel();
		click(view(R.id.imbtn_voice));
		click(view(R.id.iv_record));
		heard("放大地图");
		final View voice = activity.findViewById(R.id.auto_voice_area);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return voice.getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, voice.getVisibility());
		assertEquals(level + 1, camera.getZoomLevel(), 0);
	}

	/** the device's speech service hears the words */
	private void heard(String words) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null;
			}
		});
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		assertNotNull(recognizer);
		Bundle heard = new Bundle();
		ArrayList<String> texts = new ArrayList<String>();
		texts.add(words);
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, texts);
		shadowOf(recognizer).triggerOnResults(heard);
	}
}
