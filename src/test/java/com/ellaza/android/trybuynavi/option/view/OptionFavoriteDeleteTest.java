/*
 * Takes one favourite through its whole life on the option screens. It opens a POI's detail page,
 * presses its favourite button, names the place in the dialog, then asks for the favourites list
 * and checks the single entry and its name. Sending the same detail para again and pressing the
 * favourite button a second time removes it, and a newly shown list must be empty. After each
 * sendAction the test waits with OptionScreens.until, since the new page appears only once the
 * action has been handled.
 */
package com.ellaza.android.trybuynavi.option.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.pojo.POIObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * A POI's detail page keeps it as a favourite under the name given, the favourites list shows it, and
 * the detail page's favourite button deletes it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = NaviApplication.class)
public class OptionFavoriteDeleteTest {

	/**
	 * Runs OptionScreens.stop after every test, whether it passed or failed.
	 */
	@After
	public void stop() {
		OptionScreens.stop();
	}

	/**
	 * Native graphics are used because the dialog's text is checked against the colours actually
	 * drawn behind it.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void favouriteKeptShownAndDeleted() throws Exception {
		final OptionScreens screens = new OptionScreens();
		POIObject poi = new POIObject();
		poi.setName("北京西站");
		poi.setAddress("莲花池东路118号");
		// Coordinates are whole numbers, here 3989470 and 11632180, the same values
		// OptionHistoryTest uses for this place.
		poi.setLat(3989470);
		poi.setLon(11632180);
		ViewPara para = new ViewPara();
		// Opens the detail page with the POI carried in para; this same para is sent again later
		// to reopen that page.
		para.actionType = 1073741846;
		para.setObj(poi);
		screens.open(para);
		View detail = screens.page();
		// Finding the detail layout confirms that the detail page is the one shown.
		assertTrue(detail.findViewById(R.id.option_detail_layout) != null);

		// On a POI not yet kept, pressing favourite opens the naming dialog, which is read back as
		// the latest dialog.
		detail.findViewById(R.id.btn_poi_info_favorite).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		// The name dialog's title, 确定 and 取消 read on the ground drawn beside them
		final View shown = rename.getWindow().getDecorView();
		// Waits until the dialog's window has a width, since reading drawn colours needs a
		// laid-out window.
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return shown.getWidth() > 0;
			}
		});
		View name = rename.findViewById(R.id.option_oftenaddress_rename);
		// The dialog title is taken as the first child of the name field's parent.
		OptionSettingsTest.readOnWhatIsDrawn(shown, (TextView) ((ViewGroup) name.getParent()).getChildAt(0),
				(TextView) rename.findViewById(R.id.route_dialog_confirm), (TextView) rename.findViewById(R.id.route_dialog_cancel));
		((EditText) rename.findViewById(R.id.option_oftenaddress_rename)).setText("西站");
		// Confirming keeps the favourite under the typed name 西站.
		rename.findViewById(R.id.route_dialog_confirm).performClick();

		ViewPara list = new ViewPara();
		// The favourites list is requested with action type 3; this para is reused for the second
		// list request.
		list.actionType = 3;
		screens.main.sendAction(list, OptionAction.class);
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.page().findViewById(R.id.option_center_content_list) != null;
			}
		});
		final ListView favourites = (ListView) screens.page().findViewById(R.id.option_center_content_list);
		// Exactly one entry, whose often-address name is the typed 西站 rather than the POI's own
		// name 北京西站.
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals("西站", ((POIObject) favourites.getAdapter().getItem(0)).getOftenAddressName());

		// the detail page's favourite button on a kept POI deletes it from the favourites
		screens.main.sendAction(para, OptionAction.class);
		// Waits for the reopened detail page's favourite button before pressing it.
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screens.page().findViewById(R.id.btn_poi_info_favorite) != null;
			}
		});
		screens.page().findViewById(R.id.btn_poi_info_favorite).performClick();
		screens.main.sendAction(list, OptionAction.class);
		// Deletion can only be checked once a list other than the earlier one is shown; comparing
		// with favourites avoids reading the old list.
		OptionScreens.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				View l = screens.page().findViewById(R.id.option_center_content_list);
				return l != null && l != favourites;
			}
		});
		ListView after = (ListView) screens.page().findViewById(R.id.option_center_content_list);
		assertTrue(after != favourites);
		// An empty list may have no adapter at all or one with a count of zero; both count as
		// deleted.
		assertTrue(after.getAdapter() == null || after.getAdapter().getCount() == 0);
	}
}
