package com.ellaza.android.trybuynavi.map;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Point;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.overlay.MMarker;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.map.Annotation;

/**
 * The bubble layer: the one point the map is talking about (a long-pressed or tapped place, a
 * stepped route point, a user's point). Its marker's callout is open while it is on the map.
 * A click on a ready bubble (mIsDetailTip) either hands the place back to the screen that asked
 * for a point from the map, or opens the place's details.
 */
public class OverlayBubble {

	private Context mContext;
	private MapController mMapController;
	private ArrayList<MMarker> mOverlays = new ArrayList<MMarker>();
	/** set when a click reached one of the bubble's markers since the last tap on the map */
	private boolean clicked = false;

	public OverlayBubble(Context context, MapController mapController) {
		mContext = context;
		mMapController = mapController;
	}

	public void addOverlay(MMarker marker) {
		if (marker == null) {
			return;
		}
		mOverlays.add(marker);
		mMapController.addAnnotation(marker.getAnnot());
		marker.getAnnot().setSelected(true);
		marker.getAnnot().showCallout(true);
	}

	public void clean() {
		for (MMarker marker : mOverlays) {
			mMapController.removeAnnotation(marker.getAnnot());
		}
		mOverlays.clear();
	}

	/** A tap on the map closes the bubble, unless the tap was a click on the bubble itself. */
	public void canClean() {
		if (!clicked && !NaviManager.getNaviManager().isGetPoint()) {
			clean();
		}
		clicked = false;
	}

	/** A tap while picking a point from the map: the place there is looked up and bubbled. */
	public void onTap(Point point) {
		NaviManager.getNaviManager().getMapViewEvent().getGeoCoding(point);
	}

	private MMarker find(Annotation annot) {
		for (MMarker marker : mOverlays) {
			if (marker.getAnnot() == annot) {
				return marker;
			}
		}
		return null;
	}

	public void onAnnotationClicked(Annotation annot, int area) {
		MMarker marker = find(annot);
		if (marker == null || !marker.mIsDetailTip || marker.mPoi == null) {
			return;
		}
		clicked = true;
		POIObject poi = marker.mPoi;
		NaviManager naviManager = NaviManager.getNaviManager();
		((NaviApplication) mContext.getApplicationContext()).setBubblePoi(poi);
		if (naviManager.isGetPoint()) {
			// the picked place goes back to the screen that asked for it
			ViewPara getPointVp = naviManager.getGetPointVp();
			ViewPara vp = new ViewPara();
			if (getPointVp != null) {
				vp.setActionType(getPointVp.arg1);
				vp.arg1 = getPointVp.arg1;
				vp.arg2 = getPointVp.arg2;
			}
			vp.setObj(poi);
			clean();
			naviManager.setGetPoint(false);
			naviManager.getMapViewEvent().goBack(vp, true);
		} else {
			ViewPara vp = new ViewPara();
			vp.setObj(poi);
			vp.setActionType(1073741846);
			naviManager.getMapViewEvent().sendActionAndPushHistory(vp, OptionAction.class);
		}
	}
}
