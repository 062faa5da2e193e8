/*
 * Opens the option screens with action type 9 and checks that the top title of the resulting page
 * shows the version-info string; after each test the screens are stopped.
 */
package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The software tab's version entry (option 9) opens the version page under its title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviApplication.class)
public class OptionVersionPageTest {

	@After
	public void stop() {
		// Called on the class rather than on the instance a test made, so it runs after every test
		// even if open() was never reached.
		OptionScreens.stop();
	}

	@Test
	public void versionPageOpens() throws Exception {
		OptionScreens screens = new OptionScreens();
		ViewPara para = new ViewPara();
		para.actionType = 9;
		screens.open(para);
		View page = screens.page();
		// The expected text is read through the page's own context, so it matches whichever string
		// resources Robolectric loads.
		assertEquals(page.getContext().getString(R.string.option_version_info),
				((TextView) page.findViewById(R.id.option_top_center_title)).getText().toString());
	}
}
