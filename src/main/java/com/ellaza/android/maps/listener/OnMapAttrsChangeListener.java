/*
 * Declares callbacks for the map's zoom, movement, tilt, rotation, size, lock and expand-view
 * changes, and for the start and stop of a change.
 */
package com.ellaza.android.maps.listener;

import android.graphics.PointF;

/**
 * Changes of the map's camera and state.
 */
public interface OnMapAttrsChangeListener {
	void onMapZoomChanged(int zoomLevel);

	void onZoomChanged(float zoom, PointF center);

	void onMoveChanged();

	void onElevationChanged(float elevation);

	void onRotationChanged(float heading);

	/**
	 * It has an empty default body, so it is the only callback implementers may leave out.
	 */
	default void onMapScaleChanged(int scale) {
	}

	void onChangeStart();

	void onChangeStop();

	void onMapSizeChanged(int width, int height);

	void onMapLockState(boolean locked);

	void onMapShowExpandView(boolean show);
}
