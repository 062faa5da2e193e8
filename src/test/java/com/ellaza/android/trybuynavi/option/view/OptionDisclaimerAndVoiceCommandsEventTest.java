/*
 * Builds the two help sub-pages outside any running screen flow. The factory creates a view for
 * the action type, and the event is handed that view through registerListener. setViewData then
 * fills it for the page type. The two tests check the title text and which parts are shown or gone
 * on each page.
 */
package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.framework.core.view.ActivityProxyAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The help list's disclaimer (81) and voice-command (82) pages: the option view factory builds the
 * page and its event fills it, as the option view handle does.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionDisclaimerAndVoiceCommandsEventTest {

	/**
	 * Minimal activity proxy. Its only override returns the Robolectric activity as the context,
	 * so the event can read strings and views; the base gets null for both constructor arguments.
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
	 * Starts a fresh activity, creates the page for actionType, then wires and fills it with the
	 * event. The event learns the view only through registerListener, so that call comes before
	 * setViewData. Returns the filled page.
	 */
	private View open(int actionType, OPTION_VIEW_TYPE type) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPara para = new ViewPara();
		para.actionType = actionType;
		View v = new OptionViewFactory().createView(activity, para);
		// The module type is null here, and the event gets the same para the factory used.
		OptionDisclaimerAndVoiceCommandsEvent event = new OptionDisclaimerAndVoiceCommandsEvent(null, para,
				new Proxy(activity));
		event.registerListener(v);
		event.setViewData(type, null);
		return v;
	}

	@Test
	public void disclaimerPageShowsItsTitleAndTerms() {
		// Disclaimer: the title reads disclaimer_title, the text view holds the terms string, and
		// both the voice-command list and the top-right button are gone.
		View v = open(81, OPTION_VIEW_TYPE.option_disclaimer);
		Context c = v.getContext();
		assertEquals(c.getString(R.string.disclaimer_title),
				((TextView) v.findViewById(R.id.option_top_center_title)).getText().toString());
		assertEquals(c.getString(R.string.option_terms_service),
				((TextView) v.findViewById(R.id.txt_option_disclaimer_voice_commands)).getText().toString());
		assertEquals(View.GONE, v.findViewById(R.id.voice_commands_option).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.option_top_right_btn).getVisibility());
	}

	@Test
	public void voiceCommandPageShowsTheCommandList() {
		// Voice commands: the title becomes option_voice_command and the command list is visible
		// rather than gone.
		View v = open(82, OPTION_VIEW_TYPE.option_voice_command);
		assertEquals(v.getContext().getString(R.string.option_voice_command),
				((TextView) v.findViewById(R.id.option_top_center_title)).getText().toString());
		assertEquals(View.VISIBLE, v.findViewById(R.id.voice_commands_option).getVisibility());
	}
}
