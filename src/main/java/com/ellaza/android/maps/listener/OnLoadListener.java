package com.ellaza.android.maps.listener;

import android.graphics.Point;

import com.ellaza.map.Annotation;
import com.ellaza.map.Overlay;

/**
 * Map view events: drawing, start-up, and taps on what is shown.
 */
public interface OnLoadListener {
	void onMapRefreshed();

	void onInitialized(boolean success);

	void onCanCoverCenter(boolean can);

	void onAnnotationClicked(Annotation annot, int area);

	void onPoiSelected(String id, int x, int y);

	void onLongPressDown(Point pt);

	void onLongPressUp(Point pt);

	void onOverlayClicked(Overlay overlay, int area);
}
