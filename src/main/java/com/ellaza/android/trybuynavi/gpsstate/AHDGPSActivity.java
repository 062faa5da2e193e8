/*
 * Shows whether GPS positioning is off, still searching or has a fix, and for a fix its longitude,
 * latitude, speed and accuracy. onResume asks for GPS updates and fills the screen from the last
 * known GPS fix, onPause stops the updates, and every fix or provider change goes through show to
 * redraw both texts.
 */
package com.ellaza.android.trybuynavi.gpsstate;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.R;

/**
 * GPS状态：定位是否打开、是否已定位，以及最近一次GPS定位的经纬度、速度、精度
 */
public class AHDGPSActivity extends Activity implements LocationListener {

	private LocationManager manager;
	private TextView stateText;
	private TextView detailText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ahd_gps_state);
		stateText = (TextView) findViewById(R.id.gps_state_text);
		detailText = (TextView) findViewById(R.id.gps_state_detail);
		findViewById(R.id.gps_state_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Location last = null;
		try {
			if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Updates come every 1000 ms with no minimum distance; they are only requested
				// while the provider is enabled.
				manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
				last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		show(last);
	}

	@Override
	protected void onPause() {
		super.onPause();
		manager.removeUpdates(this);
	}

	private void show(Location location) {
		// The provider check comes first, so "off" wins over any location passed in.
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			stateText.setText(R.string.gps_state_off);
			detailText.setText("");
		} else if (location == null) {
			stateText.setText(R.string.gps_state_searching);
			detailText.setText("");
		} else {
			stateText.setText(R.string.gps_state_fixed);
			// Speed is in m/s and times 3.6 gives km/h, e.g. 10 m/s shows as 36.
			detailText.setText(getString(R.string.gps_state_detail, location.getLongitude(), location.getLatitude(),
					location.getSpeed() * 3.6f, location.getAccuracy()));
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		show(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		// No location is passed, so an enabled provider shows "searching" until the next fix.
		show(null);
	}

	@Override
	public void onProviderDisabled(String provider) {
		show(null);
	}
}
