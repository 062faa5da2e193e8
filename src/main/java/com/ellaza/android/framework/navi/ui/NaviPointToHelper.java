/*
 * Draws a straight two-point line from a given car position to the end POI of the current route,
 * through a single shared instance. Each show call removes the previous line before adding a new
 * one, and clear removes it. Both methods are synchronized on the instance, so the line field is
 * not changed by two threads at once. Stroke style, color and width come from application
 * resources.
 */
package com.ellaza.android.framework.navi.ui;

import android.content.res.Resources;
import android.graphics.Point;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.util.Configs;
import com.ellaza.android.navi.NaviController;
import com.ellaza.android.naviengine.MRouteInfo;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.map.PolylineOverlay;

/**
 * NaviPointToHelper.
 */

public class NaviPointToHelper {
	/**
	 * The line currently on the map, or null when none is shown.
	 */
	private PolylineOverlay line = null;
	
	private static NaviPointToHelper instance = new NaviPointToHelper();
	
	public static NaviPointToHelper getInstance() {
		return instance;
	}
	
	public synchronized void show(Point carP) {
		NaviController naviController = FrameHelper.getNaviController();
		MapController mapController = FrameHelper.getMapController();
		// Returns without touching an existing line when a controller or the route is missing.
		if (naviController == null || mapController == null) {
			return;
		}
		MRouteInfo r = naviController.getRouteInfo();
		if (r == null) {
			return;
		}
		MPoiObject endPoi = r.getRoutePoisInfo().getEndPoi();
		Point[] ps = new Point[] { carP,endPoi.getPoint() };
		clear();
		line = new PolylineOverlay(ps,false);
		final Resources resources = NaviApplication.getInstance().getResources();
		String str_name = resources.getString(R.string.line_navi_point_to_style);
		// Stroke style is 3 when the resource string equals "l63", and 0 otherwise.
		line.setStrokeStyle("l63".equals(str_name) ? 3 : 0);
		line.setColor(resources.getColor(R.color.line_navi_point_to_color));
		// The resource width is multiplied by Configs.DPI_SCALE.
		line.setWidth(resources.getInteger(R.integer.line_navi_point_to_width) * Configs.DPI_SCALE);
		line.setStyleClass("line.naviPointTo");
		mapController.addOverlay(line);
	}
	
	public synchronized void clear() {
		if (line != null) {
			MapController mapController = FrameHelper.getMapController();
			// Without a map controller the reference is kept, so a later clear can try again.
			if (mapController != null) {
				mapController.removeOverlay(line);
				line = null;
			}
		}
	}
}
