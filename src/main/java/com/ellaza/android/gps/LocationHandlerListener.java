package com.ellaza.android.gps;

import android.location.Location;

/**
 * Receives each position fix; isCell is true for a fix from the network (cell) provider.
 */
public interface LocationHandlerListener {
	public void onLocationChanged(Location location, boolean isCell);
}
