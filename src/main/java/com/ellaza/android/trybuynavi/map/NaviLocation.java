package com.ellaza.android.trybuynavi.map;

import android.content.Context;
import android.location.Location;
import android.widget.Toast;

import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.navi.NaviMapView;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.map.Overlay;

/**
 * The car on the map: the position overlay fed by the GPS, which also passes every fix to
 * NaviManager (my position, first-fix centring, city) and to the navigation, which guides along
 * the taken route from it. A click on the car opens its callout.
 */
public class NaviLocation extends com.ellaza.android.maps.MyLocationOverlay {

	private Context mContext;
	private NaviMapView mMapView;
	private NaviManager mNaviManager;

	public NaviLocation(Context context, NaviMapView mapView, NaviManager naviManager) {
		super(context, mapView);
		mContext = context;
		mMapView = mapView;
		mNaviManager = naviManager;
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		mNaviManager.onLocationChanged(location);
		mNaviManager.getNaviController().onLocationChanged(location, "gps".equals(location.getProvider()));
	}

	public void onOverlayClicked(Overlay overlay, int area) {
		showMyLocTip();
	}

	@Override
	public void onLocationChanged(int resultCode, NaviRealtimeData naviRealtimeData) {
		// located while the GPS (3) or the cell (5) gives a fix; the "my position" button reads it
		((NaviApplication) mContext.getApplicationContext()).setLocated(resultCode == 3 || resultCode == 5);
		refreshMap();
	}

	@Override
	public boolean isHaveRoute() {
		return mNaviManager.getNaviController() != null
				&& mNaviManager.getNaviController().isRouteExist();
	}

	@Override
	public boolean isSuspended() {
		return false;
	}

	@Override
	public void showRerouteAlert() {
	}

	@Override
	public void showChangeCountryAlert() {
	}

	@Override
	public void showGpsNotice() {
		Toast.makeText(mContext, R.string.devices_no_gps, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void refreshMap() {
		mMapView.requestRender();
	}
}
