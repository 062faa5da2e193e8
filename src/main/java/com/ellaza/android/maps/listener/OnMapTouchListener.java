package com.ellaza.android.maps.listener;

import android.view.MotionEvent;

/**
 * Sees every touch on the map before the map handles it.
 */
public interface OnMapTouchListener {
	boolean onMapTouchEvent(MotionEvent event);
}
