/*
 * Exercises TGViewEvent against a plain Activity, with a minimal ActivityProxyAbs subclass that
 * answers only getContext. Each test builds the views for an action type, hands them to a new
 * TGViewEvent through registerListener, and calls doRefreshView. The settings test opens the page
 * twice, so the second, independent instance can only show what the first stored. The recorder
 * test first registers a back-facing camera with the shadow.
 */
package com.ellaza.android.trybuynavi.tachograph.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellaza.android.framework.core.view.ActivityProxyAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.option.view.OptionViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * The driving recorder: its settings page (option 98, from the settings screen) keeps what is
 * chosen, and the recorder (4096, from the map's tools) records a segment with them.
 */
@RunWith(RobolectricTestRunner.class)
public class TGViewEventTest {

	/**
	 * Passes nulls to the base constructor; the only thing it supplies is the test activity as the
	 * context.
	 */
	static class Proxy extends ActivityProxyAbs {
		private final Activity activity;

		Proxy(Activity activity) {
			super(null, null);
			this.activity = activity;
		}

		@Override
		public Context getContext() {
			return activity;
		}
	}

	/**
	 * JUnit makes a new test object per test method, so each test gets its own freshly set-up
	 * activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private View openSetting() {
		ViewPara para = new ViewPara();
		para.actionType = 98;
		View v = new OptionViewFactory().createView(activity, para);
		// Set as content before registration so the later isShown() checks see an attached view.
		activity.setContentView(v); // the page on screen, as the settings screen shows it
		TGViewEvent event = new TGViewEvent(null, para, new Proxy(activity));
		event.registerListener(v);
		// Fills the controls from stored settings; on the first open tg_setting_duration_3 is the
		// checked button.
		event.doRefreshView(para);
		return v;
	}

	@Test
	public void settingsAreKeptForTheNextVisit() {
		View v = openSetting();
		assertEquals(R.id.tg_setting_duration_3, ((RadioGroup) v.findViewById(R.id.tg_setting_duration)).getCheckedRadioButtonId());
		((RadioGroup) v.findViewById(R.id.tg_setting_duration)).check(R.id.tg_setting_duration_5);
		View audio = v.findViewById(R.id.tg_setting_audio);
		assertTrue(audio.isShown());
		audio.performClick();

		// A new view and a new event: only stored settings can carry the 5 choice and the audio
		// click over to this open.
		View again = openSetting();
		assertEquals(R.id.tg_setting_duration_5,
				((RadioGroup) again.findViewById(R.id.tg_setting_duration)).getCheckedRadioButtonId());
		// One click on the audio control leaves its image created from switch_off.
		assertEquals(R.drawable.switch_off, shadowOf(((ImageView) again.findViewById(R.id.tg_setting_audio))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theRecorderRecordsASegmentAndStops() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// The shadow reports no cameras until one is added; camera 0 facing back gives the
		// recorder one to open.
		ShadowCamera.addCameraInfo(0, info);
		FrameLayout area = new FrameLayout(activity);
		activity.setContentView(area);
		ViewPara para = new ViewPara();
		para.actionType = 4096;
		TGViewEvent event = new TGViewEvent(null, para, new Proxy(activity));
		// The recorder's views end up under this empty frame after registration and refresh, which
		// is why they are looked up in area.
		event.registerListener(area);
		event.doRefreshView(para);
		TextView state = (TextView) area.findViewById(R.id.tg_record_state);
		TextView button = (TextView) area.findViewById(R.id.tg_record_btn);

		assertTrue(button.isShown());
		// One button starts and stops: the first click shows a state starting "正在录像" and relabels
		// the button tg_record_stop, and the second shows "已保存" with a name ending ".mp4".
		button.performClick();
		assertTrue(state.getText().toString(), state.getText().toString().startsWith("正在录像"));
		assertEquals(activity.getString(R.string.tg_record_stop), button.getText().toString());
		assertTrue(button.isShown());
		button.performClick();
		assertTrue(state.getText().toString(), state.getText().toString().startsWith("已保存"));
		assertTrue(state.getText().toString().endsWith(".mp4"));
	}
}
