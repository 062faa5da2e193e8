/*
 * Drives AHDGPSActivity through its three GPS states by changing the shadow LocationManager: with
 * the GPS provider disabled it shows the off text, after the provider is enabled and the activity
 * resumed it shows searching, and after a simulated location it shows the fixed text with
 * coordinates and speed in the detail line.
 */
package com.ellaza.android.trybuynavi.gpsstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The GPS state screen the map's satellite and speed buttons open: off, searching, then the fix.
 */
@RunWith(RobolectricTestRunner.class)
public class AHDGPSActivityTest {

	@Test
	public void showsTheStateAndThenTheFix() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<AHDGPSActivity> c = Robolectric.buildActivity(AHDGPSActivity.class).setup();
		TextView state = (TextView) c.get().findViewById(R.id.gps_state_text);
		TextView detail = (TextView) c.get().findViewById(R.id.gps_state_detail);
		assertEquals(c.get().getString(R.string.gps_state_off), state.getText().toString());

		// The provider is switched between pause and resume, so the activity is expected to pick
		// up the new state when it resumes.
		c.pause();
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		c.resume();
		assertEquals(c.get().getString(R.string.gps_state_searching), state.getText().toString());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.39123);
		fix.setLatitude(39.90734);
		// Location speed is in m/s; 10 times 3.6 gives 36.0, the km/h value the detail text must
		// contain.
		fix.setSpeed(10f);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		// Lets the location callback queued on the main looper run before the texts are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(c.get().getString(R.string.gps_state_fixed), state.getText().toString());
		String text = detail.getText().toString();
		assertTrue(text, text.contains("116.39123") && text.contains("39.90734") && text.contains("36.0"));
	}
}
